/*
 * Sends form POST and plain GET requests through OkHttpUtils and returns results either to a
 * callback the caller supplies or, as Android messages, to a Handler. On the Handler path each
 * message's what field is SUCCESS or FAILURE, so the receiver can tell the two outcomes apart.
 */
package com.vellevio.testsystemapp.service.impl;

import android.os.Handler;

import com.vellevio.testsystemapp.service.IRequestToServer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

public class RequestToServer<T> implements IRequestToServer<T> {

    /**
     * These are the message what codes used by requestWithHandler. For SUCCESS, obj carries the
     * response string; for FAILURE, it carries the exception.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;

    @Override
    public void requestWithCallback(String url, Map<String, String> params, Callback<T> callback) {

        // With a null callback no request is sent at all. Both timeouts here are 10 seconds.
        if (callback != null) {
            OkHttpUtils.post().url(url).params(params).build()
                    .connTimeOut(10 * 1000)
                    .readTimeOut(10 * 1000)
                    .execute(callback);
        }

    }

    @Override
    public void requestWithHandler(String url, Map<String, String> params, final Handler handler) {
        // Uses 20-second connect and read timeouts, twice those of the other two methods.
        OkHttpUtils.post().url(url).params(params).build()
                .connTimeOut(20 * 1000)
                .readTimeOut(20 * 1000)
                .execute(new StringCallback() {

                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 handler.obtainMessage(FAILURE, e).sendToTarget();
                             }

                             @Override
                             public void onResponse(String response, int id) {
                                 handler.obtainMessage(SUCCESS, response).sendToTarget();
                             }
                         }
                );
    }

    @Override
    public void request(String url, Callback<T> callback) {
        // Sends a GET with no parameters. Unlike requestWithCallback, this passes a null callback
        // straight through.
        OkHttpUtils.get().url(url).build()
                .connTimeOut(10 * 1000)
                .readTimeOut(10 * 1000)
                .execute(callback);
    }
}
