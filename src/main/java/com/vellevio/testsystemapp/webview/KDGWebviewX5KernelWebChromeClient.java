/*
 * Subclass of the X5 kernel's WebChromeClient with no overrides, so every callback keeps the
 * library's default behaviour.
 */
package com.vellevio.testsystemapp.webview;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5内核WebChromeClient基类
 */
public class KDGWebviewX5KernelWebChromeClient extends WebChromeClient {

    public KDGWebviewX5KernelWebChromeClient(WebView webView) {
    }
}
