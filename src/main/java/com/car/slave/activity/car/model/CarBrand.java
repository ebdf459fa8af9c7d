/*
 * Holds one car brand, an id and a display name, read from JSON objects with the keys "brand_id"
 * and "brand_name", either one at a time or from a whole array.
 */
package com.car.slave.activity.car.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarBrand implements Serializable {
    public String brandId;
    public String brandName;

    public CarBrand() {}

    public CarBrand(String brandId, String brandName) {
        this.brandId = brandId;
        this.brandName = brandName;
    }

    /**
     * optString returns an empty string for a missing key, so neither field is ever null after
     * parsing.
     */
    public static CarBrand parserFromJson(JSONObject obj) {
        CarBrand cb = new CarBrand();
        cb.brandId = obj.optString("brand_id");
        cb.brandName = obj.optString("brand_name");
        return cb;
    }

    /**
     * A null array makes length() throw, and the catch returns an empty list. An element that is
     * not an object makes parserFromJson throw, which ends the loop and keeps only the brands
     * parsed before it.
     */
    public static List<CarBrand> parserArrayFromJson(JSONArray array) {
        List<CarBrand> data = new ArrayList<CarBrand>();
        try {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.optJSONObject(i);
                CarBrand cb = parserFromJson(obj);
                data.add(cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
