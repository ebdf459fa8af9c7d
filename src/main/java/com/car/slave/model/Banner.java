/*
 * Holds one banner entry and parses a JSON array of them with Gson, which maps fields by name.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述　: 福利页的广告栏
 */
public class Banner {

    public String id;

    public String title;

    /**
     * 广告图片
     */
    public String image;

    /**
     * 广告页地址
     */
    public String url;

    public static List<Banner> parserArrayFromJson(String json) {
        List<Banner> pm = new Gson().fromJson(json, new TypeToken<List<Banner>>() {
        }.getType());
        // Gson returns null for null or empty input, so callers always receive a list.
        if (pm == null) {
            pm = new ArrayList<Banner>();
        }
        return pm;
    }
}
