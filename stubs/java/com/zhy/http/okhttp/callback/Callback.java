/*
 * OkHttpUtils-style HTTP helper on okhttp3: a small replacement written for this project.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调。parseNetworkResponse 在后台线程执行，
 * onBefore / inProgress / onResponse / onError / onAfter 在主线程执行。
 */
public abstract class Callback<T> {

    /** 请求发出之前 */
    public void onBefore(Request request, int id) {
    }

    /** 下载进度，progress 为 0..1 */
    public void inProgress(float progress, long total, int id) {
    }

    /** 成功或失败之后都会调用 */
    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
