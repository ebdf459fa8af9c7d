/*
 * Persists the IM login record as separate im_* string keys in the default shared preferences and
 * rebuilds it on demand. saveLoginMessage writes every field, the update methods overwrite
 * subsets, restoreLoginMessage reads them back and clearLoginMessage removes them. im_uin serves
 * as the presence flag, so an empty or missing uin reads as not logged in. Every write uses
 * commit, which writes synchronously on the calling thread.
 */
package com.car.slave.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.car.slave.im.model.command.IMLoginMessage;

public class IMLoginStateUtil {

    public static String getUin(Context context) {
        // Returned when restoreLoginMessage finds no stored login.
        String sUin = "游客";
        IMLoginMessage msg = restoreLoginMessage(context);
        if (msg != null) {
            sUin = msg.uin;
        }
        return sUin;
    }
    
    public static String getAvatar(Context context) {
        IMLoginMessage msg = restoreLoginMessage(context);
        // Gives an empty string, not null, when nothing is stored.
        return msg != null ? msg.pic : "";
    }

    public static void saveLoginMessage(Context context,IMLoginMessage initMessage) {

        // All fields go into one editor, so a single commit writes them together.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("im_uin", initMessage.uin);
        editor.putString("im_token", initMessage.token);
        editor.putString("im_channel", initMessage.channel);
        editor.putString("im_clientVer", initMessage.clientVer);
        editor.putString("im_clientId", initMessage.clientId);

        editor.putString("im_nick", initMessage.nick);
        editor.putString("im_pic", initMessage.pic);

        editor.putString("im_latitude", initMessage.latitude);
        editor.putString("im_location", initMessage.location);
        editor.putString("im_city", initMessage.city);
        editor.putString("im_district", initMessage.district);
        editor.putString("im_address", initMessage.address);

        editor.commit();

    }

    public static void updateUserAvatar(Context context,String url) {
        // Changes only the avatar key. restoreLoginMessage still returns null if no uin was ever
        // saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("im_pic", url)
        .commit();
    }
    public static void updateUserNickname(Context context,String nickname) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("im_nick", nickname)
                .commit();
    }

    public static void updateUserLocation(Context context,
            String latitude, String longitude, String province, String city,
            String district, String address) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Latitude and longitude share the im_latitude key as one comma-joined string, for example
        // "31.2" and "121.5" become "31.2,121.5". restoreLoginMessage hands that combined string
        // back as the latitude field.
        editor.putString("im_latitude", latitude+","+longitude);
        // The province is stored under the im_location key.
        editor.putString("im_location", province);
        editor.putString("im_city", city);
        editor.putString("im_district", district);
        editor.putString("im_address", address);
        editor.commit();
    }

    public static IMLoginMessage restoreLoginMessage(Context context) {
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uin = preferences.getString("im_uin", "");
        // No uin means no saved login. getUin and getAvatar turn this null into their defaults.
        if(TextUtils.isEmpty(uin)) {
            return null;
        }
        
        String token = preferences.getString("im_token", "");
        String clientId = preferences.getString("im_clientId", "");
        String clientVer = preferences.getString("im_clientVer", "");
        String channel = preferences.getString("im_channel", "");

        String nick = preferences.getString("im_nick", "");
        String pic = preferences.getString("im_pic", "");
        
        String latitude = preferences.getString("im_latitude", "");
        String location = preferences.getString("im_location", "");
        String city = preferences.getString("im_city", "");
        String district = preferences.getString("im_district", "");
        String address = preferences.getString("im_address", "");
        // Argument order follows the IMLoginMessage constructor, not the order used when saving,
        // so check the constructor when adding a field.
        return new IMLoginMessage(uin,token,clientId,nick,pic,latitude,location,city,district,address,clientVer,channel);
    }
    
    public static void clearLoginMessage(Context context) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        // Removes the same twelve keys saveLoginMessage writes. A key added there must also be
        // removed here, or it survives clearing.
        editor.remove("im_uin")
        .remove("im_token")
        .remove("im_channel")
        .remove("im_clientVer")
        .remove("im_clientId")
        .remove("im_nick")
        .remove("im_pic")
        .remove("im_latitude")
        .remove("im_location")
        .remove("im_city")
        .remove("im_district")
        .remove("im_address");
        editor.commit();

    }

    
}
