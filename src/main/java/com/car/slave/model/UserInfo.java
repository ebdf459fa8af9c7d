/*
 * Holds profile data such as counts, nickname and the nested Car. Gson parses it from a JSON
 * string, or from a response's "data" object. It is Serializable so it can be passed in that form.
 * The camelCase car fields are separate from the nested car, because Gson matches keys by exact
 * name.
 */
package com.car.slave.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 描述　:个人资料
 */
public class UserInfo implements Serializable {

    /**
     * Filled from the "avatar" key.
     */
    public String avatar;
    /**
     * 账号
     */
    public String account;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 提问数
     */
    public String question_count;
    /**
     * 消息通知
     */
    public String notification_state;
    /**
     * 新回复
     */
    public String comment_count;
    /**
     * 收藏大学问
     */
    public String collect_count;
    /**
     * 车辆信息
     */
    public Car car;

    // 旧版个人资料界面的字段
    public String carBrandId;
    /**
     * Filled only by a "carSeriesId" key, separate from car.series_id.
     */
    public String carSeriesId;
    public String carTypeId;
    public String carType;
    public String curMileage;
    public String lastMileage;

    /**
     * Falls back to account when nickname is null or "". For example, nickname "" with account
     * "u1" gives "u1".
     */
    public String getNickname() {
        return TextUtils.isEmpty(nickname) ? account : nickname;
    }

    /**
     * Parses a profile object string. Malformed JSON makes Gson throw, and that is not caught
     * here.
     */
    public static UserInfo parserFromJson(String json) {
        UserInfo pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<UserInfo>() {
        }.getType());
        return pm;
    }

    /**
     * 旧版接口：资料在应答的data里
     */
    public static UserInfo parserFromJson(JSONObject response) {
        // When "data" is missing or not an object, an empty UserInfo is returned instead of null.
        JSONObject data = response.optJSONObject("data");
        return data == null ? new UserInfo() : parserFromJson(data.toString());
    }
}
