/*
 * Bridge object whose @JavascriptInterface methods let web page script open links, read location,
 * step screen brightness, open photo, choose and share screens, check installed apps, and start
 * WeChat payment. Results for the page go back through the Handler: a Message with what 6 carries
 * JavaScript call text such as "androidCallJsPay('1')". Brightness changes edit one shared
 * WindowManager.LayoutParams and apply it in AsyncTask.onPostExecute, which runs on the UI thread.
 * Payment data lives in LitePal rows with id 1 of Config, Commodity and Host. payChooseDialog must
 * run before payChooseDialogDismiss or paySelected, because they use the pDialog it creates.
 */
package com.vellevio.testsystemapp.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.vellevio.testsystemapp.KDGActvity;
import com.vellevio.testsystemapp.LoadPActivity;
import com.vellevio.testsystemapp.MyApplication;
import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.bean.GDMAPLocation;
import com.vellevio.testsystemapp.config.Commodity;
import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.dialogFragment.DialogChoose;
import com.vellevio.testsystemapp.dialogFragment.PayChooseDialog;
import com.vellevio.testsystemapp.dialogFragment.PayComplete;
import com.vellevio.testsystemapp.service.GDMAP;
import com.vellevio.testsystemapp.updateapp.CheckVersion;
import com.vellevio.testsystemapp.util.CheckUtil;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.util.WXutil;
import com.vellevio.testsystemapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.litepal.crud.DataSupport;

public class JsTojava implements PayChooseDialog.OnPaySelectedListener, WXPayEntryActivity.WXPayFulfillListen{
	private Activity mainActivity;
	private Handler handler;
	/**
	 * Static, so it outlives this instance; startPhoto and startChoose set it to SOURCE followed
	 * by the page's identification.
	 */
	public static String identifying = "";

	PayChooseDialog pDialog;
	public static String latitudeAndLongitude;
	private static final String SOURCE = "kdgForAndroid";

	public JsTojava(Activity mainActivity, Handler handler) {
		this.mainActivity = mainActivity;
		this.handler = handler;
		// The brightness field initializers run before this body, so the values read here replace
		// them. mOriginalBrightness keeps the starting value for resetBright.
		windowAttributes = this.mainActivity.getWindow().getAttributes();
		window = this.mainActivity.getWindow();
		mBrightness = this.mainActivity.getWindow().getAttributes().screenBrightness;
		mOriginalBrightness = mBrightness;
	}
	
