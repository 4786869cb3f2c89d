/*
 * Routes link clicks in an X5 WebView: http and https links stay inside the view, and any other
 * scheme is offered to the system as an ACTION_VIEW intent.
 */
package com.vellevio.testsystemapp.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * http(s)链接在WebView内打开，其它协议交给系统处理
 */
public class KDGWebviewX5KernelWebViewClient extends WebViewClient {

    public KDGWebviewX5KernelWebViewClient(WebView webView) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
            return false;
        }
        // tel:、mailto:等交给系统
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is set because the view's context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returning true reports the URL as handled here, whether or not an app accepted the
        // intent.
        return true;
    }
}
