/*
 * Hosts a WebView that loads a fixed start page. When the page asks for full-screen video, it
 * swaps the WebView for the video view inside a gesture layer. onCreate wires the views and the
 * touch listener, then configures and loads the WebView. KDGWebChromeClient moves the video view
 * in and out of gesturesLayout, forces landscape or portrait, and builds the volume and brightness
 * panels. Swipes on that layer reach MyGestureListener, which changes music volume from the right
 * part of the screen and window brightness from the left. gestureMode, isTouching, savedBrightness
 * and rootWidth/rootHeight carry state between the touch listener, the chrome client and the
 * gesture callbacks.
 */
package com.vellevio.testsystemapp.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.util.DensityUtil;
import com.vellevio.testsystemapp.util.LogUtil;

public class KDGwebview extends Activity {

    private WebView webView;

    /**
     * Holds the full-screen video view and the two overlay panels. Its touch listener feeds every
     * event to gestureDetector.
     */
    private FrameLayout gesturesLayout;

    FrameLayout rootLayout;
    /**
     * Filled by the one-shot layout listener set in onShowCustomView. They stay 0 until that first
     * layout pass after entering full screen, and onScroll compares against rootWidth fractions
     * and divides by rootHeight.
     */
    int rootWidth;
    int rootHeight;

    /**
     * Received in onShowCustomView and invoked in onHideCustomView to tell the WebView its
     * full-screen view has been dismissed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a full-screen video view is shown. onKeyDown and both custom-view
     * callbacks branch on it.
     */
    private View customView;

    private RelativeLayout videoFrame;

    private RelativeLayout rootOverlay;
    private RelativeLayout secondaryOverlay;
    private ImageView overlayIconA;
    private ImageView overlayIconB;
    private TextView overlayTextA;
    private TextView overlayTextB;

    /**
     * Records the last orientation reported to onConfigurationChanged. Orientations other than
     * landscape or portrait leave it unchanged.
     */
    private Boolean isPortrait = true;

    /**
     * Set by onDown and cleared at the end of every onScroll, so only the first scroll event of a
     * gesture chooses the mode.
     */
    private boolean isTouching = false;
    /**
     * Ids are assigned at runtime so the RelativeLayout BELOW rules can place each text under its
     * icon.
     */
    private static final int VOLUME_ICON_ID = 1;
    private static final int BRIGHT_ICON_ID = 2;
    private static final int VOLUME_TEXT_ID = 3;
    private static final int BRIGHT_TEXT_ID = 4;
    public static final int BRIGHT_PANEL_ID = 5;
    public static final int VOLUME_PANEL_ID = 6;


    private AudioManager audioManager;
    private ImageView volumeIcon;
    private TextView volumeText;

    private ImageView brightIcon;
    private TextView brightnessText;

    RelativeLayout volumePanel;
    RelativeLayout brightnessPanel;


    private static final int VOLUME_MODE = 2;
    private static final int BRIGHTNESS_MODE = 3;
    /**
     * 0 means no adjustment. It is reset on ACTION_UP and set to VOLUME_MODE or BRIGHTNESS_MODE by
     * the first scroll of a gesture.
     */
    int gestureMode = 0;

    GestureDetector gestureDetector;

    private int currentVolume;
    private int maxVolume;

    /**
     * Smallest vertical movement per scroll event, in dp, that counts as one volume step. It is
     * converted to pixels on each use.
     */
    private static final float SWIPE_THRESHOLD_DP = 2;

