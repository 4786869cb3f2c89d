/*
 * Stand-in for the outside location SDK's client (location is a device), written for this
 * project. After startLocation it reports on the main looper, once right away (posted) and
 * then every option interval, Android's own last known location (LocationManager: gps, then
 * network, then passive), or an error fix when there is none; until stopLocation / onDestroy.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener l) {
        listener = l;
    }

    public void setLocationOption(AMapLocationClientOption o) {
        option = o;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** 读系统最后已知位置 */
    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (int i = 0; i < PROVIDERS.length; i++) {
                Location location = lm.getLastKnownLocation(PROVIDERS[i]);
                if (location != null) {
                    return new AMapLocation(i + 1, location.getLatitude(), location.getLongitude());
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(2, "no location permission");
        }
        return new AMapLocation(1, "no last known location");
    }
}
