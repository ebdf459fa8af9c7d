/*
 * Builds a question detail by hand from one JSON object. The scalar fields are read with
 * optString, so a missing key gives "" rather than null. The three lists come from separate
 * parsers: the IM history parser, the Comment parser and the Tag parser. The chat messages and the
 * comments are kept as separate lists.
 */
package com.car.slave.model;

import com.car.slave.im.IMHistoryMessages;
import com.car.slave.im.model.user.IMUserMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述　: 问题详情的数据模型
 */
public class QuestionDetail {

    public List<Tag> tag;

    public String view_num;

    /**
     * Filled from the "share_url" key.
     */
    public String share_ur;

    public String date;

    public String title;

    /**
     * Filled from the "collection_id" key, so it holds that id rather than a yes or no value.
     */
    public String is_collection;

    // 回答的用户和专员
    public String name;

    // 评论和IM消息公用一套，界面通过不同的类型来显示。
    public List<IMUserMessage> imList;

    public List<Comment> commentList;

    public static class Tag {
        public String name;
        public String color;

        /**
         * Catches every exception. Malformed input returns null, and empty input returns an empty
         * list.
         */
        public static List<Tag> parserArrayFromJson(String json) {
            List<Tag> pm = null;
            try {
                Gson gson = new Gson();
                pm = gson.fromJson(json, new TypeToken<List<Tag>>() {
                }.getType());
                if (pm == null) {
                    pm = new ArrayList<Tag>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pm;
        }
    }

    /**
     * Never returns null; missing keys leave empty strings.
     */
    public static QuestionDetail parserFromJson(JSONObject userObj) {
        QuestionDetail obj = new QuestionDetail();
        obj.title = userObj.optString("title");
        obj.date = userObj.optString("date");
        obj.is_collection = userObj.optString("collection_id");
        obj.share_ur = userObj.optString("share_url");
        obj.view_num = userObj.optString("view_num");
        obj.name = userObj.optString("admin_nickname");
        // The three lists are parsed in order inside one try. If one call throws, the lists after
        // it stay null.
        try {
            obj.imList = IMHistoryMessages.parserQuestionDetailMessages(userObj.optJSONArray("messages"));
            // The "comments" value is passed as text to Comment.parserArrayFromJson. That method
            // reads it as an object and takes the list from its "data" member.
            obj.commentList = Comment.parserArrayFromJson(userObj.optString("comments"));
            obj.tag = Tag.parserArrayFromJson(userObj.optString("tags"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
