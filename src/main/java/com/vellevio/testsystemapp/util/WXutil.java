/*
 * Runs the app side of a WeChat payment. pay posts the commodity, uid, code and pageM fields to
 * the server's prepay endpoint. The callback then either shows the server's error message or turns
 * the returned JSON into a PayReq through toPayReq and sends it with the caller's IWXAPI.
 * getInstance is synchronized and creates a single instance the first time it is called.
 */
package com.vellevio.testsystemapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 微信支付：向服务器要预支付单，再交给微信
 */
public class WXutil {

	/** 支持支付的最低微信 SDK 版本 */
	private static final int PAY_SUPPORTED_SDK_INT = 0x21020001;

	private static WXutil instance;

	private WXutil() {
	}

	public static synchronized WXutil getInstance() {
		if (instance == null) {
			instance = new WXutil();
		}
		return instance;
	}

	/** 已安装的微信是否支持支付 */
	public static boolean isWxVersionSupported(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// The installed client reports the API level it supports; any value below
		// PAY_SUPPORTED_SDK_INT counts as unable to pay.
		return api.getWXAppSupportAPI() >= PAY_SUPPORTED_SDK_INT;
	}

	/** 服务器返回的预支付单转成微信的支付请求 */
	public static PayReq toPayReq(JSONObject json) throws JSONException {
		PayReq req = new PayReq();
		// getString throws JSONException for any missing key, so a prepay answer that lacks any of
		// these seven fields ends in the failure toast instead of a request.
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partnerid");
		req.prepayId = json.getString("prepayid");
		req.packageValue = json.getString("package");
		req.nonceStr = json.getString("noncestr");
		req.timeStamp = json.getString("timestamp");
		req.sign = json.getString("sign");
		req.extData = "app data";
		return req;
	}

	/**
	 * 请求预支付单；服务器返回含 retcode 的 JSON 为错误（提示 retmsg），否则发起微信支付。
	 */
	public void pay(final IWXAPI api, Integer commodity, String uid, String code, String pageM,
					Handler handler, final Activity activity) {
		OkHttpUtils.post()
				.url(ConstantUtil.BASE_URL + ConstantUtil.WXPAY_PREPAID_ACTION)
				.addParams("commodity", String.valueOf(commodity))
				.addParams("uid", uid)
				.addParams("code", code)
				.addParams("pageM", pageM)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						LogUtil.i("wxpay", response);
						try {
							JSONObject json = new JSONObject(response);
							// Any reply that contains a retcode key is treated as a failure,
							// whatever its value; retmsg is shown, or a fixed fallback text when
							// retmsg is absent.
							if (json.has("retcode")) {
								ToastUtil.showShort(activity, json.optString("retmsg", "支付失败"));
								return;
							}
							api.sendReq(toPayReq(json));
						} catch (JSONException e) {
							LogUtil.e("wxpay", e.toString());
							ToastUtil.showShort(activity, "支付失败");
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtil.showShort(activity, "网络异常");
					}
				});
	}
}
