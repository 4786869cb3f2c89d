/*
 * Stand-in for the outside location SDK's fix (location is a device), written for this project.
 * Built from Android's own last known location: error code 0 with latitude / longitude and
 * a location type (1 gps, 2 network, 3 passive); or a non-zero error code (1 no location,
 * 2 no permission) with its info. There is no geocoder, so the address parts are null.
 */
package com.amap.api.location;

public class AMapLocation {

    private int errorCode;
    private String errorInfo;
    private int locationType;
    private double latitude;
    private double longitude;

    AMapLocation(int locationType, double latitude, double longitude) {
        this.locationType = locationType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNum() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getAdCode() {
        return null;
    }
}
