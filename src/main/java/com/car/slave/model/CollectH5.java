/*
 * Holds the favourite flag that Gson reads from a JSON object. The object is expected to carry a
 * boolean "flag".
 */
package com.car.slave.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class CollectH5 {

    /**
     * 是否收藏了
     */
    public boolean flag;

    /**
     * Malformed JSON makes Gson throw, and that is not caught here.
     */
    public static CollectH5 parserFromJson(String json) {
        CollectH5 pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<CollectH5>() {
        }.getType());
        return pm;
    }
}
