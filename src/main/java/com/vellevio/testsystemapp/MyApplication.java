/*
 * Runs once when the process starts. It keeps the application context in a static field for code
 * without a Context of its own, and initialises LitePal before any DataSupport table is used. It
 * also registers a connectivity receiver for the life of the process. The two static helpers read
 * package data of whatever Context they are passed.
 */
package com.vellevio.testsystemapp;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.vellevio.testsystemapp.network.NetworkBroadcastReceiver;

import org.litepal.LitePal;

/**
 * 应用入口：保存全局Context，初始化LitePal，注册网络状态广播
 */
public class MyApplication extends Application {

    /**
     * Stays null until onCreate runs.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Must come before any DataSupport model is saved or queried.
        LitePal.initialize(this);
        // 网络状态变化时更新 NetworkBroadcastReceiver.isConnected()
        registerReceiver(new NetworkBroadcastReceiver(context),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** 全局的 application context，onCreate 之后可用 */
    public static Context getContext() {
        return context;
    }

    /** 当前应用的版本号，取不到时为0 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0 rather than an exception.
            return 0;
        }
    }

    /** 应用名称（清单里的 label） */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // The label comes from the manifest and may be a localised resource string.
        return context.getApplicationInfo().loadLabel(pm).toString();
    }
}