    /**
     * -1 means no baseline yet. The first brightness scroll captures it and ACTION_UP clears it,
     * so each gesture starts from the window's current brightness.
     */
    private float savedBrightness = -1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.kdg_webview);

        // initViews must run first because initWebView uses the webView field it assigns.
        initViews();

        initWebView();
    }

    /**
     * 初始化布局界面
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        videoFrame = findViewById(R.id.video_wiew_frame);
        webView = findViewById(R.id.html_view);
        gesturesLayout = findViewById(R.id.gestures_module_layout);
        gestureDetector = new GestureDetector(getApplicationContext(), new MyGestureListener());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum is read once here. The current volume is read again on every volume scroll,
        // so changes made elsewhere are picked up.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        gesturesLayout.setClickable(true);
        gesturesLayout.setFocusable(true);
        gesturesLayout.setLongClickable(true);

        gesturesLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Lifting the finger ends the gesture: it clears the mode, drops the brightness
                // baseline and hides both panels.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    gestureMode = 0;
                    savedBrightness = -1.0f;
                    volumePanel.setVisibility(View.GONE);
                    brightnessPanel.setVisibility(View.GONE);
                }

                // Every event, including ACTION_UP, is still passed to the detector, and its
                // result becomes this listener's result.
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * 初始化webview
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setLoadsImagesAutomatically(true);  //自动加载图片
        webSettings.setDatabaseEnabled(true);
        // One private app directory serves as the path for the web database, geolocation data and
        // the application cache.
        String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(cacheDirPath);//设置数据库路径
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(cacheDirPath);
        // 开启 application cache 功能
        webSettings.setAppCacheEnabled(true);
        //开启Application Cache存储机制
        webSettings.setAppCachePath(cacheDirPath);
        // 8 * 1048576 bytes gives an 8 MiB limit for the application cache.
        webSettings.setAppCacheMaxSize(8 * 1048576);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);

        //配置支持原生的js
        webView.addJavascriptInterface(new Object(), "ddd");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        webView.requestFocusFromTouch();//WebView内部支持焦点选择，可以使用DPAD移动选择与激活
        webView.requestFocus();
        webView.loadUrl("http://www.exam-portal.example/kaodeguo/");
        // Kept in a field so onKeyDown can call onHideCustomView directly when Back is pressed
        // during full-screen video.
        chromeClient = new KDGWebChromeClient();
        webView.setWebChromeClient(chromeClient);//WebChromeClient辅助WebView处理Javascript的对话框，网站图标，网站的标题等
        webView.setWebViewClient(new KDGWebViewClient());//调用loadUrl方法为WebView加入链接

    }

    /**
     * 监听返回事件
     *
     * @param keyCode 按键码
     * @param event   事件
     * @return 是否拦截
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is only intercepted when the WebView has history. On the main page, matched by
        // exact URL, the default activity handling runs. Elsewhere, Back first leaves full-screen
        // video, otherwise steps back in history, and the key counts as handled either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (webView.getUrl().equals("http://www.exam-portal.example:8090/kaodeguo2/user/toMain.actionmain.jsp")) {
                //首页
                handled = super.onKeyDown(keyCode, event);
            } else {
                //其他页面
                if (customView != null) {
                    chromeClient.onHideCustomView();
                } else {
                    webView.goBack();
                }
                handled = true;
            }

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private KDGWebChromeClient chromeClient;

    /**
     * 监听屏幕旋转
     *
     * @param newConfig 屏幕方向
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.log("onConfigurationChanged", "横屏======");
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.log("onConfigurationChanged", "竖屏======");
            isPortrait = true;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 创建音量和亮度层 音量面板
     */
    private void createOverlayViews() {
        volumePanel = new RelativeLayout(this);
        volumePanel.setId(VOLUME_PANEL_ID);
        volumePanel.setBackgroundResource(R.drawable.souhu_player_gesture_bg);
        // LayoutParams sizes are raw pixels, so the panel's physical size varies with screen
        // density.
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(300, 300);
        volumePanel.setGravity(Gravity.CENTER);
        volumeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        volumeIcon = new ImageView(this);
        volumeIcon.setId(VOLUME_ICON_ID);
        volumeIcon.setImageResource(R.drawable.souhu_player_volume);
        RelativeLayout.LayoutParams volumeIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        volumeIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        volumeText = new TextView(this);
        volumeText.setId(VOLUME_TEXT_ID);
        RelativeLayout.LayoutParams volumeTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Refers to the runtime id set on volumeIcon, so the icon must carry that id before
        // layout.
        volumeTextParams.addRule(RelativeLayout.BELOW, VOLUME_ICON_ID);
        volumeTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        volumeText.setTextColor(getResources().getColor(R.color.volume_color));
        volumeText.setTextSize(20);

        volumePanel.addView(volumeIcon, volumeIconParams);
        volumePanel.addView(volumeText, volumeTextParams);


        //新建亮度panel
        brightnessPanel = new RelativeLayout(this);
        brightnessPanel.setId(BRIGHT_PANEL_ID);
        brightnessPanel.setBackgroundResource(R.drawable.souhu_player_gesture_bg);
        RelativeLayout.LayoutParams brightParams = new RelativeLayout.LayoutParams(300, 300);
        brightnessPanel.setGravity(Gravity.CENTER);
        brightParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //亮度image
        brightIcon = new ImageView(this);
        brightIcon.setId(BRIGHT_ICON_ID);
        brightIcon.setImageResource(R.drawable.souhu_player_volume);
        RelativeLayout.LayoutParams brightImageP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        brightImageP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        //亮度text
        brightnessText = new TextView(this);
        brightnessText.setId(BRIGHT_TEXT_ID);
        RelativeLayout.LayoutParams brightTextP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        brightTextP.addRule(RelativeLayout.BELOW, BRIGHT_ICON_ID);
        brightTextP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        brightnessText.setTextColor(getResources().getColor(R.color.volume_color));
        brightnessText.setTextSize(20);

        //把创建的音量和亮度image和 text添加到对应面板
        brightnessPanel.addView(brightIcon, brightImageP);
        brightnessPanel.addView(brightnessText, brightTextP);

        // Added after the video view, so both panels draw on top of it.
        gesturesLayout.addView(volumePanel, volumeParams);
        gesturesLayout.addView(brightnessPanel, brightParams);
    }

    //设置WebViewClient
    class KDGWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView, and returning true tells it the app
            // has handled the URL.
            webView.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Image blocking is cleared and the WebView shown once loading ends, so the page
            // becomes visible with its images.
            view.getSettings().setBlockNetworkImage(false);
            webView.setVisibility(View.VISIBLE);

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of subresources are ignored; only a failed main document replaces the page.
            if (!request.isForMainFrame()) {
                return;
            }

            // A javascript: URL overwrites the body with a failure message and a link that reloads
            // the start page.
            String replace = "javascript:document.body.innerHTML=\"" +
                    "<div style='text-align:center;'><h2>页面加载失败</h2><p><a href='http://www.exam-portal.example/kaodeguo/'>点击刷新</a></p></div>"
                    + "\"";

            view.loadUrl(replace);
            view.getSettings().setBlockNetworkImage(false);
            webView.setVisibility(View.VISIBLE);
        }
    }


    class KDGWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Bitmap shown in place of a video before playback starts.
            return BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_shadow);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The window progress range is 0 to 10000, so WebView's 0 to 100 is scaled by 100; for
            // example, 50 becomes 5000.
            KDGwebview.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        /**
         * 重要回调函数  监听webview 播放视频以及全屏 小屏
         *
         * @param view     容器
         * @param callback callback
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Entering full screen: force landscape and hide the WebView before the video view is
            // attached.
            view.setBackgroundResource(R.drawable.ic_logo_shadow);

            LogUtil.log("view", view.getWidth() + "+++" + view.getHeight());
            KDGwebview.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.GONE);

            //全屏后获取根布局的宽高
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Read after the landscape layout pass. The listener removes itself, so it
                    // measures once per onShowCustomView.
                    rootWidth = rootLayout.getWidth();
                    rootHeight = rootLayout.getHeight();
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });

            // A second full-screen request while one is already showing is rejected by reporting
            // it hidden at once. The orientation change and WebView hiding above have still taken
            // effect.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            LogUtil.log("vb", view.getId() + "");
            // The gesture layer becomes visible and hosts the video view, with the overlay panels
            // added above it afterwards.
            gesturesLayout.setVisibility(View.VISIBLE);
            customView = view;

            gesturesLayout.addView(customView);

            createOverlayViews();
            // Stored so onHideCustomView can notify the WebView when full screen ends.
            customViewCallback = callback;

            super.onShowCustomView(view, callback);

        }

        @Override
        public void onHideCustomView() {
            // The null check makes repeated hide calls do nothing. Otherwise portrait is restored,
            // the video and both panels are removed, the WebView is notified, and the page is
            // shown again.
            if (customView != null) {
                KDGwebview.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                customView.setVisibility(View.GONE);
                gesturesLayout.setVisibility(View.GONE);
                gesturesLayout.removeView(customView);
                gesturesLayout.removeView(volumePanel);
                gesturesLayout.removeView(brightnessPanel);
                customView = null;
                customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }


    /**
     * 内部自定义类
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the start of a gesture so that the next onScroll chooses the adjustment mode
            // from the starting position.
            isTouching = true;
            LogUtil.log("onDown", "onDown.....");

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the down event, so the mode depends on where the finger first landed; e2 is
            // the latest position.
            float startX = e1.getX();
            float startY = e1.getY();
            int currentY = (int) e2.getY();


            if (isTouching) {
                // Example: with rootWidth 1920, a start beyond 1152 selects volume and one below
                // 768 selects brightness. A start between them leaves the mode at 0 for a new
                // gesture, so nothing is adjusted.
                if (startX > rootWidth * 3.0 / 5.0) {
                    volumePanel.setVisibility(View.VISIBLE);
                    brightnessPanel.setVisibility(View.GONE);

                    gestureMode = VOLUME_MODE;
                } else if (startX < rootWidth * 2.0 / 5.0) {
                    brightnessPanel.setVisibility(View.VISIBLE);
                    volumePanel.setVisibility(View.GONE);
                    gestureMode = BRIGHTNESS_MODE;
                }
            }
            // Only mostly vertical moves change volume. distanceY is the previous Y minus the
            // current Y, so a positive value means the finger moved up. Each qualifying event
            // changes the volume by one step, bounded by 0 and maxVolume.
            if (gestureMode == VOLUME_MODE) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (distanceY >= DensityUtil.dip2px(KDGwebview.this, SWIPE_THRESHOLD_DP)) {//音量递增
                        if (currentVolume < maxVolume) {
                            currentVolume++;
                        }
                        volumeIcon.setImageResource(R.drawable.souhu_player_volume);

                    } else if (distanceY <= -DensityUtil.dip2px(KDGwebview.this, SWIPE_THRESHOLD_DP)) {//音量递减
                        if (currentVolume > 0) {
                            currentVolume--;
                            if (currentVolume == 0) {
                                volumeIcon.setImageResource(R.drawable.souhu_player_silence);
                            }
                        }
                    }
                    // Integer percentage: with maxVolume 15 and currentVolume 7, 700 / 15 gives
                    // 46, shown as "46%".
                    int percentage = (currentVolume * 100) / maxVolume;
                    volumeText.setText(percentage + "%");
                    //改变声音大小
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }

            } else if (gestureMode == BRIGHTNESS_MODE) {
                brightIcon.setImageResource(R.drawable.souhu_player_bright);
                // A window left at its default reports a negative screenBrightness, so the
                // baseline falls back to 0.5 in that case or when the value is 0.
                if (savedBrightness < 0) {
                    savedBrightness = getWindow().getAttributes().screenBrightness;
                    if (savedBrightness <= 0) {
                        savedBrightness = 0.5f;
                    }
                    if (savedBrightness < 0.01f) {
                        savedBrightness = 0.01f;
                    }
                }
                android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
                // Brightness follows the total drag since the gesture began, not per-event deltas,
                // and dragging the full height upward adds 1.0. Example: rootHeight 1080, startY
                // 800, currentY 530 gives +0.25, so a 0.5 baseline becomes 0.75 and the text reads
                // "75%". The result is clamped to the range 0.01 to 1.
                float newBrightness = savedBrightness + (startY - currentY) / rootHeight;

                attributes.screenBrightness = newBrightness;
                if (attributes.screenBrightness > 1.0f) {
                    attributes.screenBrightness = 1.0f;
                } else if (attributes.screenBrightness < 0.01f) {
                    attributes.screenBrightness = 0.01f;
                }
                getWindow().setAttributes(attributes);
                brightnessText.setText((int) (attributes.screenBrightness * 100) + "%");


            }

            // Clearing the flag keeps the mode chosen by the first scroll for the rest of the
            // gesture, even if the finger crosses into the other zone.
            isTouching = false;
            return false;
        }
    }
}
