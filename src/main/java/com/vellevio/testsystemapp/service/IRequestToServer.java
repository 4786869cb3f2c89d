/*
 * Contract for requests to a server path, with or without parameters, whose result goes to a typed
 * callback or an Android Handler.
 */
package com.vellevio.testsystemapp.service;

import android.os.Handler;

import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

public interface IRequestToServer<T> {

    void request(String path, final Callback<T> callback);

    void requestWithCallback(String path, Map<String, String> params, final Callback<T> callback);

    void requestWithHandler(String path, Map<String, String> params, final Handler handler);
}
