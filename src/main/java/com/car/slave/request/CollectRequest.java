/*
 * Holds the id of a collection record, read with optString so that a missing id becomes an empty
 * string.
 */
package com.car.slave.request;

import org.json.JSONObject;

public class CollectRequest {

    public String id;

    public static CollectRequest parserFromJson(JSONObject json) {

        CollectRequest collect = new CollectRequest();
        collect.id = json.optString("id");
        return collect;

    }

}
