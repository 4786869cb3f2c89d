/*
 * Signs in through QQ or WeChat with ShareSDK and stores the returned profile in the local
 * UserConfig row. authorizeQQ and authorizeWechat first queue MSG_AUTH_START with the platform
 * code in arg1, then register this object as the listener and call showUser(null). The callbacks
 * act only on ACTION_USER_INFOR. Completion writes the openID, nickname, sex and head URL to row 1
 * and then posts MSG_COMPLETE; cancel posts MSG_CANCEL; error posts MSG_ERROR and removes both
 * platforms' stored accounts.
 */
package com.vellevio.testsystemapp.widget;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.vellevio.testsystemapp.config.UserConfig;
import com.vellevio.testsystemapp.util.LogUtil;
import com.mob.MobSDK;

import java.util.HashMap;

import org.litepal.crud.DataSupport;

/**
 * QQ微信登录帮助类
 * 用于获取用户基本信息
 */

public class QWLogin implements PlatformActionListener {
    /**
     * Codes sent as what to the caller's Handler; MSG_QQ_AUTH and MSG_WECHAT_AUTH travel only in
     * arg1 of MSG_AUTH_START.
     */
    public static final int MSG_CANCEL = 0x10000000;

    public static final int MSG_COMPLETE = 0x10000001;

    public static final int MSG_ERROR = 0x10000002;

    public static final int MSG_AUTH_START = 0x10000003;

    public static final int MSG_QQ_AUTH = 0x10000004;

    public static final int MSG_WECHAT_AUTH = 0x10000005;
    /**
     * Assigned only by authorizeQQ; authorizeWechat keeps its platform in a local.
     */
    private Platform platform;
    private Handler handler;


    /**
     * Every callback and authorize call sends to this handler without a null check, so it must be
     * non-null.
     */
    public QWLogin(Context context, Handler handler) {
        this.handler = handler;

        // 初始化 MobSDK
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

    }


    @Override
    public void onCancel(Platform platform, int type) {
        if (type == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_CANCEL);
        }

    }

    @Override
    public void onComplete(Platform platform, int type, HashMap<String, Object> result) {
        PlatformDb db = platform.getDb();
        if (type == Platform.ACTION_USER_INFOR) {
            ContentValues values = new ContentValues();
            values.put("openID", db.getUserId());
            values.put("nickName", db.getUserName());
            // Any gender value other than "m" is stored as female, a missing one too.
            values.put("sex", "m".equals(db.getUserGender()) ? "男" : "女");
            // For QQ the head URL comes from the figureurl_qq_2 key in the result map; other
            // platforms use the stored icon.
            values.put("headUrl", platform.getName().equals(QQ.NAME) ?
                    result.get("figureurl_qq_2").toString()
                    : db.getUserIcon()
            );
            // Only the UserConfig row with id 1 is updated; it is made first when missing
            // (LoginActivity makes none, and a login without "remember password" removes it).
            if (DataSupport.find(UserConfig.class, 1) == null) {
                new UserConfig().save();
            }
            // The number of changed rows is logged; with the row created above it is 1.
            int count = DataSupport.update(UserConfig.class, values, 1);
            LogUtil.e("onComplete", "更新数据条数" + count);
            handler.sendEmptyMessage(MSG_COMPLETE);
        }
    }

    @Override
    public void onError(Platform platform, int type, Throwable throwable) {
        LogUtil.error("onError", "平台回调失败", throwable);
        if (type == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_ERROR);
            // Both accounts are removed, whichever platform failed.
            removeWechatAccount();
            removeQQAccount();
        }

    }


    public void authorizeQQ(boolean backPass) {
        // The start message is queued before the platform request, so the caller sees
        // MSG_AUTH_START before any result message.
        Message msg = handler.obtainMessage();
        msg.what = MSG_AUTH_START;
        msg.arg1 = MSG_QQ_AUTH;
        handler.sendMessage(msg);
        platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
        LogUtil.e("onComplete", "qq授权");
    }


    public void authorizeWechat(boolean backPass) {

        Message msg = handler.obtainMessage();
        msg.what = MSG_AUTH_START;
        msg.arg1 = MSG_WECHAT_AUTH;
        handler.sendMessage(msg);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        wechat.showUser(null);
        LogUtil.e("onComplete", "微信授权");
    }

    public static void removeQQAccount() {
        // Does nothing unless the platform exists and isAuthValid() is true.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq != null && qq.isAuthValid()) {
            qq.removeAccount(true);
        }
    }

    public static void removeWechatAccount() {
        // Mirrors removeQQAccount for WeChat; onError calls both.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat != null && wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
    }

}
