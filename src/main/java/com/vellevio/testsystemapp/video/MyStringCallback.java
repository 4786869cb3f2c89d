/*
 * Package-private callback for upload requests. It logs the response body under "goBackData" and
 * logs the message of any error, ignoring the request id.
 */
package com.vellevio.testsystemapp.video;

import com.vellevio.testsystemapp.util.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * video里面上传文件中的返回方法
 */
class MyStringCallback extends StringCallback {

	@Override
	public void onResponse(String response, int id) {
		handleBackData(response, id);
	}

	@Override
	public void onError(Call call, Exception e, int id) {
		LogUtil.e("onError", e.getMessage());
	}

	/** 处理返回的数据 */
	public void handleBackData(String response, int id) {
		LogUtil.i("goBackData", response);
	}

}
