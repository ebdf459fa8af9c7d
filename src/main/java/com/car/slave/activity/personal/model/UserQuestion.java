/*
 * One question asked by the user, parsed from a JSON array with Gson. Unlike the other two models
 * it is not Serializable.
 */
package com.car.slave.activity.personal.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class UserQuestion {

    public String id; // 提问的id
    public String nickname; // 提问的用户昵称
    public String avatar; // 提问的用户头像
    public String title; // 问题标题
    public String content; // 问题内容
    public String location; // 关注地区
    public String date; // 日期时间

    /**
     * An empty input makes Gson return null, which becomes an empty list. Malformed JSON throws
     * JsonSyntaxException.
     */
    public static List<UserQuestion> parserArrayFromJson(String jsonString) {
        Gson gson = new Gson();
        List<UserQuestion> data = gson.fromJson(jsonString, new TypeToken<List<UserQuestion>>() {
        }.getType());
        if (data == null) {
            data = new ArrayList<UserQuestion>();
        }
        return data;
    }

}
