/*
 * Groups car models by year. It reads the root object's "data" array, where each element has a
 * "year" and its own nested "data" array of models for CarType.parserArrayFromJson. Comparing by
 * year lets a list of categories be sorted.
 */
package com.car.slave.activity.car.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarTypeCategory implements Comparable<CarTypeCategory> {
    public String yearName;
    public List<CarType> carTypeList;

    @Override
    public int compareTo(CarTypeCategory another) {
        // A null year compares equal to any other category. Parsed categories have at least ""
        // because of optString.
        if (yearName == null) {
            return 0;
        }

        return yearName.compareTo(another.yearName);
    }

    public static CarTypeCategory parserFromJson(JSONObject obj) {
        CarTypeCategory cb = new CarTypeCategory();
        cb.yearName = obj.optString("year");
        try {
            // The models sit in the element's own "data" key, one level below the root "data"
            // array. A missing key gives an empty list, not null.
            cb.carTypeList = CarType.parserArrayFromJson(obj.optJSONArray("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cb;
    }

    public static List<CarTypeCategory> parserArrayFromJson(JSONObject obj) {
        List<CarTypeCategory> data = new ArrayList<CarTypeCategory>();
        try {
            // A missing root "data" array ends in the catch with an empty list.
            JSONArray array = obj.optJSONArray("data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                CarTypeCategory cbc = parserFromJson(array.optJSONObject(i));
                data.add(cbc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