	/**
	 * 调用系统浏览器打开外部链接地址
	 * @param url
	 */
	@JavascriptInterface
	public void clickOnAndroid(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Only http and https links reach the system browser; any other scheme is silently
		// ignored.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			mainActivity.startActivity(intent);
		}
	}

	/**
	 * 通过JS获取经纬度
	 */
	@JavascriptInterface
	public String getLatitudeAndLongitude() {
		GDMAP gdMap = GDMAP.getInstance();
		gdMap.init(mainActivity);
		
		// The listener saves each location fix as JSON into the static field, and the method
		// returns whatever that field holds when it runs.
		gdMap.setPositioningInfoListener(new GDMAP.GDMAPPositioningInfoListener() {
			@Override
			public void onPositioningInfo(GDMAPLocation location) {
				Gson gson = new Gson();
				latitudeAndLongitude = gson.toJson(location);
			}
		});
			
		gdMap.startLocation();
					
		return latitudeAndLongitude;
	}
	/**
	 * 返回APP的版本号
	 * @return 
	 */
	@JavascriptInterface
	public int getVersionName(){
		return MyApplication.getVersionCode(mainActivity);
	}
	
	//屏幕亮度
	private float mOriginalBrightness = 0.0f;
	private float mBrightness = -1f;
	WindowManager.LayoutParams windowAttributes;
	Window window;
	
	@JavascriptInterface
	public float getBright(){
		return mBrightness;
	}
	
	
	@JavascriptInterface
	public void resetBright() {
		// Puts back the brightness captured in the constructor. doInBackground does nothing; it
		// exists so onPostExecute can apply the attributes on the UI thread.
		windowAttributes.screenBrightness = mOriginalBrightness ;
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return "NO";
			}

			@Override
			protected void onPostExecute(String result) {
				window.setAttributes(windowAttributes);
			}
		}.execute();			
	}

	@JavascriptInterface
	public void setBrightUp() {
		// Reads the brightness the window currently has. A negative value such as -1 (system
		// default) is treated as 0, so the first step up gives 0.2.
		mBrightness = window.getAttributes().screenBrightness;
		if (mBrightness <= 0.00f) {
			mBrightness = 0.00f;
		} 
		float newBrightness=mBrightness+0.20f;
		// Clamped to the 0..1 range; for example, 0.9 + 0.2 = 1.1 is stored as 1.0.
		if(newBrightness > 1.00f){
			newBrightness=1.00f;
		}
		windowAttributes.screenBrightness = newBrightness;			
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return "NO";
			}

			@Override
			protected void onPostExecute(String result) {
				window.setAttributes(windowAttributes);
			}
		}.execute();	
	}
	
	@JavascriptInterface
	public void setBrightDown() {
		mBrightness = window.getAttributes().screenBrightness;
		if (mBrightness <= 0.00f) {
			mBrightness = 0.00f;
		} 
		float newBrightness=mBrightness-0.20f;
		// The floor is 0.10, not 0, so the screen never goes fully dark; for example, 0.25 - 0.2 =
		// 0.05 becomes 0.10.
		if(newBrightness < 0.10f){
			newBrightness=0.10f;
		}
		windowAttributes.screenBrightness = newBrightness;			
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return "NO";
			}

			@Override
			protected void onPostExecute(String result) {
				window.setAttributes(windowAttributes);
			}
		}.execute();	
	}
	
	/**
	 * 检查版本更新
	 */
	@JavascriptInterface
	public void newCheckVersion() {
		CheckVersion.checkUpdate(mainActivity, handler);
	}
	
	public static String methods = "";

    @JavascriptInterface
	public void startPhoto(String identification){
    	Intent intent = new Intent(mainActivity, LoadPActivity.class);
    	identifying = SOURCE+identification;
		// Request code 200 identifies this launch when the activity's result comes back.
		mainActivity.startActivityForResult(intent, 200);
	}

	@JavascriptInterface
	public void startChoose(String identification){
		// The cast requires the hosting activity to be a KDGActvity; any other activity throws
		// ClassCastException here.
		DialogChoose dc = new DialogChoose((KDGActvity)mainActivity, R.style.common_dialog_style);
		identifying = SOURCE+identification;
		dc.show();
	}
	
	/**
	 * 启动APP程序分享功能
	 * @param msg
	 */
	@JavascriptInterface
	public void shareWidget(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}

		Share share = new Share(mainActivity, handler);
		// The share menu is anchored to the web view's root layout; an empty message returns
		// before any menu is built.
		View view = mainActivity.findViewById(R.id.kdg_webview_root);
		share.showShareMenu(view, msg);
	}
	
	@JavascriptInterface
	public void androidBaseJudge(){
		LogUtil.d("androidBaseJudge", "androidBaseJudge");
	}	
	
	/**告知Android即将调用JS
	 * 
	 */
	@JavascriptInterface
	public void informAndroidCallJs(String method){
		
		// When the static methods string contains "dataParameter", it replaces the argument.
		// methods is cleared after sending, so this override happens once.
		if (methods.contains("dataParameter")){
			method = methods;
		}
		Message msg = Message.obtain();
		msg.obj = method;
		msg.what = 6;
		handler.sendMessage(msg);
		methods="";
	}
	
	/**判断第三方应用是否已安装
	 * 
	 */
	@JavascriptInterface
	public int judgeApp(String packageName,String qqUin){
		
		/**
		 * 1---安装
		 * 2---QQ并打开聊天界面
		 * 0---未安装
		 */
		int result = 0;
		
		if (CheckUtil.isAppInstalled(mainActivity, packageName)){
			result  = 1;
			
			// The QQ chat screen opens only when the app is installed, the uin is non-empty and
			// the package is exactly com.tencent.mobileqq.
			if (qqUin !=null&&!qqUin.equals("")) {
				if (packageName.equals("com.tencent.mobileqq")) {
					String url="mqqwpa://im/chat?chat_type=wpa&uin="+qqUin;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mainActivity.startActivity(intent);
					result  = 2;
				}
			}
		}
		return result;
	}
	
	/**
	 * 显示支付选择对话框
	 * @return
	 */
	@JavascriptInterface
	public boolean payChooseDialog(){
		pDialog = new PayChooseDialog(mainActivity, R.style.page_load_indicator);
		pDialog.setOnPaySelectedListener(this);
		pDialog.show();
		return true;
	}
	
	/**
	 * 关闭选择支付
	 */
	@JavascriptInterface
	public void payChooseDialogDismiss(){
		// pDialog is set only by payChooseDialog, so that method must have been called first.
		pDialog.dismiss();
	}
	
	//取消和确定的回调
	@Override
	public void paySelected(int type) {
		Message msg = Message.obtain();
		// Type 1 leaves the dialog open and reports '1'; every other type closes it and reports
		// '0'.
		if (1 == type) {
			msg.obj="androidCallJsPay('1')";	
			LogUtil.d("choose", "------>ok");
		}else{
			pDialog.dismiss();
			msg.obj="androidCallJsPay('0')";	
		}
		msg.what=6;
		handler.sendMessage(msg);
	}
	
	/**
	 * 微信支付
	 * @param paySelect 商品编号
	 * @param code 支付参数
	 * @param uid 用户uid
	 */
	@JavascriptInterface
	public void WXPay(String paySelect , String code , String uid) {
			
		//设置微信回调的监听
		WXPayEntryActivity.setWXPayFulfillListen(this);
		
		//校验商品参数
		if (CheckUtil.isNumeric(paySelect)){		
			
			//注册微信
			IWXAPI api = WXAPIFactory.createWXAPI(mainActivity, null);
			api.registerApp("YOUR_WX_APP_ID");
			
			WXutil util = WXutil.getInstance();
			
			// The uid is set on the loaded Config object only and is not saved here. The commodity
			// number is written into Commodity row 1.
			Config config = DataSupport.find(Config.class, 1);
			config.setUid(uid);
			ContentValues value = new ContentValues();
			value.put("commodity", paySelect);
			DataSupport.update(Commodity.class, value, 1);
			//判断Config里的uid是否存在，
			if (config.getUid() != null) {
				Commodity commodity = DataSupport.find(Commodity.class, 1);
				// paySelect already passed isNumeric, so parseInt gets a numeric string; the pageM
				// passed on comes from the earlier transmission call.
				util.pay(api, Integer.parseInt(paySelect), config.getUid(), code,
						commodity.getPageM() , handler, mainActivity);
			}
		}
	}
	
	/**
	 * 保存用户uid
	 * @param uid
	 */
	@JavascriptInterface
	public void mark(String uid) {
		Config config = DataSupport.find(Config.class, 1);
		config.setUid(uid);
		// Saves into the row matching "id = 1", so only one uid is ever stored.
		config.saveOrUpdate("id = 1");
	} 

	@JavascriptInterface
	public void transmission(String pageM) {
		LogUtil.d("transmission", pageM);
		Commodity commodity = DataSupport.find(Commodity.class, 1);
		// If Commodity row 1 does not exist yet, init creates it first, so the update that follows
		// has a row to change.
		if (commodity == null) {
			init();
			ContentValues value = new ContentValues();
			value.put("pageM", pageM);
			DataSupport.update(Commodity.class, value, 1);
		} else {
			ContentValues value = new ContentValues();
			value.put("pageM", pageM);
			DataSupport.update(Commodity.class, value, 1);
		}
	}

	/**
	 * Saves a Commodity with commodity 0 and empty name and pageM as the default row.
	 */
	private void init() {
		Commodity commodity = new Commodity();
		commodity.setCommodity(0);
		commodity.setName("");
		commodity.setPageM("");
		commodity.save();
	}

	//微信支付完成后的回调
	@Override
	public void fulfillInform() {
		new PayComplete(mainActivity, R.layout.layout_page_load_indicator, handler).show();
	}
	
	@JavascriptInterface
	public void refreshMainPage(String url){
		// The url argument is only shown as a toast. The handler gets message 1114384 with the web
		// host from Host row 1, and only when that host is non-empty.
		Host host = DataSupport.find(Host.class, 1);
		ToastUtil.showLong(mainActivity, url);
		String mainUrl = host.getKdgWebHost();
		if(!TextUtils.isEmpty(mainUrl)){
			Message msg = handler.obtainMessage(1114384, mainUrl);
			handler.sendMessage(msg);
		}		
	}
	
}
