/*
 * Holds the update flag and the version info from a software update check. Gson parses it from a
 * JSON object string.
 */
package com.car.slave.model;

import com.car.slave.activity.softupdate.Version;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 描述　:软件升级
 */
public class SoftUpdate {
    public boolean status;
    public Version software;

    /**
     * A missing "software" key leaves software null.
     */
    public static SoftUpdate parserFromJson(String json) {
        SoftUpdate pm = null;
        Gson gson = new Gson();
        pm = gson.fromJson(json, new TypeToken<SoftUpdate>() {
        }.getType());
        return pm;
    }
}
