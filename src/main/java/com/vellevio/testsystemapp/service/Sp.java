/*
 * Wraps one private SharedPreferences file, opened by name, with a single editor created in the
 * constructor and reused for every write; reads return the given default when a key is absent.
 */
package com.vellevio.testsystemapp.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference的管理类
 */
public class Sp {

    public static final String MARK_OUT_PAGE_PREFS_NAME = "MarkOutPage";
    public static final String MARK_KEY = "Mark";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Sp(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes to disk synchronously, blocking the calling thread until it finishes.
        editor.commit();
    }

    /**
     * 根据传输的key值，获取对应的String
     * @param Key 键
     * @param defaultValue 默认值
     */
    public String getString(String Key, String defaultValue) {
        return prefs.getString(Key, defaultValue);
    }
}
