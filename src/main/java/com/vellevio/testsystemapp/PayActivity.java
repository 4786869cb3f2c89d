/*
 * Starts a WeChat payment: the button fetches prepay data as JSON from the server with a GET
 * request, and when the reply has no "retcode" key, WXutil.toPayReq turns it into a request sent
 * through the registered IWXAPI.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.WXutil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

	 private IWXAPI wxApi;
	    private Button payButton;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.pay);
	        // The API must be registered with an app id before sendReq is used.
	        wxApi = WXAPIFactory.createWXAPI(this, null);
	        wxApi.registerApp("YOUR_WECHAT_APP_ID");
	        payButton=findViewById(R.id.q);
	        payButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startPay();
					
				}
			});
	    }
	    public void startPay(){
	        String requestUrl="http://www.app-server.example:8090/kaodeguo2/user/"+"android_wxpay_prepaid.action";
	        // Request id 101 is handed back as the id argument of the callbacks, which do not use
	        // it.
	        OkHttpUtils.get()
	                .url(requestUrl)
	                .id(101)
	                .build().execute(new MyStringCallback());

	    }

	    private class MyStringCallback extends StringCallback{
	        @Override
	        public void onResponse(String response, int id) {
	            handlePayResponse(response, id);
	        }
	        @Override
	        public void onError(Call call, Exception e, int id) {
	            // Network errors are only logged; the user gets no feedback.
	            LogUtil.e("getHttpJson", "链接异常");
	        }

	        public void handlePayResponse(String response, int id)
	        {
	            LogUtil.i("json", response.toString());
	            JSONObject josnObject;
	            try {
	                // A body that is not a JSON object throws JSONException, which is printed, so
	                // no payment request is sent.
	                josnObject = new JSONObject(response);
	                // 含有retcode时视为错误，不发起支付
	                if (response!=null&&!josnObject.has("retcode") )
	                {
	                    PayActivity.this.wxApi.sendReq(WXutil.toPayReq(josnObject));
	                }

	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        };
	    };



}
