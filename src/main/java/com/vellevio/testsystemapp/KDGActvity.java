/*
 * Hosts the app's main web UI in an X5 WebView whose base address comes from the stored Host
 * record, and routes nearly all work through one Handler. Page callbacks (WC, WCC), the JavaScript
 * bridge, the retry button and the countdown post messages to that handler, which loads urls, runs
 * scripts, switches between the WebView and the error layout, or closes the activity. Each
 * intercepted navigation starts a Timing countdown; page progress above 1 stops it, and a
 * countdown message reaching zero while it still runs becomes a connection-error page. Handler
 * messages 1 and 2 show an update dialog for a received UpdateEntity and then download the
 * package, with progress kept in notification 1010.
 */
package com.vellevio.testsystemapp;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.config.HostUpdate;
import com.vellevio.testsystemapp.dialogFragment.CsWebDialog;
import com.vellevio.testsystemapp.dialogFragment.IndicatorDialog;
import com.vellevio.testsystemapp.dialogFragment.UpdateDoalogF;
import com.vellevio.testsystemapp.service.version.update.VersionUpdate;
import com.vellevio.testsystemapp.service.version.update.VersionUpdateData;
import com.vellevio.testsystemapp.updateapp.UpdateEntity;
import com.vellevio.testsystemapp.util.CheckUtil;
import com.vellevio.testsystemapp.util.DialogUtils;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.Timing;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.util.ToolCodeDrawaleConfig;
import com.vellevio.testsystemapp.util.WindowUtils;
import com.vellevio.testsystemapp.webview.KDGWebviewX5Kernel;
import com.vellevio.testsystemapp.webview.KDGWebviewX5KernelWebChromeClient;
import com.vellevio.testsystemapp.webview.KDGWebviewX5KernelWebViewClient;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.vellevio.testsystemapp.widget.MDRecorder2;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.yixia.camera.util.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.litepal.crud.DataSupport;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class KDGActvity extends NotifiedBaseActivity {

    public static final int DEFAULT_DELAY_MS = 500;

    /**
     * Result code passed to setResult when message MSG_CLOSE finishes the activity.
     */
    private static final int RESULT_CODE_OK = 600;

    @ColorInt
    private static final int STATUS_BAR_COLOR = 0xFF42A5F5;

    /**
     * MSG_LOAD_ERROR carries the WebView error code in arg1; showError picks the message text from
     * it.
     */
    private static final int MSG_LOAD_ERROR = 100;

    /**
     * MSG_RETRY and MSG_RETRY_RELOAD are handled the same way: reload, then show the WebView
     * again.
     */
    private static final int MSG_RETRY = 200;

    private static final int MSG_RETRY_RELOAD = 300;

    private static final int MSG_CLOSE = 400;

    /**
     * Length of the Timing countdown created in onCreate; it sets how long a navigation may go
     * without progress before the error page appears.
     */
    private static final int TIMEOUT_SECONDS = 10;
    private LinearLayout errorLayout;
    KDGWebviewX5Kernel webView;
    IndicatorDialog loadingDialog;
    /**
     * Stays null when no Host record exists, because onCreate then skips all setup after the
     * toast; onDestroy checks for that.
     */
    Timing timer;
    /**
     * Last remaining-seconds value read from a countdown message's arg1.
     */
    int remainingSeconds;
    private String webUrl;
    /**
     * Assigned only by handler message 1; startDownload reads its downloadUrl, so message 2
     * depends on message 1 having been handled first.
     */
    UpdateEntity updateEntity;
    /**
     * Shared by startUpdateDownload and the download callbacks so every progress, failure and
     * completion update rebuilds the same notification 1010.
     */
    Notification.Builder notificationBuilder;
    Host host;
    /**
     * HostUpdate preferences holding the "enabled" flag and the last notice text already shown.
     */
    SharedPreferences prefs;

    /**
     * 处理更新、下载、页面加载及超时倒数等消息
     */
    Handler handler = new Handler() {
        // Dispatches on msg.what; each case touches the WebView or dialogs, so messages must be
        // handled on the thread that owns them.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Begins the package download; requires updateEntity to have been set by message
                // 1.
                case 2:
                    /*开始下载更新*/
                    startUpdateDownload();
                    break;

                // Reads the UpdateEntity stored under "UPDATEENTITY" in the message bundle and
                // shows UpdateDoalogF, handing it this handler to post its follow-up messages.
                case 1:
                    //下载安装
                    updateEntity = (UpdateEntity) msg.getData().getSerializable("UPDATEENTITY");
                    LogUtil.e("entity", updateEntity.fileName + "-*-*-*-*-*-*-*--*-*-*-*-*-*");
                    UpdateDoalogF doalogF = new UpdateDoalogF(handler, updateEntity);
                    doalogF.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
                    doalogF.show(getFragmentManager(), "010");
                    break;

                // Steps back one entry in the WebView history.
                case 7:
                    webView.goBackOrForward(-1);
                    break;

                // Reloads the base page from the Host record.
                case 1638:
                    webView.loadUrl(host.getKdgWebHost());
                    break;

                //错误信息
                case MSG_LOAD_ERROR:
                    showError(msg.arg1);
                    break;

                // reload runs first, then showWebView hides the error layout and loads the base
                // host url, so the page that ends up loaded is the home page rather than the
                // failed one.
                case MSG_RETRY:
                case MSG_RETRY_RELOAD:
                    webView.reload();
                    showWebView();
                    break;

                // Finishes with RESULT_CODE_OK (600) so the caller can tell this exit apart.
                case MSG_CLOSE:
                    setResult(RESULT_CODE_OK);
                    finish();
                    break;

                // msg.obj is script text; prefixing "javascript:" makes the WebView evaluate it in
                // the current page.
                case 6:
                    String simpleMethod = (String) msg.obj;
                    webView.loadUrl("javascript:" + simpleMethod);
                    break;

                // msg.obj is a full url to load as is.
                case 1114384:
                    String url = (String) msg.obj;
                    webView.loadUrl(url);
                    break;

                /*倒数*/
                case 1111111:
                    // arg1 is the seconds left; e.g. arg1 = 0 while the timer is still running
                    // dismisses the spinner and shows the ERROR_CONNECT page, whereas any tick
                    // after the timer was stopped only dismisses the spinner.
                    if (timer.isRunning()) {
                        remainingSeconds = msg.arg1;
                        if (remainingSeconds <= 0) {
                            loadingDialog.dismiss();
                            showError(WebViewClient.ERROR_CONNECT);
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.l_web_view_container);
        //初始化组件
        webView = findViewById(R.id.ww);
        // LitePal row with id 1 holds the server addresses; without it only a toast is shown and
        // the WebView gets no clients, no timer and no url.
        host = DataSupport.find(Host.class, 1);
        if (host == null) {
            ToastUtil.showCentered(this, "服务器更新中");
        } else {
            //检查升级
            String url = host.getKdgFeaturesHost()+"android_version_getVersion.action";
            String savePath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/kaodeguo/app/";
            String versionCode=MyApplication.getVersionCode(this)+"";

            VersionUpdateData versionUpdateData = new VersionUpdateData();
            versionUpdateData.setUrl(url);
            versionUpdateData.setSavePath(savePath);
            versionUpdateData.setVersionCode(versionCode);
            versionUpdateData.setFileName("kaodeguo.apk");
            new VersionUpdate(versionUpdateData, this);

            // On KitKat and later the root layout is padded by the status bar height and painted
            // the same color, so page content does not sit under the status bar.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                //为状态栏留出空间并设置颜色
                LinearLayout linearLayout = findViewById(R.id.kdg_webview_root);
                linearLayout.setPadding(0, WindowUtils.getStatusBarHeight(getApplication()), 0, 0);
                linearLayout.setBackgroundColor(Color.parseColor("#FF18b4ed"));
                WindowUtils.setStatusBarColor(this, Color.parseColor("#FF18b4ed"));
            }
            // Runs on every API level and after the KitKat block, so STATUS_BAR_COLOR is the
            // status bar color that remains.
            WindowUtils.setStatusBarColor(this, STATUS_BAR_COLOR);

            //用来判定网络故障倒数
            timer = new Timing(TIMEOUT_SECONDS, handler);
            errorLayout = findViewById(R.id.online_error);
            //网络访问提示框
            loadingDialog = new IndicatorDialog(this, R.style.page_load_indicator);
            //每个线网类对象,都知道它加载的网页中的任何事件
            webView.setWebViewClient(new WC(webView));
            //每个线网类对象,都可以处理JavaScript的对话框、网站图标、网站标题等
            webView.setWebChromeClient(new WCC(webView));
            //将java对象绑定到了webview中的JavaScript环境。然后可以调用JavaScript来访问本地java代码
            webView.addJavascriptInterface(new JsTojava(this, handler), "webviewOnBlack");
            // Base url for the page; the empty case below asks the user for a url instead.
            webUrl = host.getKdgWebHost();

            // An empty or missing base url opens CsWebDialog, and whatever url the user enters is
            // loaded directly.
            if (getIntent() != null) {
                if (webUrl == null || webUrl.equals("")) {
                    final CsWebDialog csWebDialog = new CsWebDialog(this, R.style.page_load_indicator);
                    csWebDialog.setUrlListener(new CsWebDialog.UrlListener() {
                        @Override
                        public void onUrlEntered(String url) {
                            webView.loadUrl(url);
                        }
                    });
                    csWebDialog.show();
                } else {
                    // 登录页跳转来的注册、找回密码、管理员页面
                    for (String page : new String[]{"register", "forget", "admin"}) {
                        // Only the first of register, forget, admin present as an extra is used;
                        // its string value is appended to the base, e.g. base "H/" with register =
                        // "r.action" loads "H/r.action".
                        if (getIntent().hasExtra(page)) {
                            webUrl = webUrl + getIntent().getStringExtra(page);
                            break;
                        }
                    }
                    webView.loadUrl(webUrl);
                }
            }
            //延迟执行页面脚本
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A background thread is used only to post message 6 with a 10 s delay; when
                    // StringUtils.b(JsTojava.methods) is false, the stored methods text is run as
                    // JavaScript in the page at that time.
                    if (!StringUtils.b(JsTojava.methods)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 6;
                        msg.obj = JsTojava.methods;
                        handler.sendMessageDelayed(msg, 10000);
                    }
                }
            }).start();
            //检查Host是否更新
            HostUpdate hostUpdate = DataSupport.find(HostUpdate.class, 1);
            // No HostUpdate row means no notice and no preference change.
            if (hostUpdate != null) {
                prefs = getHostUpdatePrefs();
                // When the record is enabled the flag is written as true, so the check below
                // always passes and the notice depends only on its text.
                if (hostUpdate.isEnabled()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("enabled", true);
                    editor.commit();

                    if (prefs.getBoolean("enabled", false)) {
                        // The notice shows only when its text differs from the text saved last
                        // time, then that text is stored, so each distinct notice appears once.
                        if (!hostUpdate.getContext().equals(prefs.getString("context", ""))) {
                            showUpdateDialog(hostUpdate.getContext());
                            SharedPreferences.Editor editor2 = prefs.edit();
                            editor2.putString("context", hostUpdate.getContext());
                            editor2.commit();
                        }
                    }
                } else {
                    // A disabled record clears the stored flag.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("enabled", false);
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Closes a spinner left open by a page load that began before the activity was paused.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss(); // 使弹出框消失。
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further timeout messages turn into an error page after the
        // activity is gone.
        if (timer != null) {
            timer.setRunning(false);
        }
        webView.destroy();
        super.onDestroy();
    }


    /**
     * 展示网络故障页面
     *
     * @param errorCode
     */
    public void showError(int errorCode) {
        // Replaces the WebView with the error layout; the WebView is not reloaded here.
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        setupErrorView(errorCode);
    }

    /**
     * Looks up the retry button and info text each time and fills in text for five known error
     * codes; any other code keeps whatever text is already there.
     */
    private void setupErrorView(int errorCode) {
        Button retry = findViewById(R.id.online_error_btn_retry);
        retry.setTextColor(Color.WHITE);
        TextView tv = findViewById(R.id.info);
        switch (errorCode) {
            case WebViewClient.ERROR_TIMEOUT:
                tv.setText("链接服务超时请刷新重试...");
                break;

            case WebViewClient.ERROR_CONNECT:
                tv.setText("无法链接到服务器...");
                break;

            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                tv.setText("无法链接到服务器...");
                break;

            case WebViewClient.ERROR_HOST_LOOKUP: // 找不到服务器
                tv.setText("网络地址无法访问...");
                break;

            case WebViewClient.ERROR_BAD_URL:
                tv.setText("网址错误...");
                break;

            default:
                break;
        }
        ToolCodeDrawaleConfig.setPressSelectorBackground(getApplicationContext(), retry, Color.parseColor("#FF64B5F6"), Color.parseColor("#FF42A5F5"), R.dimen.px5);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry posts MSG_RETRY rather than reloading directly, so it goes through the
                // same handler path as other reloads.
                handler.sendEmptyMessage(MSG_RETRY);
            }
        });
    }

    final void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // Always loads the base host url, not the page that failed.
        webView.loadUrl(host.getKdgWebHost());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back leaves the activity instead of going back when the current url ends with
                // login.action, toLogin.action or toMain.action, so the user cannot step back past
                // the login or main page.
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                if (mWebBackForwardList != null) {
                    LogUtil.debug("WebBackForwardList", "历史记录大小" + mWebBackForwardList.getSize());
                    LogUtil.debug("WebBackForwardList", "当前位置" + mWebBackForwardList.getCurrentIndex());
                    if (mWebBackForwardList.getCurrentItem() != null) {
                        LogUtil.debug("WebBackForwardList", "当前url" + mWebBackForwardList.getCurrentItem().getUrl());
                        String currenUrl = mWebBackForwardList.getCurrentItem().getUrl();
                        if (currenUrl.endsWith("login.action") || currenUrl.endsWith("toLogin.action") || currenUrl.endsWith("toMain.action")) {
                            return super.onKeyDown(keyCode, event);
                        }
                    }
                }
                // Otherwise back walks the WebView history, and only an empty history passes the
                // key to the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys adjust the music stream with the system UI and a click sound, and
                // are consumed.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recording, video choice or result code 1 from a started activity reload the current page
        // so it reflects the new content.
        if (resultCode == MDRecorder2.RESULT_RECORDED || resultCode == VideoListActivityFinal.RESULT_CODE_CHOSEN || resultCode == 1) {
            webView.reload();
        }
        // Result code 201 calls the page's returnNum() function.
        if (resultCode == 201) {
            webView.loadUrl("javascript:returnNum()");
        }
    }

    /**
     * Posts notification 1010 at 0 of 100 before starting the request, so progress updates later
     * modify an existing notification.
     */
    public void startUpdateDownload() {

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), 8);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(createPendingIntent(0)) // 点击后的意图
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_logo_shadow)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent); // 点击后的意图

        notificationBuilder.setProgress(100, 0, false);
        notificationManager.notify(1010, notificationBuilder.build());
        startDownload();
    }

    //开始下载
    private void startDownload() {
        String url = CheckUtil.withHttpScheme(updateEntity.downloadUrl);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaodeguo/apk";
        String fileName = "KaoDeGuo.apk";
        OkHttpUtils//
                .get()//
                .url(url)//
                .build()//
                .execute(new FileCallBack(filePath, fileName) {
                    @Override
                    public void onBefore(Request request, int id) {
                        LogUtil.info("downloadFile_onBefore", Environment.getExternalStorageDirectory().getAbsolutePath());
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        notificationBuilder.setContentTitle("下载中");
                        notificationBuilder.setProgress(100, (int) (progress * 100), false);
                        // Only whole-percent values divisible by 20 are posted, e.g. progress 0.40
                        // gives 40 and updates the notification while 0.41 gives 41 and does not.
                        if (((int) (progress * 100)) % 20 == 0) {
                            notificationManager.notify(1010, notificationBuilder.build());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure keeps the progress bar and adds the "download failed" text to
                        // the same notification.
                        if (e != null) {
                            LogUtil.e("onError", e.getMessage());
                            notificationBuilder.setContentText("下载失败");
                            notificationManager.notify(1010, notificationBuilder.build());
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        saveAndInstall(response, id);
                    }

                    // Marks the notification as finished and replaces its tap action with an
                    // ACTION_VIEW intent on the saved file typed as an Android package, so tapping
                    // it starts the install.
                    public void saveAndInstall(File file, int id) {
                        notificationBuilder.setContentTitle("点击安装");
                        notificationBuilder.setContentText("下载完成");
                        notificationManager.notify(1010, notificationBuilder.build());
                        //android 通知意图
                        Intent actIntent = new Intent();
                        actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        actIntent.setAction(Intent.ACTION_VIEW);
                        actIntent.setDataAndType(Uri.fromFile(new File(file.getAbsolutePath())), "application/vnd.android.package-archive");
                        PendingIntent installIntent = PendingIntent.getActivity(KDGActvity.this, 0, actIntent, 0);
                        notificationBuilder.setContentIntent(installIntent);
                        notificationManager.notify(1010, notificationBuilder.build());
                    }
                });
    }

    /**
     * Shows the server notice; pressing the button writes "enabled" = false.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext())
                .setIcon(R.drawable.ic_logo_shadow)
                .setTitle("考得过提示：")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs = getHostUpdatePrefs();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("enabled", false);
                        editor.commit();
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        //修改字体大小
        View layout = alertDialog.getWindow().getDecorView();
        // The dialog is shown before text sizes are set, because its views exist only after show;
        // every text view under the decor view is then given the px28 size.
        alertDialog.show();
        DialogUtils.setTextSizeRecursive(layout, webView.getContext().getResources().getDimensionPixelSize(R.dimen.px28));
    }

    /**
     * Single place for the "HostUpdate" preferences name used by onCreate and the notice dialog.
     */
    final SharedPreferences getHostUpdatePrefs() {
        return getSharedPreferences("HostUpdate", MODE_PRIVATE);
    }

    // 页面加载回调：显示加载框并上报加载错误
    public class WC extends KDGWebviewX5KernelWebViewClient {

        public WC(WebView view) {
            super(view);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.debug("onReceivedError", "错误类型1---->" + errorCode + "异常信息2----" + ">" + description + "链接地址3---->" + failingUrl);
            // Passes the error code to the handler as arg1 so the error page is shown from the
            // handler's thread.
            Message msg = handler.obtainMessage(MSG_LOAD_ERROR, errorCode, 0);
            handler.sendMessage(msg);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the spinner when a page starts; WCC hides it once progress reaches 40.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show(); // 初始化显示菊花
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the superclass does not handle the url, the timeout countdown starts and the
            // spinner shows; every url is reported as handled.
            if (!super.shouldOverrideUrlLoading(view, url)) {
                timer.setRunning(true);
                timer.start(); // 进行超时检查的倒数
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show(); // 初始化显示菊花
                }
            }
            return true;
        }
    }

    // 加载进度回调：停止超时倒数并关闭加载框
    public class WCC extends KDGWebviewX5KernelWebChromeClient {

        public WCC(WebView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress above 1 counts as a live connection and stops the countdown, so a
            // timeout message only follows a navigation that made no progress.
            if (newProgress > 1) {
                if (timer != null && timer.isRunning()) {
                    timer.setRunning(false);
                }
            }
            // At 40 percent the page is treated as visible enough to drop the spinner.
            if (newProgress >= 40) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss(); // 使弹出框消失。
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
