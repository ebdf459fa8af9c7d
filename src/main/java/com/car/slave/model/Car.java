/*
 * Holds the brand, series and model ids and names of the user's chosen car. It is Serializable, so
 * it can be passed along in that form.
 */
package com.car.slave.model;

import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;

import java.io.Serializable;

/**
 * 描述　: 用户的车型数据
 */
public class Car implements Serializable {

    /**
     * 品牌id
     */
    public String brand_id;

    /**
     * 品牌名称
     */
    public String brand_name;

    /**
     * 车系id
     */
    public String series_id;

    /**
     * 车系名称
     */
    public String series_name;

    /**
     * 车型id
     */
    public String type_id;

    /**
     * 车型名称
     */
    public String type_name;

    /**
     * Each id and name pair goes into the snake_case field with the same meaning.
     */
    public Car(String brandId, String brandName, String seriesId, String seriesName, String typeId, String typeName) {
        this.brand_id = brandId;
        this.brand_name = brandName;
        this.series_id = seriesId;
        this.series_name = seriesName;
        this.type_id = typeId;
        this.type_name = typeName;
    }

    /**
     * Leaves every field null, so a blank car can be built and filled field by field.
     */
    public Car() {

    }

    /**
     * Flattens the three separate selection objects into one Car. Passing a null brand, series or
     * type throws NullPointerException on the field access.
     */
    public static Car convertCar(CarBrand brand, CarSeries series, CarType type) {
        return new Car(brand.brandId, brand.brandName, series.seriesId, series.seriesName, type.typeId, type.typeName);
    }
}
