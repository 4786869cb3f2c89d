/*
 * Hosts an X5 web view that loads the http or https URL passed in the clickUrl extra, and finishes
 * with RESULT_NO_URL otherwise. The main-thread handler ties the parts together: the page client
 * posts load errors to it, the retry button posts reloads, and the Timing helper posts countdown
 * ticks. Navigation through shouldOverrideUrlLoading starts the countdown, and page progress above
 * 1 stops it; if it reaches zero first, the error panel replaces the page. A loading dialog shows
 * when a page starts and hides at 40 percent progress, on resume, or on timeout. Back steps
 * through page history before finishing with RESULT_BACK.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevio.testsystemapp.dialogFragment.IndicatorDialog;
import com.vellevio.testsystemapp.network.NetworkBroadcastReceiver;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.Timing;
import com.vellevio.testsystemapp.util.ToolCodeDrawaleConfig;
import com.vellevio.testsystemapp.util.WindowUtils;
import com.vellevio.testsystemapp.webview.KDGWebviewX5Kernel;
import com.vellevio.testsystemapp.webview.KDGWebviewX5KernelWebChromeClient;
import com.vellevio.testsystemapp.webview.KDGWebviewX5KernelWebViewClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewContainer extends Activity {

	private static final int MSG_ERROR = 100;
	private static final int MSG_RELOAD = 200;
	private static final int MSG_RETRY = 300;
	private static final int MSG_FINISH = 400;
	/**
	 * Result code set when the intent carries no usable URL; RESULT_BACK below is the public
	 * result for a normal exit.
	 */
	private static final int RESULT_NO_URL = 600;
	private static final int TIMEOUT_SECONDS = 10;// 自定义超时时间

	public static final int RESULT_BACK = 500;
	private @ColorInt
	static final int TITLE_COLOR = 0xFF42A5F5;

	private LinearLayout errorLayout;

	IndicatorDialog loadingDialog;
	private LinearLayout containerLayout;
	KDGWebviewX5Kernel webView;
	private String url;
	Timing timer;
	/**
	 * Seconds left as last reported in a tick's arg1.
	 */
	int countdown;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				showLoadError(msg.arg1);
				break;
			// Both codes reload the page, and reloadPage also hides the error panel and shows the
			// web view again.
			case MSG_RELOAD:
			case MSG_RETRY:
				webView.reload();
				reloadPage();
				break;
			// Posted from onCreate when the URL is missing or not http/https.
			case MSG_FINISH:
				setResult(RESULT_NO_URL);
				finish();
				break;
			// Ticks carry the remaining count in arg1; when the timer is no longer running, a tick
			// only closes the dialog. This block then falls into default, which just breaks.
			case 1111111: {
				// countdown tick from the Timing helper
				if (timer.isRunning()) {
					countdown = msg.arg1;
					// When the countdown reaches zero, the page is reported with the same ERROR_CONNECT code
					// used for a request failure.
					if (countdown <= 0) {
						loadingDialog.dismiss();
						showLoadError(WebViewClient.ERROR_CONNECT);
					}
				} else {
					loadingDialog.dismiss();
				}
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);// 支持透明

		setContentView(R.layout.l_web_view_container);
		WindowUtils.setStatusBarColor(this, TITLE_COLOR);
		webView = findViewById(R.id.ww);
		// The handler receives the timer's ticks, so the countdown logic in case 1111111 runs on
		// the main thread.
		timer = new Timing(TIMEOUT_SECONDS, handler);

		errorLayout = findViewById(R.id.online_error);
		Button goBack = findViewById(R.id.go_back);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBackOrFinish();
			}
		});
		// From API 19 the title bar is made taller by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View title = findViewById(R.id.title);
			ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
			layoutParams.height = layoutParams.height
					+ WindowUtils.getStatusBarHeight(getApplication());
			title.setLayoutParams(layoutParams);
		}

		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("clickUrl");

			if (!TextUtils.isEmpty(url)) {

				boolean isHttp = url.startsWith("http://");
				boolean isHttps = url.startsWith("https://");
				if (isHttp || isHttps) {
					this.url = url;
					loadingDialog = new IndicatorDialog(this,
							R.style.page_load_indicator);
					// Both clients are installed before loadUrl so the first page's callbacks
					// reach them.
					webView.setWebViewClient(new WC(webView));
					webView.setWebChromeClient(new WCC(
							webView));
					webView.loadUrl(url);
				} else {
					handler.sendEmptyMessage(MSG_FINISH);
				}
			} else {
				handler.sendEmptyMessage(MSG_FINISH);
			}

		} else {
			handler.sendEmptyMessage(MSG_FINISH);
		}

	}

	@Override
	protected void onResume() {
		// Hides a dialog left showing when the user comes back from another screen.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Marks the timer as stopped before the web view is destroyed, so any later tick takes the
		// not-running branch.
		timer.setRunning(false);
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * Swaps the web view for the error panel, then fills in the message for the code.
	 */
	public void showLoadError(int errorCode) {
		errorLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		showErrorInfo(errorCode);

	}


	@Override
	public void onBackPressed() {
		goBackOrFinish();
	}

	private void showErrorInfo(int errorCode) {
		final Button button = findViewById(R.id.online_error_btn_retry);
		button.setTextColor(Color.WHITE);
		final TextView textView = findViewById(R.id.info);
		// ERROR_UNKNOWN only changes the text when the network is not connected. Other codes,
		// and ERROR_UNKNOWN otherwise, leave the previous text in place.
		switch (errorCode) {
		case WebViewClient.ERROR_UNKNOWN:
			if (!NetworkBroadcastReceiver.isConnected()) {
				textView.setText("网络不可用...");
			}
			break;
		case WebViewClient.ERROR_CONNECT:
			textView.setText("请求服务异常...");
			break;
		case WebViewClient.ERROR_BAD_URL:
			textView.setText("网址错误...");
			break;
		case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			textView.setText("请求服务异常...");
			break;
		}
		// The button's colours and listener are set again on every error, replacing the earlier
		// ones.
		ToolCodeDrawaleConfig.setPressSelectorBackground(getApplicationContext(), button,
				Color.parseColor("#FF64B5F6"), Color.parseColor("#FF42A5F5"),
				R.dimen.px5);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_RELOAD);
			}
		});
	}

	final void reloadPage() {
		webView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		webView.reload();
	}

	/**
	 * Does nothing while webView is null; otherwise it steps back in history if it can, and
	 * finishes with RESULT_BACK when there is no history.
	 */
	final void goBackOrFinish() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setResult(RESULT_BACK);
				finish();
			}
		}
	}

	public class WC extends
			KDGWebviewX5KernelWebViewClient {

		public WC(WebView browser) {
			super(browser);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtil.debug("onReceivedError", "错误类型1---->"+errorCode
				+ "异常信息2---->"+description + "链接地址3---->"+failingUrl);

			// The error code travels in arg1 to the MSG_ERROR case, which passes it to
			// showLoadError.
			Message message = handler.obtainMessage(MSG_ERROR, errorCode, 0);
			handler.sendMessage(message);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// True is always returned, so the web view never loads the URL on its own. When the
			// superclass reports false, the countdown is restarted and the dialog shown; this is
			// the only place the countdown starts.
			boolean handledBySuper = super
					.shouldOverrideUrlLoading(view, url);
			if (!handledBySuper) {
				timer.setRunning(true);
				timer.start();
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
			return true;

		}

	}

	public class WCC extends
			KDGWebviewX5KernelWebChromeClient {
		@SuppressWarnings("deprecation")
		public WCC(WebView webView) {
			super(webView);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress above 1 stops the countdown while it is running.
			if (newProgress > 1) {
				if (timer != null) {
					if (timer.isRunning()) {
						timer.setRunning(false);
					}
				}
			}
			// At 40 percent the page counts as loaded enough to drop the indicator, even before it
			// finishes.
			if (newProgress >= 40) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

			}
			super.onProgressChanged(view, newProgress);
		}

	}
}
