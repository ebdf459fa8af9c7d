/*
 * Builds the list of tabs from a response's "data" array. Each element's "id" becomes the tab id,
 * and its "label" becomes the tab name.
 */
package com.car.slave.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab {

    public String id;

    public String name;

    /**
     * "data" must be an array whose elements are objects. A missing array or an element that is
     * not an object throws NullPointerException, and that is not caught. An empty array gives an
     * empty list.
     */
    public static ArrayList<Tab> parserFromJson(JSONObject obj) {
        JSONArray array = null;
        array = obj.optJSONArray("data");
        ArrayList<Tab> list = new ArrayList<Tab>();
        Tab tab = null;
        for (int i = 0; i < array.length(); i++) {
            tab = new Tab();
            tab.setId(array.optJSONObject(i).optString("id"));
            // The name comes from the "label" key, not "name".
            tab.setName(array.optJSONObject(i).optString("label"));
            list.add(tab);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
