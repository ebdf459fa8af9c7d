/*
 * Holds the title, text, image and target links of a push message. Gson parses it from a JSON
 * object string.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 描述　: 消息推送的内容
 */
public class Push {

    public String id;

    public String url;

    public String title;

    public String content;

    public String img;

    public String qa_id;

    public String share_url;

    /**
     * JSON keys must match the field names exactly. For example, "qa_id" fills qa_id.
     */
    public static Push parserFromJson(String json) {
        Push pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<Push>() {
        }.getType());
        return pm;
    }
}
