/*
 * Serializable city with an optional id and a name, so a picked city can travel between screens
 * inside an Intent extra.
 */
package com.car.slave.activity.city;

import java.io.Serializable;

public class City implements Serializable{
    public String cityId;
    public String cityName;
    public City(String cityName) {
        super();
        this.cityName = cityName;
    }

    public City(String cityId, String cityName) {
        super();
        this.cityId = cityId;
        this.cityName = cityName;
    }
}
