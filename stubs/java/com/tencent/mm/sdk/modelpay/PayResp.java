/*
 * Stand-in for the outside billing service's pay response, written for this project.
 * toIntent(intent, errCode) puts a pay response into an intent's extras, as the pay app
 * would hand it back; IWXAPI.handleIntent reads it again (fromIntent). Tests may use
 * toIntent to start WXPayEntryActivity with a paid (0) or unpaid (e.g. -2) response.
 */
package com.tencent.mm.sdk.modelpay;

import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The SDK's PayResp also carries prepayId and extData; this one doesn't.
 */
public class PayResp extends BaseResp {

    private static final String EXTRA_ERR_CODE = "standin_payresp_errcode";

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    /** 把支付结果放进 intent, 返回同一个 intent */
    public static Intent toIntent(Intent intent, int errCode) {
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        return intent;
    }

    /** 从 intent 读回支付结果, 没有时为 null */
    public static PayResp fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return null;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        return resp;
    }
}
