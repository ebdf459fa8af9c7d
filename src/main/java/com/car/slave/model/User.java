package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

    /**
     * Gson maps keys to field names, and the nested car object to Car by the same rule. Malformed
     * input throws.
     */
    public static User parserFromJson(String json) {
        User pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<User>() {
        }.getType());
        return pm;
    }
}
