/*
 * Tracks device connectivity from connectivity-change broadcasts and publishes it through static
 * flags and a static IP string, so other code can query the state without holding the receiver.
 * onReceive caches the ConnectivityManager and calls updateNetworkState, which resets every flag
 * and the address and then sets them from the active network. The Wi-Fi address comes from the
 * Wi-Fi service, and a mobile address from scanning network interfaces. All flags stay false and
 * the address null until the first broadcast arrives.
 */
package com.vellevio.testsystemapp.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.vellevio.testsystemapp.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkBroadcastReceiver.class.getSimpleName();
    /**
     * The Wi-Fi branch of updateNetworkState needs this; the no-argument constructor leaves it
     * null until onReceive sets it.
     */
    private Context context;
    /**
     * Fetched lazily on the first broadcast and reused afterwards.
     */
    private ConnectivityManager connectivityManager = null;
    //true,网络连接正常; false,没有网络连接;
    private static boolean connected = false;
    //true,WIFI为有效连接;false,WIFI无效;
    private static boolean wifiConnected = false;
    //true,3G或GRPS为有效连接; false, 3G,GRPS为无效连接
    private static boolean mobileConnected = false;
    //IP地址
    public static String ipAddress = null;

    public NetworkBroadcastReceiver(Context context) {
        super();
        this.context = context;
    }

    public NetworkBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaced on each broadcast so later Wi-Fi lookups use the context of the latest
        // delivery.
        this.context = context;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            updateNetworkState(connectivityManager);
        }
    }

    /**
     * 获得是否连接网络
     */
    public static boolean isConnected() {
        return connected;
    }

    /**
     * 返回WIFI是否可用
     */
    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    /**
     * 返回3G或,GPRS是否可用
     */
    public static boolean isMobileConnected() {
        return mobileConnected;
    }

    /**
     * 获取网络连接信息
     *
     * @param connMgr 网络连接管理
     */
    public void updateNetworkState(ConnectivityManager connMgr) {
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Clearing all state first keeps values from a previous network from surviving a change;
        // the null branch below then only logs.
        mobileConnected = wifiConnected = connected = false;
        ipAddress = null;
        if (networkInfo == null) {
            mobileConnected = wifiConnected = connected = false;
            LogUtil.debug(TAG, "网络不可用");
        } else {
            if (networkInfo.isConnected()) {
                connected = true;
                LogUtil.debug(TAG, "网络链接正常");
                LogUtil.debug(TAG, "网络链接链接类型名称" + networkInfo.getTypeName());
                // A type that is neither mobile nor Wi-Fi still counts as connected, but leaves
                // both type flags false and the address null.
                int type = networkInfo.getType();
                //如果是移动数据网络
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    mobileConnected = true;
                    LogUtil.debug(TAG, "mobile数据网络链接");
                    try {
                        // Every interface is scanned, not just the mobile one, and each
                        // non-loopback IPv4 address overwrites the previous, so the last one found
                        // wins; a SocketException leaves the address null.
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    ipAddress = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
                if (type == ConnectivityManager.TYPE_WIFI) {
                    wifiConnected = true;
                    LogUtil.debug(TAG, "wifi网络链接");
                    // Requires a non-null context, set by the one-argument constructor or by
                    // onReceive.
                    ipAddress = formatIpAddress(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
                }
                LogUtil.debug(TAG, "网络链接链接类型" + networkInfo.getType());
            } else {
                connected = false;
                LogUtil.debug(TAG, "网络不可用");
            }
        }
    }

    /**
     * 格式化IP
     *
     * @param i 本机IP数字形式
     */
    private String formatIpAddress(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
