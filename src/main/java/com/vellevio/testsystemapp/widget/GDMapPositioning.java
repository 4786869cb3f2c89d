/*
 * An activity that starts an AMap location client in high-accuracy mode with a 2000 ms interval as
 * soon as it is created. A successful fix writes "latitude,longitude" into
 * JsTojava.latitudeAndLongitude and fills the static locationInfo map with address fields. It then
 * sends a message to the handler, which sets RESULT_OK and finishes. A failed fix is only logged,
 * so the activity keeps waiting for the next one. Pressing back also returns RESULT_OK, in which
 * case locationInfo may still be empty. Location updates stop in onStop, and the client is
 * released in onDestroy.
 */
package com.vellevio.testsystemapp.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.vellevio.testsystemapp.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class GDMapPositioning extends Activity {

    /**
     * Null until the first onCreate, and replaced by a new map on each onCreate; callers read it
     * after the activity returns.
     */
    public static Map<String,String> locationInfo = null ;

    private AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;

    /**
     * Any message to this handler ends the activity with RESULT_OK, whatever its what value.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh map means values from an earlier run are gone before the new fix arrives.
        locationInfo=new HashMap<String,String>();

        initLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation(){
        //初始化client
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(new AMapLocationListener()
        {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                //定位成功回调信息，设置相关消息
                if (null != aMapLocation) {

                    // Error code 0 is the success case; any other code is only logged, and the
                    // client keeps requesting fixes.
                    if (aMapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        aMapLocation.getLocationType();
                        Log.v("LocationType", String.valueOf(aMapLocation.getLocationType()));
                        Log.v("LocationType", String.valueOf(aMapLocation.getLocationType()));//获取当前定位结果来源
                        aMapLocation.getLatitude();//获取纬度
                        aMapLocation.getLongitude();//获取经度
                        aMapLocation.getCountry();//国家信息
                        aMapLocation.getProvince();//省信息
                        aMapLocation.getCity();//城市信息
                        aMapLocation.getDistrict();//城区信息
                        aMapLocation.getStreet();//街道信息
                        aMapLocation.getStreetNum();//街道门牌号信息
                        aMapLocation.getCityCode();//城市编码
                        aMapLocation.getAdCode();//地区编码

                        // Latitude comes first here. For example, 39.9 and 116.4 give
                        // "39.9,116.4".
                        JsTojava.latitudeAndLongitude = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();
                        LogUtil.e("gd", "经度纬度"+aMapLocation.getLongitude()+","+aMapLocation.getLatitude());
                        LogUtil.e("gd", "国家信息"+aMapLocation.getCountry());
                        LogUtil.e("gd","省信息"+ aMapLocation.getProvince());
                        LogUtil.e("gd","城市信息"+  aMapLocation.getCity());
                        LogUtil.e("gd","城区信息"+  aMapLocation.getDistrict());
                        LogUtil.e("gd","地区编码"+  aMapLocation.getAdCode());
                        LogUtil.e("gd","街道信息"+  aMapLocation.getStreet());
                        LogUtil.e("gd","街道门牌号信息"+  aMapLocation.getStreetNum());

                        // This key stores longitude first, for example "116.4,39.9", the reverse
                        // of the string above.
                        locationInfo.put("经度纬度",aMapLocation.getLongitude()+","+aMapLocation.getLatitude());
                        // Appending "" turns a null field into the text "null" rather than a null
                        // map value.
                        locationInfo.put("国家信息",aMapLocation.getCountry()+"");
                        locationInfo.put("省信息",aMapLocation.getProvince()+"");
                        locationInfo.put("城市信息",aMapLocation.getCity()+"");
                        locationInfo.put("城区信息",aMapLocation.getDistrict()+"");
                        locationInfo.put("地区编码",aMapLocation.getAdCode()+"");
                        locationInfo.put("街道信息",aMapLocation.getStreet()+"");
                        locationInfo.put("街道门牌号信息",aMapLocation.getStreetNum()+"");
                        // The message is sent after every map entry is written, so the result is
                        // complete when the handler finishes the activity.
                        handler.sendEmptyMessage(10);
                    } else {
                        //定位失败:
                        //errCode 错误码, errInfo 错误信息
                        Log.e("AmapError","location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });

        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);

        // The options must be set on the client before startLocation to apply to this run.
        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here also covers the finish triggered by the handler, since a finishing
        // activity passes through onStop.
        locationClient.stopLocation();

    }
    @Override
    public void onBackPressed() {
        // RESULT_OK is returned even if no fix has arrived, so callers cannot rely on the result
        // code alone to know that data exists.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // The client is released before the activity's own teardown completes.
        locationClient.onDestroy();

        super.onDestroy();
    }


}
