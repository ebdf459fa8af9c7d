/*
 * Coupon record filled by Gson from a bare JSON array. Every value, including times and status, is
 * kept as a string.
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述　: 优惠券对象
 */
public class Coupon {

    public String id;

    /**
     * 有效期开始时间
     */
    public String begin_time;

    /**
     * 有效期结束时间
     */
    public String end_time;

    /**
     * 优惠劵图片
     */
    public String image;

    /**
     * 优惠劵详情地址
     */
    public String link;

    /**
     * 优惠劵的标题
     */
    public String title;

    /**
     * 优惠劵背景描述
     */
    public String content;

    /**
     * 状态
     */
    public String status;

    /**
     * 创建时间
     */
    public String created_at;

    /**
     * 更新时间
     */
    public String updated_at;

    /**
     * 是否锁定
     */
    public String all_in;

    /**
     * Like every field, this is filled only when the JSON key matches the field name exactly.
     */
    public String lock_image;

    public String click;

    public String share_url;

    /**
     * Unlike Comment, this parses the given text itself as the array, with no "data" wrapper.
     * Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here.
     */
    public static List<Coupon> parserArrayFromJson(String json) {
        List<Coupon> pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<List<Coupon>>() {
        }.getType());
        // Gson returns null for empty input, so an empty string yields an empty list.
        if (pm == null) {
            pm = new ArrayList<Coupon>();
        }
        return pm;
    }
}
