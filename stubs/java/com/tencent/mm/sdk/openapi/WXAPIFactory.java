/*
 * Stand-in for the outside billing service, written for this project. It answers unpaid:
 * the pay app is not installed (getWXAppSupportAPI() 0),
 * registerApp does nothing, and sendReq(PayReq) only records the request and returns false.
 * Test hooks (only tests call them):
 *   WXAPIFactory.answerPaidForTest(true) - from then on sendReq(PayReq) starts
 *       <context package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK) with a paid
 *       response (PayResp.toIntent(intent, 0)) and returns true; false turns it off again.
 *   WXAPIFactory.getLastPayReqForTest() - the last PayReq given to sendReq, or null.
 *   WXAPIFactory.resetForTest() - unpaid again and no last request.
 * handleIntent reads the response back with PayResp.fromIntent and calls handler.onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static volatile boolean answerPaid;
    private static volatile PayReq lastPayReq;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                lastPayReq = (PayReq) req;
                if (!answerPaid) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(PayResp.toIntent(intent, 0));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                PayResp resp = PayResp.fromIntent(intent);
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }

    /** 测试用: 让 sendReq(PayReq) 回答已支付 */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** 测试用: 最近一次的支付请求 */
    public static PayReq getLastPayReqForTest() {
        return lastPayReq;
    }

    /** 测试用: 回到未支付, 清掉最近请求 */
    public static void resetForTest() {
        answerPaid = false;
        lastPayReq = null;
    }
}
