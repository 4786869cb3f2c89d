package com.vellevio.testsystemapp.network;

import android.content.Context;

import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * OKHttp回调CallBack
 */
public class NetCallBack extends StringCallback {

    private final String tag;

    private Context context;

    /**
     * 构造方法
     *
     * @param tag     日志标记
     * @param context 上下文
     */
    public NetCallBack(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    /**
     * 错误处理回调
     *
     * @param call 请求
     * @param e    异常
     * @param id   id
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtil.e(tag,"网络请求错误" + e.toString());
        // The flag is static and set only by the network package receiver's broadcasts, so before
        // the first one every error shows the network fault message.
        if (!NetworkBroadcastReceiver.isConnected()) {
            ToastUtil.showShort(context, "网络异常");
        } else {
            ToastUtil.showShort(context, "请求服务超时");
        }
    }

    @Override
    public void onResponse(String response, int id) {
        handleResponse(response, id);
    }

    /**
     * 重写该方法以处理回调
     *
     * @param response 回调内容
     * @param id       id
     */
    public void handleResponse(String response, int id) {

    }
}
