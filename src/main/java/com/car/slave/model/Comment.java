/*
 * Comment model for a comment list, with nested author and reply-target records. Gson fills it
 * from the "data" member of a response object.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述　: 评论的数据模型
 */
public class Comment {

    /**
     * 评论id
     */
    public String id;

    /**
     * 评论的内容
     */
    public String content;

    /**
     * 时间
     */
    public String created_at;

    /**
     * 被通知者ID
     */
    public String reply_user_id;

    /**
     * 评论者id
     */
    public String user_id;

    /**
     * 评论者信息
     */
    public UserMsg user;

    /**
     * 谁回复了谁回复哪个用户的id
     */
    public ReplyUserMsg reply_user;

    /**
     * Gson fills this from the comment's "user" object.
     */
    public static class UserMsg {
        public String user_id;

        /**
         * 评论人的名称
         */
        public String nickname;
        /**
         * 头像
         */
        public String avatar;
    }

    /**
     * Gson fills this from the comment's "reply_user" object, the user being replied to.
     */
    public static class ReplyUserMsg {
        public String user_id;

        /**
         * 回复人的名称
         */
        public String nickname;

        /**
         * 头像
         */
        public String avatar;
    }

    /**
     * Expects an object string such as {"data":[...]}. The "data" member is re-read as text and
     * handed to Gson. If the outer text is not a valid JSON object, the JSONException is caught
     * and null is returned, not a list.
     */
    public static List<Comment> parserArrayFromJson(String json) {
        List<Comment> pm = null;
        try {
            JSONObject obj = new JSONObject(json);
            String data_json = obj.optString("data");
            Gson gson = new Gson();
            pm = gson.fromJson(data_json, new TypeToken<List<Comment>>() {
            }.getType());
            // A missing "data" key makes optString return "", and Gson returns null for empty
            // input. This turns that case into an empty list.
            if (pm == null) {
                pm = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pm;
    }
}
