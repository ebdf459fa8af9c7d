/*
 * Holds one car series, an id and a name, parsed from the root object's "data" array. Two key
 * layouts are read. parserArrayFromJson and parserFromJson use "id" and "name", while
 * parserOldArrayFromJson and parserOldFromJson use "series_id" and "series_name". Both paths
 * return an empty or partial list instead of throwing.
 */
package com.car.slave.activity.car.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarSeries implements Serializable {
    public String seriesId;
    public String seriesName;

    /**
     * Missing keys become empty strings through optString.
     */
    public static CarSeries parserFromJson(JSONObject obj) {
        CarSeries cb = new CarSeries();
        cb.seriesId = obj.optString("id");
        cb.seriesName = obj.optString("name");
        return cb;
    }

    public static List<CarSeries> parserArrayFromJson(JSONObject obj) {
        List<CarSeries> data = new ArrayList<CarSeries>();
        try {
            // Without a "data" array, length() throws on null and the caught exception leaves the
            // list empty. A non-object element stops parsing at that index.
            JSONArray array = obj.optJSONArray("data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = array.optJSONObject(i);
                CarSeries carSeries = parserFromJson(item);
                data.add(carSeries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 旧版接口(getSeriesList)：根对象的"data"，键为"series_id"和"series_name"
     */
    public static List<CarSeries> parserOldArrayFromJson(JSONObject rootObj) {
        List<CarSeries> data = new ArrayList<CarSeries>();
        try {
            JSONArray array = rootObj.optJSONArray("data");
            // This loop stops the same way as parserArrayFromJson: at a missing "data" array or at
            // the first element that is not an object.
            for (int i = 0; i < array.length(); i++) {
                data.add(parserOldFromJson(array.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static CarSeries parserOldFromJson(JSONObject obj) {
        CarSeries cb = new CarSeries();
        cb.seriesId = obj.optString("series_id");
        cb.seriesName = obj.optString("series_name");
        return cb;
    }
}
