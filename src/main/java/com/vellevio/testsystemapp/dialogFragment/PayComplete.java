/*
 * Builds a new AlertDialog on every show() call with the given layout as its body. When that
 * dialog goes away, it sends an empty message to the stored handler. The handler must be non-null
 * before the dialog is dismissed.
 */
package com.vellevio.testsystemapp.dialogFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 支付完成提示，关闭后通知handler(消息1638)重新加载主页
 */
public class PayComplete {

    private Activity activity;
    private int layoutId;
    private Handler handler;

    public PayComplete(Activity activity, int layoutId, Handler handler) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.handler = handler;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("支付完成")
                .setView(layoutId)
                .setPositiveButton("确定", null)
                .create();
        // A dismiss listener fires however the dialog closes, whether by the button, back or a
        // touch outside, so the message is sent every time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.sendEmptyMessage(1638);
            }
        });
        dialog.show();
    }
}
