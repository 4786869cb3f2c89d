/*
 * A WebView on the X5 kernel that sets up its own settings in the constructor used for XML
 * inflation: JavaScript and DOM storage turned on, UTF-8 as the default text encoding, and the
 * default cache mode.
 */
package com.vellevio.testsystemapp.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5内核WebView，打开页面需要的设置
 */
public class KDGWebviewX5Kernel extends WebView {

    public KDGWebviewX5Kernel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        // 页面依赖JS与本地存储
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
