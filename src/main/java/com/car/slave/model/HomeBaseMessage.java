/*
 * Builds the home feed and search results as a mixed list, picking a subclass by each item's
 * "type" string. The mapping is "qa" to HomeQuestion, "article" to HomeHot and "promotion" to
 * HomeImage; items with any other type are dropped. Each item object is turned back into a string
 * and parsed by the subclass's own Gson method. Gson also fills the inherited type field, which
 * getType then maps to a number. The search parser also stores the total in the static count,
 * which every caller shares.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述　: 其实只有这里是类型的区分
 */
public class HomeBaseMessage implements Serializable {
    public String type;

    /**
     * Static, so it is shared by all callers. Each call to parserSearchArrayFromJson overwrites
     * it, and it holds null until the first such call.
     */
    public static String count;

    /**
     * Maps the type string to a number. For example, "article" gives 2. A null or unknown type
     * gives 0, which is also what objects built with the HomeHot constructor return, since that
     * constructor leaves type null.
     */
    public int getType() {

        if ("qa".equals(type)) {
            return 1;
        } else if ("article".equals(type)) {
            return 2;
        } else if ("promotion".equals(type)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Used for "qa" items. The content field holds the chat lines and tags holds the coloured
     * labels.
     */
    public static class HomeQuestion extends HomeBaseMessage {
        public String id;
        public String title;
        public String date;
        public List<HomeChart> content;
        public boolean is_recommend;
        public String admin_name;
        public String collect_id;
        public List<HomeTag> tags;
        public String comment_num;
        public String view_num;
        public String share_num;
        public String location;
        public String share_url;
        public String nickname;
        public String admin_avatar;

        public static HomeQuestion parserFromJson(String json) {
            HomeQuestion pm = null;
            // Writes the raw item JSON to standard output on every parse.
            System.out.println("jsonString====>>" + json);
            Gson gson = new Gson();
            pm = gson.fromJson(json, new TypeToken<HomeQuestion>() {
            }.getType());
            return pm;
        }
    }

    /**
     * Used for "article" items.
     */
    public static class HomeHot extends HomeBaseMessage {
        public String id;
        public String title;
        public String date;
        public String image;
        public String url;
        public String introduction;
        public String share_url;
        public boolean is_recommend;
        public String share_num;
        public String comment_num;
        public String view_num;
        public String collect_id;

        @Override
        public String toString() {
            // Shows only the three fields that the constructor below sets.
            return "HomeHot [title=" + title + ", introduction=" + introduction + ", share_url=" + share_url + "]";
        }

        public static HomeHot parserFromJson(String json) {
            HomeHot pm = null;
            Gson gson = new Gson();
            pm = gson.fromJson(json, new TypeToken<HomeHot>() {
            }.getType());
            return pm;
        }

        /**
         * Sets only title, introduction and share_url, leaving every other field and type null.
         */
        public HomeHot(String title, String introduction, String share_url) {
            this.title = title;
            this.introduction = introduction;
            this.share_url = share_url;
        }
    }

    /**
     * Used for "promotion" items. items holds the image and URL pairs of the promotion.
     */
    public static class HomeImage extends HomeBaseMessage {

        public List<HomeActivit> items;

        /**
         * Gson fills items from the item's "items" array, and type from its "type" key.
         */
        public static HomeImage parserFromJson(String json) {
            HomeImage pm = null;
            Gson gson = new Gson();
            pm = gson.fromJson(json, new TypeToken<HomeImage>() {
            }.getType());
            return pm;
        }
    }

    /**
     * One line of a question's conversation. It holds both user and admin avatar fields, so the
     * sender's role can be told apart.
     */
    public static class HomeChart {
        public String from;
        public String content;
        public String avatar;
        public String admin_avatar;
        public String nickname;
        public String user_avatar;
    }

    public static class HomeTag {
        public String name;
        public String color;
    }

    public static class HomeActivit {

        public String url;

        public String image;
    }

    /**
     * 获取更多的数据和第一次进入的数据解析 同时解析了type
     */
    public static ArrayList<HomeBaseMessage> parserArrayFromJson(JSONObject userObj) {
        ArrayList<HomeBaseMessage> pmData = new ArrayList<HomeBaseMessage>();
        JSONArray dataArray;
        String type;
        try {
            dataArray = userObj.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                type = obj.optString("type");

                // The element is turned back into a string so that each subclass parser can use
                // Gson. Because "type" is still in that string, Gson sets the inherited type field
                // too.
                if ("qa".equals(type)) {
                    pmData.add(HomeQuestion.parserFromJson(obj.toString()));
                } else if ("article".equals(type)) {
                    pmData.add(HomeHot.parserFromJson(obj.toString()));
                } else if ("promotion".equals(type)) {
                    pmData.add(HomeImage.parserFromJson(obj.toString()));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pmData;
    }

    /**
     * Expects {"data":{"count":...,"content":[...]}}. The static count is updated before any item
     * is read, so it changes even if parsing the items then fails. If "data" is missing,
     * getJSONObject throws, and count and the list stay as they were.
     */
    public static ArrayList<HomeBaseMessage> parserSearchArrayFromJson(JSONObject userObj) {
        ArrayList<HomeBaseMessage> pmData = new ArrayList<HomeBaseMessage>();
        JSONObject dataObj;
        JSONArray dataArray;
        String type;
        try {
            dataObj = userObj.getJSONObject("data");
            count = dataObj.optString("count");
            dataArray = dataObj.optJSONArray("content");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                type = obj.optString("type");

                if ("qa".equals(type)) {
                    pmData.add(HomeQuestion.parserFromJson(obj.toString()));
                } else if ("article".equals(type)) {
                    pmData.add(HomeHot.parserFromJson(obj.toString()));
                } else if ("promotion".equals(type)) {
                    pmData.add(HomeImage.parserFromJson(obj.toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pmData;
    }

    /**
     * Reads only "data.count". The result is "0" only when "data" is missing or not an object. A
     * "data" object with no count yields "" from optString.
     */
    public static String parserFromJson(JSONObject obj) {
        String count = "0";// 有多少条消息
        JSONObject content = null;
        try {
            content = obj.getJSONObject("data");
            count = content.optString("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

}
