/*
 * Shows a full-screen splash image with a countdown on the skip button and then opens KDGActvity.
 * On create it reads the Config and Host records (row id 1) through LitePal and refreshes host and
 * update info from the server in the background. On first run it also creates a home-screen
 * shortcut and stores a default Config. The image is a previously downloaded picture whose path is
 * kept in Config, or a bundled drawable. When a network and a stored Host exist, it asks the
 * server for a new guide picture, downloads it and records its path for later launches. Background
 * timer threads post ticks to a Handler on the UI thread, which updates the button.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.config.Host;
import com.vellevio.testsystemapp.config.HostUpdate;
import com.vellevio.testsystemapp.util.ConstantUtil;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.NetworkCheck;
import com.vellevio.testsystemapp.util.ShortCut;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.litepal.crud.DataSupport;

/**
 * 启动界面
 *
 */
public class SplashScreens extends Activity {
    public static int requestCode = 1234;
    private Host host;
    Config config;// 系统配置参数
    int skipCountdown = 6;// 倒计时 秒数
    Button skipButton;
    ImageView splashImage;
    /**
     * Created in startCountdown on the UI thread, so ticks sent from timer threads are handled
     * there and may update views.
     */
    Handler handler;
    /**
     * Shared by every timer thread; each thread overwrites it with a freshly obtained message
     * before sending.
     */
    Message message;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 全屏显示 */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screens);

        context = this;

        /* 初始化表示层 */
        initViews();

        // The countdown starts before config is read, but its first tick cannot be handled until
        // onCreate returns, because the Handler runs on this same thread; config is already set by
        // then.
        startCountdown();

        config = DataSupport.find(Config.class, 1l);
        host = DataSupport.find(Host.class, 1l);
        // With no stored Host the built-in server base is used; both fetch methods append their
        // paths to it, so any base must end with a slash.
        if (host == null) {

            fetchHost("http://api.server.example:8091/app/");

            fetchUpdateContext("http://api.server.example:8091/app/");

        } else {
            fetchHost(host.getVarietyHost());
            fetchUpdateContext(host.getVarietyHost());
        }

        if (config == null) {
            // 第一次运行，生成快捷方式
            ShortCut.addShortcut(this,R.drawable.ic_logo_shadow,R.string.app_name);
            // First run: default root path and base URL are stored as row 1, then reloaded so
            // config is the persisted record.
            config = new Config();
            config.setRootPath(ConstantUtil.KAODEGUO_DIR);
            config.setKaoDeGuoUrl(ConstantUtil.BASE_URL);
            config.saveOrUpdate("id=1");
            config = DataSupport.find(Config.class, 1l);
        }
        loadSplashImage(config.getPicturePath());
        // 请求节日引导图片
        if (NetworkCheck.isNetworkAvailable(this) && (host != null)) {
            // host is the value read at start, so on a first run the Host being fetched above is
            // not used and no guide picture is requested during this launch.
            requestGuidePicture(host.getKdgFeaturesHost() + "android_ggtu_getGuidePicture.action");
        }
    }

    private void startCountdown() {
        handler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.arg1 == 2) {
                    openMainActivity();
                } else {
                    // Each tick subtracts arg1 (always 1 from startTimer(1)): 6, 5, and so on down
                    // to 0 after six ticks of about one second, which opens the main screen;
                    // otherwise another one-second timer is started.
                    skipCountdown = skipCountdown - msg.arg1;
                    skipButton.setText("跳过" + skipCountdown);
                    if (skipCountdown == 0) {
                        openMainActivity();
                    } else {
                        startTimer(1);
                    }
                }
            }

        };
        startTimer(1);
    }

    final void openMainActivity() {
        // Navigation happens only while config is loaded; finishing the splash keeps it out of the
        // back stack.
        if (config != null){
            Intent intent = new Intent(SplashScreens.this,
                    KDGActvity.class);
            startActivity(intent);
            SplashScreens.this.finish();
        }

    }

    /**
     * @param num 1 表示一秒后发送倒计时消息，其他值不发送消息
     */
    private void startTimer(final int num) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // obtainMessage binds the message to handler, so sendMessage delivers it to
                // handleMessage on the UI thread.
                message = handler.obtainMessage();
                if (num == 1) {
                    message.arg1 = 1;
                } else {
                    message.arg1 = 2;
                }
                try {
                    // The sleep gives each tick its one-second delay; an interruption is only
                    // logged, and the message is then sent early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (num == 1) {
                    handler.sendMessage(message);
                }
            }
        }).start();

    }

    private void initViews() {

        splashImage = findViewById(R.id.splashScreens_Img);
        skipButton = findViewById(R.id.tiaoguo_but);
        // 95 of 255 leaves the button background mostly transparent.
        skipButton.getBackground().setAlpha(95);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTimer(2);
            }
        });

    }

    /**
     * 载入图片, 根据节日以及本地图片判断是否加载节日图片
     *
     */
    private void loadSplashImage(String picturepath) {
        /*
         * 判断是否是节日图片即判断PicturePath是否为空,为空则加载默认引导图片, 不为空则判断文件是否存在, 不存在则加载默认引导图片, 存在则加载该图片
         */
        if (TextUtils.isEmpty(picturepath)) {
            splashImage.setBackgroundResource(R.drawable.start);
        } else {
            File file = new File(picturepath);
            // Only a regular file is decoded; a missing path or a directory falls back to the
            // bundled start drawable, as does an empty path or a failed decode.
            if (!file.isDirectory() && file.isFile()) {
                // 从存放的路径中读取图片
                Bitmap bitmap = BitmapFactory.decodeFile(picturepath);
                // 防止图片丢失出现空指针的情况
                if (bitmap != null) {
                    // 将图片缩放到与屏幕同样大小，以免图片拉伸和压缩变形
                     bitmap = scaleToScreen(bitmap);
                    splashImage.setImageBitmap(bitmap);
                    // The click handler is attached only when a downloaded picture is shown; it
                    // reads config at click time, so a click URL updated later in this session is
                    // used.
                    splashImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (config.getClickUrl() != null) {
                                String url = config.getClickUrl();

                                JsTojava.methods = "dataParameter('3','"+escapeJsString(url)+"')";/*上报数据*/
                                // Only http and https addresses are handed to an external viewer
                                // via ACTION_VIEW.
                                if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(url));
                                context.startActivity(intent);

                            }
                        }
                    });
                } else {
                    // 从存放的路径中读取图片失败时加载默认引导图片
                    splashImage.setBackgroundResource(R.drawable.start);
                }
            } else {
                splashImage.setBackgroundResource(R.drawable.start);
            }
        }

    }

    /**
     * Builds a copy of value in which backslash, both quote kinds, CR and LF get backslash
     * escapes; all other characters pass through unchanged except those caught below.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 根据屏幕大小进行图片的缩放
     * @param bitmap 要缩放的图片
     * @return 缩放后的图片
     */
    private Bitmap scaleToScreen(Bitmap bitmap){
        // 获取分辨率（分辨率会根据手机的不同而不同）
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The bitmap is scaled to one pixel more than the display in each direction, e.g. a
        // 1080x1920 screen gives 1081x1921, with filtering on.
        return Bitmap.createScaledBitmap(bitmap, displayMetrics.widthPixels + 1, displayMetrics.heightPixels + 1, true);
    }

    /**
     * 请求引导页图片
     *
     * @param url
     */
    private void requestGuidePicture(String url) {
        fetchGuidePictureInfo(url);
    }

    private void fetchGuidePictureInfo(String url) {
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    applyConfigResponse(response, id);
                } catch (JSONException e) {
                    LogUtil.logException("guideerror", e);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("onError", "onError :" + e.getMessage());
            }

            public void applyConfigResponse(String data, int id) {
                // Reloads config if it is unset, so the update below always has the stored row to
                // write into.
                if (config == null) {
                    config = DataSupport.find(Config.class, 1l);
                }
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = JSONObject.parseObject(data);
                    if (json != null) {
                        // getBooleanValue yields false when the key is absent; a missing click URL
                        // is stored as an empty string, which disables the click handler's viewer.
                        boolean festival = json.getBooleanValue("festival");
                        config.setFestival(festival);
                        String clickUrl = json.getString("clickUrl");
                        if (TextUtils.isEmpty(clickUrl)) {
                            config.setClickUrl("");
                        } else {
                            config.setClickUrl(clickUrl);
                        }
                        String pictureUrl = json.getString("url");
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            config.setUrl(pictureUrl);
                            String fileName = pictureUrl.substring(pictureUrl.lastIndexOf("/") + 1);
                            String destFileDir = config.getRootPath() + "picture/";
                            // The new picture URL is saved before downloading; picturePath changes
                            // only after a successful download, so a failed download keeps the
                            // previous picture.
                            config.saveOrUpdate("id = 1");
                            // A URL ending in a slash gives an empty name, and . or .. would name
                            // a directory; each of these skips the download.
                            if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
                                downloadFile(pictureUrl, fileName, destFileDir);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * @param url 下载路径
     * @param fileName 文件名
     * @param destFileDir 目标文件存储的文件夹路径
     */
    final void downloadFile(String url, String fileName, String destFileDir) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(destFileDir, fileName) {

                    @Override
                    public void onBefore(Request request, int id) {
                        // 每次下载之前会进入此方法
                    }

                    @Override
                    public File parseNetworkResponse(Response response, int id)
                            throws Exception {
                        // The base callback writes the response body to destFileDir/fileName and
                        // returns that file; its path is then logged.
                        File file = super.parseNetworkResponse(response, id);
                        LogUtil.e("filePathName",file.getAbsolutePath());
                        return file;
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError", "onError :" + e.getMessage());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        showDownloadedPicture(response,id);
                    }

                    // Stores the downloaded file's path as picturePath in row 1, so the next
                    // launch loads it in loadSplashImage, and shows it at once if it decodes.
                    public void showDownloadedPicture(File file,int id) {
                        if (config == null) {
                            config = DataSupport.find(Config.class, 1l);
                        }
                        /*下载图片保存到本地，设置图片地址*/
                        config.setPicturePath(file.getAbsolutePath());
                        config.saveOrUpdate("id=1");
                         // 从存放的路径中读取图片
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        // 防止图片丢失出现空指针的情况
                        if (bitmap != null) {
                            // 将图片缩放到与屏幕同样大小，以免图片拉伸和压缩变形
                            bitmap = scaleToScreen(bitmap);
                            splashImage.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * 获取host信息
     */
    private void fetchHost(String ip) {
        String url = ip + "host/getHost.action";
        // Connect and read timeouts are 20000 ms, i.e. 20 seconds each.
        OkHttpUtils.get().url(url).build().connTimeOut(20000).readTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        saveHostResponse(response, id);
                    }

                    // 保存返回的Host信息
                    public void saveHostResponse(String data, int id) {
                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            try {
                                Host host = gson.fromJson(data, Host.class);
                                // The parsed Host replaces row 1; onCreate reads it on the next
                                // launch, as host and as the base for these requests.
                                host.saveOrUpdate("id=1");
                                host = DataSupport.find(Host.class, 1);
                            } catch (JsonSyntaxException e) {
                                LogUtil.logException("hosterror", e);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("hosterror", e.toString());
                    }

                });
    }

    private void fetchUpdateContext(String ip) {
        String url = ip + "host/getupdateContext.action";
        OkHttpUtils.get().url(url).build().connTimeOut(20000).readTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        saveHostUpdateResponse(response, id);
                    }

                    // 保存返回的更新信息
                    public void saveHostUpdateResponse(String data, int id) {
                        if (!TextUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            try {
                                HostUpdate hostUpdate = gson.fromJson(data, HostUpdate.class);
                                // Like the Host response, the update info is written as row 1,
                                // replacing any earlier record; malformed JSON is only logged.
                                hostUpdate.saveOrUpdate("id=1");
                            } catch (JsonSyntaxException e) {
                                LogUtil.logException("hostUpdateerror", e);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("hostUpdateerror", e.toString());
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Consumes every key event, including Back, so keys cannot leave the splash screen during the
     * countdown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽所有按键事件
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
