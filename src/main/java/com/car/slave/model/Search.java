/*
 * Parses search results into Normal or Hot items based on the numeric "type" of each entry. The
 * total goes into the static count, which every caller shares. Each entry is re-serialized and
 * handed to its subclass's Gson parser, and the subclass fills the inherited type as well.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search {
    public int type;// 1 为 Normal，2 为 Hot

    /**
     * Static and shared, and overwritten by each call to parserArrayFromJson. It holds null until
     * that method first runs.
     */
    public static String count;

    /**
     * Entries that are not objects are skipped, as is a missing "content" array. Types other than
     * 1 or 2 are also skipped, including a missing type, which optInt reads as 0. A missing "data"
     * throws a JSONException, which is caught, and the result is then an empty list.
     */
    public static ArrayList<Search> parserArrayFromJson(JSONObject userObj) {
        ArrayList<Search> list = new ArrayList<Search>();
        JSONObject dataObj;
        JSONArray dataArray;
        int type;
        try {
            dataObj = userObj.getJSONObject("data");
            count = dataObj.optString("count");
            dataArray = dataObj.optJSONArray("content");
            for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Reads the same element as obj. optInt also accepts a numeric string, so
                // {"type":"2"} is treated as Hot.
                type = dataArray.optJSONObject(i).optInt("type");
                if (1 == type) {
                    list.add(Normal.parserFromJson(obj.toString()));
                } else if (2 == type) {
                    list.add(Hot.parserFromJson(obj.toString()));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns "0" only when "data" is missing or not an object. A "data" object with no count
     * yields "".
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

    /**
     * This tag type is separate from QuestionDetail.Tag.
     */
    public static class Tag {
        public String name;
        public String color;

    }

    /**
     * Gson also sets the inherited type field from the entry's "type" key.
     */
    public static class Normal extends Search {

        public String id;

        public String title;

        public String date;

        public List<Tag> tags;

        public String admin_name;

        public String share_url;

        public static Normal parserFromJson(String json) {
            Normal pm = null;
            Gson gson = new Gson();
            pm = gson.fromJson(json, new TypeToken<Normal>() {
            }.getType());
            return pm;
        }
    }

    /**
     * Like Normal, this gets its type from the JSON. The view, share and comment counts are kept
     * as strings.
     */
    public static class Hot extends Search {
        public String id;

        public String title;

        public String date;

        public String image;

        public String url;

        public String view_num;
        public String share_num;
        public String comment_num;
        public String share_url;

        public static Hot parserFromJson(String json) {
            Hot pm = null;
            Gson gson = new Gson();
            pm = gson.fromJson(json, new TypeToken<Hot>() {
            }.getType());
            return pm;
        }
    }
}
