/*
 * Activity that the WeChat SDK opens with a payment result. onCreate and onNewIntent pass the
 * intent to IWXAPI.handleIntent, which calls back onResp. A successful PayResp triggers the
 * statically registered listener, and the activity finishes after every response, so it shows
 * nothing of its own.
 */
package com.vellevio.testsystemapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面：支付成功时通知WXPayFulfillListen
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 支付完成的回调
     */
    public interface WXPayFulfillListen {
        void fulfillInform();
    }

    /**
     * Static, so a listener registered before the activity exists is seen by whichever instance
     * the SDK starts.
     */
    private static WXPayFulfillListen fulfillListen;

    private IWXAPI api;

    public static void setWXPayFulfillListen(WXPayFulfillListen listen) {
        fulfillListen = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the result delivered to an instance that is
        // already running.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 为支付成功
        if (resp instanceof PayResp && resp.errCode == 0 && fulfillListen != null) {
            fulfillListen.fulfillInform();
        }
        finish();
    }
}
