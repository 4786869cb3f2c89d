/*
 * Shows a share menu, fills share settings from JSON data and sends them through ShareSDK to one
 * of four QQ or WeChat targets. showShareMenu must run first: it opens the SharePopupWindow and
 * parses the JSON into shareData, which both params builders read when a grid item is clicked. The
 * clicked platform reports back through the three PlatformActionListener callbacks on this object.
 * These post codes to an internal Handler. On completion, that Handler forwards
 * MESSAGE_UPDATE_INTEGRAL to the Handler the caller passed in.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vellevio.testsystemapp.bean.ShareParameters;
import com.vellevio.testsystemapp.parse.JsonGenericsSerializator;
import com.mob.MobSDK;

import java.util.HashMap;

public class Share implements PlatformActionListener {
    /**
     * These three codes are only posted to and read by the internal Handler, and only
     * MESSAGE_COMPLETE leads to any further action.
     */
    private final int MESSAGE_COMPLETE = 1;
    private final int MESSAGE_CANCEL = 2;
    private final int MESSAGE_ERROR = 3;
    /**
     * The caller's Handler receives this code, with the string "updateIntegral()" as the message
     * object, after a share completes.
     */
    public static final int MESSAGE_UPDATE_INTEGRAL = 6;

    public static final int SHARE_REQUEST_CODE = 0x666;

    private Handler handler;
    private Context context;

    private ShareParameters shareData;

    private Platform.ShareParams shareParams;

    SharePopupWindow popupWindow;

    /**
     * MobSDK is initialised on every construction. The internal Handler binds to the Looper of the
     * constructing thread.
     */
    public Share(final Context context, final Handler handler) {
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        this.context = context;
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_COMPLETE:
                        // Here handler is the constructor parameter, which shadows the field, so
                        // the message goes to the caller's Handler and not back into this one.
                        Message m = handler.obtainMessage(MESSAGE_UPDATE_INTEGRAL, "updateIntegral()");
                        handler.sendMessage(m);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void showShareMenu(View view, String jsonData) {
        popupWindow = new SharePopupWindow(context);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 获取分享数据
        shareData = new JsonGenericsSerializator().transform(jsonData, ShareParameters.class);
        popupWindow.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The "ItemText" key and the four labels must match those built in
                // SharePopupWindow.initAdapter. A label with no matching case does nothing and
                // leaves the popup open.
                HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
                String text = (String) item.get("ItemText");
                switch (text) {
                    case "微信好友":
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        wechat.setPlatformActionListener(Share.this);
                        // The result of this call arrives later through onComplete, onError or
                        // onCancel on this instance.
                        wechat.share(createWechatParams());
                        popupWindow.closeWindow();
                        break;
                    case "微信朋友圈":
                        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                        moments.setPlatformActionListener(Share.this);
                        moments.share(createWechatParams());
                        popupWindow.closeWindow();
                        break;
                    case "QQ":
                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        qq.setPlatformActionListener(Share.this);
                        qq.share(createQqParams());
                        popupWindow.closeWindow();
                        break;
                    case "QQ空间":
                        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                        qzone.setPlatformActionListener(Share.this);
                        qzone.share(createQqParams());
                        popupWindow.closeWindow();
                        break;
                }
            }
        });
    }

    /**
     * Reads shareData, so it depends on showShareMenu having run. It fills one ShareParams object
     * that is kept and reused across calls.
     */
    final Platform.ShareParams createWechatParams() {
        if (shareParams == null) {
            shareParams = new Platform.ShareParams();
        }
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(shareData.getTitle());
        shareParams.setText(shareData.getText());
        // 图片地址
        shareParams.setImageUrl(shareData.getImageUrl());
        // 分享路径
        shareParams.setUrl(shareData.getUrl());
        return shareParams;
    }
    /**
     * Sets a title URL but no share type or page URL. Because the object is reused, values left by
     * an earlier createWechatParams call, such as the webpage share type and URL, are still
     * present.
     */
    final Platform.ShareParams createQqParams() {
        if (shareParams == null) {
            shareParams = new Platform.ShareParams();
        }
        shareParams.setTitle(shareData.getTitle());
        shareParams.setTitleUrl(shareData.getTitleUrl());
        shareParams.setText(shareData.getText());
        shareParams.setImageUrl(shareData.getImageUrl());
        return shareParams;
    }

    /**
     * Posting through the Handler moves the follow-up work onto the Looper thread where the
     * Handler was created, whichever thread calls this method.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        handler.sendEmptyMessage(MESSAGE_COMPLETE);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // This code reaches the default branch of the internal Handler, so an error produces no
        // further action.
        handler.sendEmptyMessage(MESSAGE_ERROR);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Cancellation is handled the same way as errors and is dropped by the internal Handler.
        handler.sendEmptyMessage(MESSAGE_CANCEL);
    }
}
