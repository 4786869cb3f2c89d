/*
 * Coordinate pair set once in the constructor; there are no setters or getters, so only the
 * serialiser reads the fields.
 */
package com.vellevio.testsystemapp.bean;

/**
 * 定位结果，经 Gson 转成 JSON 交给页面：{"latitude":..,"longitude":..}
 */
public class GDMAPLocation {

    private double latitude;
    private double longitude;

    public GDMAPLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
