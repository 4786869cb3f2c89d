/*
 * Stand-in for the outside location SDK's callback (location is a device), written for this project.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
