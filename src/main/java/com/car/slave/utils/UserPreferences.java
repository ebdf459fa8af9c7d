/*
 * Stores the signed-in user, push and UI flags, location and timing values in the app's default
 * SharedPreferences, each accessor using its own key. Every write uses commit, so it reaches disk
 * before the method returns. The singleton holds no data of its own, so any instance sees the same
 * values.
 */
package com.car.slave.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.car.slave.model.User;
import com.umeng.message.PushAgent;

public class UserPreferences {
    private static UserPreferences sInstance;

    public synchronized static UserPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new UserPreferences();
        }
        return sInstance;
    }

    /**
     * The password key is removed rather than written, so a later getUser returns a null passwd.
     */
    public void setUser(Context context, User user) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userId", user.userId);
        editor.putString("telephone", user.telephone);
        editor.remove("passwd");
        editor.putString("carBrandId", user.carBrandId);
        editor.putString("carSeriesId", user.carSeriesId);
        editor.putString("carTypeId", user.carTypeId);
        editor.putString("carType", user.carType);
        editor.putString("curMileage", user.curMileage);
        editor.putString("lastMileage", user.lastMileage);
        editor.putBoolean("remeberPwd", user.remeberPwd);
        editor.commit();
    }

    /**
     * Missing keys come back as null, except remeberPwd, which defaults to true.
     */
    public User getUser(Context context) {
        User user = new User();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        user.userId = sp.getString("userId", null);
        user.telephone = sp.getString("telephone", null);
        user.passwd = sp.getString("passwd", null);
        user.carBrandId = sp.getString("carBrandId", null);
        user.carSeriesId = sp.getString("carSeriesId", null);
        user.carTypeId = sp.getString("carTypeId", null);
        user.carType = sp.getString("carType", null);
        user.curMileage = sp.getString("curMileage", null);
        user.lastMileage = sp.getString("lastMileage", null);
        user.remeberPwd = sp.getBoolean("remeberPwd", true);
        return user;
    }

    /**
     * Logged in means only that a userId has been saved locally.
     */
    public boolean isLogined(Context context) {
        return getUser(context).userId != null;
    }

    /**
     * Defaults to true, so automatic notifications stay on until set to false.
     */
    public boolean isAutoNotification(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("isAutoNotification", true);
    }

    public void setAutoNotification(Context context, boolean isAutoNotification) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("isAutoNotification", isAutoNotification).commit();
    }

    /**
     * Unread flags default to false until set.
     */
    public boolean isPersonalNewMessage(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("personalNewMessage", false);
    }

    public void setPersonalNewMessage(Context context, boolean personalNewMessage) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("personalNewMessage", personalNewMessage).commit();
    }


    public boolean isMyProgramNewMessage(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("myProgramNewMessage", false);
    }

    public void setMyProgramNewMessage(Context context, boolean personalNewMessage) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("myProgramNewMessage", personalNewMessage).commit();
    }

    /**
     * Index 0 is longitude and index 1 latitude, so the array needs at least two values; storing
     * them as strings keeps full double precision on reading back.
     */
    public void setLongLatitude(Context context, double[] longLatitude) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("long", String.valueOf(longLatitude[0]));
        editor.putString("lat", String.valueOf(longLatitude[1]));
        editor.commit();
    }

    /**
     * With nothing saved both default to 0, giving {0.0, 0.0}.
     */
    public double[] getLongLatitude(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        double longitude = Double.parseDouble(sp.getString("long", "0"));
        double latitude = Double.parseDouble(sp.getString("lat", "0"));
        return new double[]{longitude, latitude};
    }

    /**
     * Returns 0 when no time has been saved.
     */
    public long getUpdateTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("updateTime", 0);
    }

    public void setUpdateTime(Context context, long updateTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("updateTime", updateTime);
        editor.commit();
    }

    /**
     * The lookup enables the push agent, asks it for the registration id and caches the result. A
     * null id is not kept, since putting null removes the key, so the lookup repeats on the next
     * call.
     */
    public String getDeviceToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceToken = sp.getString("deviceToken", null);
        if(deviceToken == null){
            PushAgent.getInstance(context).enable();
            deviceToken = PushAgent.getInstance(context).getRegistrationId();
            sp.edit().putString("deviceToken",deviceToken).commit();
        }
        return deviceToken;
    }

    /**
     * Returns true only on the first call after install or data clearing and writes false at once,
     * so a second call in the same launch returns false.
     */
    public boolean isFirstLaunch(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean launch = sp.getBoolean("launch", true);
        if (launch) {
            sp.edit().putBoolean("launch", false).commit();
        }
        return launch;
    }

    /**
     * Clearing the reference only makes getInstance build a new object; stored preferences are
     * untouched.
     */
    public void destory() {
        sInstance = null;
    }
}
