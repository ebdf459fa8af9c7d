/*
 * Holds one red-dot flag for each of the notice, welfare, Q&A and comment sections. Gson fills the
 * flags from a JSON object.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 描述　: 红点标识数据
 */
public class RedIcon {

    /**
     * 通知
     */
    public boolean notice;

    /**
     * 福利
     */
    public boolean welfare;

    /**
     * 问答
     */
    public boolean qa;

    /**
     * 我的页面 评论标识
     */
    public boolean comment;

    /**
     * Missing keys leave the flags false, which is Java's default for boolean.
     */
    public static RedIcon parserFromJson(String json) {
        RedIcon pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<RedIcon>() {
        }.getType());
        return pm;
    }

}
