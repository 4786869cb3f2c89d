/*
 * Process-wide wrapper around one AMapLocationClient. getInstance lazily creates the singleton,
 * and init must run before startLocation, which calls the client directly. onLocationChanged turns
 * each successful fix into a GDMAPLocation for the single listener. A later
 * setPositioningInfoListener call replaces the earlier listener.
 */
package com.vellevio.testsystemapp.service;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.vellevio.testsystemapp.bean.GDMAPLocation;
import com.vellevio.testsystemapp.util.LogUtil;

/**
 * 高德定位（单例）：每次定位成功把经纬度交给GDMAPPositioningInfoListener
 */
public class GDMAP implements AMapLocationListener {

    /**
     * 定位信息回调
     */
    public interface GDMAPPositioningInfoListener {
        void onPositioningInfo(GDMAPLocation location);
    }

    private static GDMAP instance;

    private AMapLocationClient locationClient;
    private GDMAPPositioningInfoListener listener;

    private GDMAP() {
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized GDMAP getInstance() {
        if (instance == null) {
            instance = new GDMAP();
        }
        return instance;
    }

    /**
     * 初始化定位client，只创建一次
     */
    public void init(Activity activity) {
        // Later calls, even with another activity, keep the first client and its options.
        if (locationClient != null) {
            return;
        }
        // The application context is used, so the client does not keep the activity alive.
        locationClient = new AMapLocationClient(activity.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        //高精度模式，间隔2秒
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Sets a 2000 ms interval, so repeated fixes reach the listener about every two seconds
        // once started.
        option.setInterval(2000);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    public void setPositioningInfoListener(GDMAPPositioningInfoListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return;
        }
        // Only error code 0 reaches the listener; any other code is logged and dropped.
        if (aMapLocation.getErrorCode() == 0) {
            if (listener != null) {
                listener.onPositioningInfo(new GDMAPLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
            }
        } else {
            LogUtil.e("GDMAP", "location Error, ErrCode:" + aMapLocation.getErrorCode());
        }
    }
}
