/*
 * Holds one car model, an id and a name, parsed either from a JSON array keyed "id"/"name" or from
 * a root object's "data" array keyed "car_type_id"/"car_type_name". CarTypeCategory groups these
 * models by year. Parsing failures are caught and give an empty or partial list.
 */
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
     * optString gives "" for an absent key, so typeId and typeName are non-null.
     */
    public static CarType parserFromJson(JSONObject obj) {
        CarType cb = new CarType();
        cb.typeId = obj.optString("id");
        cb.typeName = obj.optString("name");
        return cb;
    }

    /**
     * A null array yields an empty list. The first element that is not an object throws inside
     * parserFromJson and ends the loop, so the result holds only the earlier entries.
     */
    public static List<CarType> parserArrayFromJson(JSONArray array) {
        List<CarType> data = new ArrayList<CarType>();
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

    /**
     * 旧版接口(getCarTypeList)：根对象的"data"，键为"car_type_id"和"car_type_name"
     */
    public static List<CarType> parserOldArrayFromJson(JSONObject rootObj) {
        List<CarType> data = new ArrayList<CarType>();
        try {
            JSONArray array = rootObj.optJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                data.add(parserOldFromJson(array.optJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static CarType parserOldFromJson(JSONObject obj) {
        CarType cb = new CarType();
        cb.typeId = obj.optString("car_type_id");
        // optString returns "" when the key is absent, so trim cannot hit null. It strips
        // surrounding whitespace, for example "  1.6L " becomes "1.6L".
        cb.typeName = obj.optString("car_type_name").trim();
        return cb;
    }
}
