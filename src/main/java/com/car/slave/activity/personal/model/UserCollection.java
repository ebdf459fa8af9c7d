/*
 * A saved item of the user, read from a JSON array with Gson. The class is Serializable, so one
 * item can be passed inside an Intent.
 */
package com.car.slave.activity.personal.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserCollection implements Serializable {

    public String id; // 收藏的id
    public String type; // 收藏项类型
    public String date; // 收藏时间
    public String type_id; // 收藏项ID
    public String title; // 文章的标题
    public String url; // 文章的URL
    public String introduction; // 文章的简介
    public String avatar; // 文章的图像
    public String thumb; // 文章的缩略图

    /**
     * The anonymous TypeToken keeps the List element type that erasure would lose. Gson gives null
     * for an empty input, and that case becomes an empty list. Malformed JSON throws
     * JsonSyntaxException.
     */
    public static List<UserCollection> parserArrayFromJson(String jsonString) {
        Gson gson = new Gson();
        List<UserCollection> data = gson.fromJson(jsonString, new TypeToken<List<UserCollection>>() {
        }.getType());
        if (data == null) {
            data = new ArrayList<UserCollection>();
        }
        return data;
    }
}
