/*
 * One comment made by the user, parsed from a JSON array with Gson. Being Serializable lets the
 * comment screen put it in an Intent as the "data" extra.
 */
package com.car.slave.activity.personal.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserComment implements Serializable {

    /**
     * Comment ids are what the delete request receives, joined with commas.
     */
    public String id;
    public String user_id; // 评论的用户ID
    public String nickname; // 评论的用户昵称
    public String avatar; // 评论的用户头像
    public String date; // 评论时间
    public String type; // 评论项类型，article : 文章，qa : 问答
    public String type_id; // 评论项ID
    public String content; // 评论内容
    public String url; // 评论项的URL
    public String title; // 评论项的标题
    public String image; // 评论项的头图

    /**
     * An empty input makes Gson return null, which turns into an empty list here so callers never
     * get null. Malformed JSON throws JsonSyntaxException.
     */
    public static List<UserComment> parserArrayFromJson(String jsonString) {
        Gson gson = new Gson();
        List<UserComment> data = gson.fromJson(jsonString, new TypeToken<List<UserComment>>() {
        }.getType());
        if (data == null) {
            data = new ArrayList<UserComment>();
        }
        return data;
    }

}
