/*
 * IntentService that, for each intent, sends one asynchronous GET for page 1 of ten items with
 * request id 100. Responses go to MyStringCallback.handleResponse, whose switch has only an empty
 * default branch. Errors print a stack trace.
 */
package com.vellevio.testsystemapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/** 请求资讯接口的服务 */
public class NotificationService extends IntentService {

	/**
	 * The system needs this no-argument constructor to create the service; the name labels the
	 * worker thread.
	 */
	public NotificationService() {
		super("NotificationService");
	}

	public NotificationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// execute is asynchronous, so onHandleIntent can return before the response arrives.
		OkHttpUtils
				.get()
				.url("http://www.391k.com/api/xapi.ashx/info.json?key=YOUR_API_KEY&size=10&page=1")
				.id(100).build().execute(new MyStringCallback());
	}

	public class MyStringCallback extends StringCallback {
		@Override
		public void onResponse(String result, int id) {
			handleResponse(result, id);
		}

		@Override
		public void onBefore(Request request, int id) {
		}

		@Override
		public void onAfter(int id) {
		}

		@Override
		public void onError(Call call, Exception e, int id) {
			e.printStackTrace();
		}

		@Override
		public void inProgress(float progress, long total, int id) {
		}

		public void handleResponse(String response, int id) {
			switch (id) {
			default:
				break;
			}
		}
	}
}
