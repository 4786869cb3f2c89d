/*
 * Base activity that obtains the system NotificationManager in onCreate and offers helpers to
 * cancel one notification or all of them and to build a PendingIntent.
 */
package com.vellevio.testsystemapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 带消息的activity
 */

public class NotifiedBaseActivity extends BaseActiviy {
    /**
     * Null until onCreate runs, so the cancel helpers can only be used after that.
     */
    public NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNotificationManager();
    }
    /**
     * 初始化消息管理类
     */
    private void initNotificationManager(){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * 清除指定id的通知栏
     */
    public void cancelNotification(int id){
        notificationManager.cancel(id);
    }
    /**
     *消除所有的通知标签
     */
    public void cancelAllNotifications(){
        notificationManager.cancelAll();
    }
    /**
     * 创建PendingIntent
     */
    public PendingIntent createPendingIntent(int intentFlag){
        Intent intent = new Intent();
        // The Intent has no target, and request code 1 is fixed, so calls that use compatible
        // flags refer to the same PendingIntent.
        return PendingIntent.getActivity(this,1,intent,intentFlag);
    }
}
