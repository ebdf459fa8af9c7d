/*
 * Notification record filled by Gson from a bare JSON array. The read state and type are kept as
 * strings.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述　:通知
 */
public class NotificationCenter {

    /**
     * id
     */
    public String id;

    /**
     * type_id 文章type_id
     */
    public String type_id;

    /**
     * type 通知消息类型
     */
    public String type;

    /**
     * date 通知时间
     */
    public String date;

    /**
     * is_read 是否已读
     */
    public String is_read;

    /**
     * title 标题
     */
    public String title;

    /**
     * content 内容
     */
    public String content;

    /**
     * url 跳转地址
     */
    public String url;

    /**
     * share_url 分享
     */
    public String share_url;

    /**
     * Parses the given text as the array itself. An empty string gives Gson a null result, which
     * becomes an empty list. Malformed JSON makes Gson throw, and that is not caught here.
     */
    public static List<NotificationCenter> parserArrayFromJson(String json) {
        List<NotificationCenter> pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<List<NotificationCenter>>() {
        }.getType());
        if (pm == null) {
            pm = new ArrayList<NotificationCenter>();
        }
        return pm;
    }
}
