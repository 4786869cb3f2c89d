/*
 * OkHttpUtils-style HTTP helper on okhttp3: a small replacement written for this project.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * 入口：get() / post() 构造请求，所有请求共用一个 OkHttpClient
 */
public class OkHttpUtils {

    // 默认 ProxySelector，JVM 的 http.proxyHost / http.proxyPort 生效；
    // 不保留空闲连接，每个请求都重新选择代理
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .build();

    /**
     * Static here; the library goes through OkHttpUtils.getInstance().
     */
    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
