/*
 * OkHttpUtils-style HTTP helper on okhttp3: a small replacement written for this project.
 */
package com.zhy.http.okhttp.callback;

/**
 * 把响应字符串转成对象
 */
public interface IGenericsSerializator {

    <T> T transform(String response, Class<T> classOfT);
}
