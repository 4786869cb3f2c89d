/*
 * Stand-in for the outside location SDK's options (location is a device), written for this
 * project. The mode changes nothing; the interval (default 2000 ms) sets how often
 * the stand-in client reports.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /**
         * Only this mode exists here; the SDK's enum also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    private long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
}
