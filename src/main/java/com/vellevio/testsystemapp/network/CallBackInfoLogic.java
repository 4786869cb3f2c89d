/*
 * Shared error and dialog handling for HTTP callbacks: it closes the optional progress dialog,
 * logs the failure under the given tag, and picks a toast from the receiver's last known
 * connection state.
 */
package com.vellevio.testsystemapp.network;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;

public class CallBackInfoLogic {
    private Context context;
    private Dialog dialog;
    private String tag;

    public CallBackInfoLogic(@NonNull Context context, Dialog dialog, @NonNull String tag) {
        this.context = context;
        this.dialog = dialog;
        this.tag = tag;
    }

    /**
     * 处理响应异常，并将结果Toast出来
     *
     * @param e 异常
     */
    public void handleError(Exception e) {
        if (dialog != null)
            dialog.dismiss();
        LogUtil.e(tag, "网络请求错误" + e.toString());
        // The flag reflects the last connectivity broadcast, so no connection gives a
        // network-error toast and any other failure is shown as a server timeout.
        if (!NetworkBroadcastReceiver.isConnected()) {
            ToastUtil.showShort(context, "网络异常");
        } else {
            ToastUtil.showShort(context, "请求服务超时");
        }
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }
}
