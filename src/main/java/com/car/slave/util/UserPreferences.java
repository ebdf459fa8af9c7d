/*
 * Keeps the signed-in user's profile, a chat id, the last location, an update time, the push
 * token, a per-version launch flag and several UI settings in the app's default SharedPreferences,
 * each under its own fixed key. Callers reach it through the lazily built singleton and pass a
 * Context on every call. Besides the instance reference the object holds no data, so all values
 * live in the preference file and outlive the instance. Writers use commit(), so a read that
 * follows in the same process sees the new value.
 */
package com.car.slave.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.car.slave.model.User;
import com.umeng.message.PushAgent;

/**
 * 用户参数保存
 * 
 */
public class UserPreferences {

	/**
	 * Set only by getInstance and cleared by destory; because the data lives in preferences, a new
	 * instance created after destory reads the same stored values.
	 */
	private static UserPreferences sInstance;

	/**
	 * Synchronized on the class, so two threads calling this first at the same time cannot each
	 * create their own instance.
	 */
	public synchronized static UserPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new UserPreferences();
		}
		return sInstance;
	}

	/**
	 * Overwrites every profile key from the given user, which must not be null.
	 */
	public void setUser(Context context, User user) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("userId", user.userId);
		editor.putString("username", user.username);
		// The password key is removed rather than written, so after setUser, getUser returns a
		// null passwd whatever the given user held.
		editor.remove("passwd");
		editor.putString("headUrl", user.headUrl);
		editor.putString("nickName", user.nickName);
		editor.putString("realname", user.realname);
		editor.putString("telephone", user.telephone);
		editor.putString("address", user.address);
		editor.putString("carNumber", user.carNumber);
		editor.putString("carType", user.carType);
		editor.putInt("gender", user.gender);
		editor.putBoolean("remeberPwd", user.remeberPwd);
		editor.commit();
	}

	/**
	 * Builds a new User on each call; with nothing saved, every string field is null, gender is 0
	 * and remeberPwd is true.
	 */
	public User getUser(Context context) {
		User user = new User();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		user.userId = preferences.getString("userId", null);
		user.username = preferences.getString("username", null);
		user.passwd = preferences.getString("passwd", null);
		user.headUrl = preferences.getString("headUrl", null);
		user.realname = preferences.getString("realname", null);
		user.nickName = preferences.getString("nickName", null);
		user.telephone = preferences.getString("telephone", null);
		user.address = preferences.getString("address", null);
		user.carNumber = preferences.getString("carNumber", null);
		user.carType = preferences.getString("carType", null);
		user.remeberPwd = preferences.getBoolean("remeberPwd", true);
		user.gender = preferences.getInt("gender", 0);
		return user;
	}
	
	public void setMeChatUsID(Context context,String id){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("usid", id);
		editor.commit();
	}
	
	public String getMeChatID(Context context){
		// Returns "" rather than null when no id has been stored.
		String usID=PreferenceManager.getDefaultSharedPreferences(context).getString("usid", "");
		return usID;
	}

	public boolean isLogined(Context context) {
		// Counts as logged in only when the stored userId is non-null and not blank after trim;
		// for example "  " counts as logged out.
		String userId = getUser(context).userId;
		if (userId != null && !"".equals(userId.trim()))
			return true;
		return false;
	}

	public void setLongLatitude(Context context,double[] longLatitude){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Index 0 is stored as longitude and index 1 as latitude, so the array needs at least two
		// elements or an ArrayIndexOutOfBoundsException is thrown. Values are kept as strings made
		// by String.valueOf.
		editor.putString("long",String.valueOf(longLatitude[0]));
		editor.putString("lat",String.valueOf(longLatitude[1]));
		editor.commit();
	}
	
	public double[] getLongLatitude(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing stored, both keys parse the default "0" and the result is {0.0, 0.0}.
		double lo=Double.parseDouble(preferences.getString("long", "0"));
		double la=Double.parseDouble(preferences.getString("lat", "0"));
		return new double[]{lo, la};
	}

	public long getUpdateTime(Context context){
		// Returns 0 when no time has been set.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("updateTime", 0);
	}
	
	public void setUpdateTime(Context context, long time){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("updateTime", time);
		editor.commit();
	}
	
	/**
	 * Returns the cached push registration id and asks PushAgent only when the cache is empty.
	 */
	public String getDeviceToken(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceToken = preferences.getString("deviceToken","");
		if(TextUtils.isEmpty(deviceToken)){
			PushAgent.getInstance(context).enable();
			deviceToken = PushAgent.getInstance(context).getRegistrationId();
			// An empty id from PushAgent is stored as empty, so the next call asks PushAgent
			// again.
			preferences.edit().putString("deviceToken",deviceToken).commit();
		}
		return deviceToken;
	}
	
	//是否第一次安装这个版本的应用
	public boolean isFirstLaunch(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is "launch" plus the current version, so each new version starts with a missing
		// key that defaults to true. Example: the first call for a version returns true and writes
		// false, and every later call for that version returns false.
		boolean launch = preferences.getBoolean("launch" + CommonUtil.getCurrentVersion(context), true);
		if(launch){
			preferences.edit().putBoolean("launch" + CommonUtil.getCurrentVersion(context),false).commit();
		}
		return launch;
	}
	
	public boolean isAutoNotification(Context context){
		// Defaults to true, so notifications stay on until they are turned off.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAutoNotification", true);
	}
	
	public void setAutoNotification(Context context, boolean isAutoNotification){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isAutoNotification", isAutoNotification).commit();
	}
	
	public int getMeichatNewMessage(Context context){
		// Defaults to a count of 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("_meichatNewMessage", 0);
	}
	
	public void setMeichatNewMessage(Context context, int newMessageCount){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("_meichatNewMessage", newMessageCount).commit();
	}
	
	public boolean isAnswerNewMessage(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("_answerNewMessage", false);
	}
	
	public void setAnswerNewMessage(Context context, boolean isNewMessage){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("_answerNewMessage", isNewMessage).commit();
	}
	
	/**
	 * 语音的开关按钮
	 * @param context
	 * @param listVoiceTag
	 */
	public void setVoiceTag(Context context,int listVoiceTag){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The voice tag is stored under the key "position".
		editor.putInt("position",listVoiceTag);
		editor.commit();
	}
	/**
	 * 得到语音的标签值
	 * @param context
	 * @return int
	 */
	public int getVoiceTag(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("position", 0);
	}
	
	public void setKeyboardHeight(Context context,int height){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("keyHeight",height);
		editor.commit();
	}
	/**
	 * 获取软件盘的高度
	 */
	public int getKeyboardHeight(Context context){
		// Returns 0 when no height has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("keyHeight", 0);
	}
	
	/**
	 * Clears only the singleton reference; the stored preferences stay.
	 */
	public void destory(){
		sInstance = null;
	}

}
