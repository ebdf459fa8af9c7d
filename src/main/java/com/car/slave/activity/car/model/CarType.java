package com.car.slave.activity.car.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarType implements Serializable {
    public String typeId;
    public String typeName;

    public CarType() {}

    public CarType(String typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    /**
     * This uses the keys "id" and "name", not the "brand_" prefixed ones. Missing keys give empty
     * strings.
     */
    public static CarType parserFromJson(JSONObject obj) {
        CarType cb = new CarType();
        cb.typeId = obj.optString("id");
        cb.typeName = obj.optString("name");
        return cb;
    }

    public static List<CarType> parserArrayFromJson(JSONArray array) {
        List<CarType> data = new ArrayList<CarType>();
        // A null array or a non-object element is caught here, and the types parsed so far are
        // returned.
        try {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.optJSONObject(i);
                CarType cb = parserFromJson(obj);
                data.add(cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
