/*
 * Groups car brands under a category name. It parses the root object's "data" array, and each
 * element gives a "type" name and a "list" of brands that CarBrand parses. Categories compare by
 * name, so a list of them can be sorted.
 */
package com.car.slave.activity.car.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarBrandCategory implements Comparable<CarBrandCategory> {
    public String categoryName;
    public List<CarBrand> carBrandList;

    @Override
    public int compareTo(CarBrandCategory another) {
        // A null name makes this category equal to every other one. The parser never leaves the
        // name null, because optString returns "" for a missing key.
        if (categoryName == null) {
            return 0;
        }

        return categoryName.compareTo(another.categoryName);
    }

    public static CarBrandCategory parserFromJson(JSONObject obj) {
        CarBrandCategory cb = new CarBrandCategory();
        cb.categoryName = obj.optString("type");
        try {
            // A missing "list" gives a null array, which CarBrand.parserArrayFromJson turns into
            // an empty list, so carBrandList is normally never null.
            cb.carBrandList = CarBrand.parserArrayFromJson(obj.optJSONArray("list"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cb;
    }

    public static List<CarBrandCategory> parserArrayFromJson(JSONObject obj) {
        List<CarBrandCategory> data = new ArrayList<CarBrandCategory>();
        try {
            // A missing "data" makes array.length() throw, and the catch returns an empty list.
            JSONArray array = obj.optJSONArray("data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                CarBrandCategory cbc = parserFromJson(array.optJSONObject(i));
                data.add(cbc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
