/*
 * Turns a response string into an object of the requested class, using one Gson instance held per
 * serializer.
 */
package com.vellevio.testsystemapp.parse;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.IGenericsSerializator;

/**
 * 解析json工具类
 */
public class JsonGenericsSerializator implements IGenericsSerializator {

    Gson gson  = new Gson();


    @Override
    public <T> T transform(String response, Class<T> classOfT) {
        return gson.fromJson(response, classOfT);
    }
}
