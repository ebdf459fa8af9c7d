/*
 * Holds the logged-in user's account data: the IM token, ids, nested Car and login details. It
 * also has a second set of camelCase fields. Gson matches keys by exact field name, so "user_id"
 * and "userId" fill different fields.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * 描述　:用户头信息
 */
public class User {
    public String im_token;
    public String user_id;
    public String nickname;
    public String avatar;
    public Car car;
    public String account;
    public boolean user_allow_login;
    public String username;
    public String passwd;

    // 旧版界面读写的字段（db.UserPreferences.setUser/getUser）
    public String userId;
    public String telephone;
    public String headUrl;
    public String nickName;
    public String realname;
    public String address;
    public String carNumber;
    public int gender;
    public boolean remeberPwd;
    public String carBrandId;
    public String carSeriesId;
    public String carTypeId;
    public String carType;
    public String curMileage;
    public String lastMileage;

    /**
     * Parses a user object string. Malformed JSON makes Gson throw, and that is not caught here.
     */
    public static User parserFromJson(String json) {
        User pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<User>() {
        }.getType());
        return pm;
    }

    /**
     * 旧版接口：用户在应答的data里
     */
    public static User parserFromJson(JSONObject response) {
        // When "data" is missing or not an object, a blank User is returned, not null, so callers
        // can read fields without a null check.
        JSONObject data = response.optJSONObject("data");
        return data == null ? new User() : parserFromJson(data.toString());
    }
}
