/*
 * Robolectric tests cover three web-page activities: the shell started from the splash, the
 * container started with a clickUrl extra, and the video page. shell() writes Host row 1 with a
 * web host before building the shell. page() unwraps the WebView inside the ww view, and the tests
 * then act on it through its shadow's WebViewClient and WebChromeClient. error(), press() and
 * swipe() feed load errors, key presses and touch moves the way the platform would, and the
 * assertions read the error panel, toasts, dialogs, volume and brightness. Only the first test
 * starts the backend server.
 */
package com.vellevio.testsystemapp;

import android.app.*;
import android.content.*;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.vellevio.testsystemapp.bean.CsWeb;
import com.vellevio.testsystemapp.config.*;
import com.vellevio.testsystemapp.dialog.UpdateDialog;
import com.vellevio.testsystemapp.dialogFragment.*;
import com.vellevio.testsystemapp.updateapp.UpdateEntity;
import com.vellevio.testsystemapp.webview.*;
import com.vellevio.testsystemapp.widget.JsTojava;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.ServerSocket;
import java.time.Duration;

import backend.BackendServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.KeyEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** KDGActvity, WebViewContainer and KDGwebview, started as the splash, a login screen or the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * Saved as the web host by shell() and used as clickUrl for containers, so the error tests can
     * compare loaded URLs against it.
     */
    private static final String WEB = "http://web.server.example/kdg/";

    @Test
    public void shellLoadsWebHostChecksUpdateAndShowsNoticeOnce() {
        BackendServer server = BackendServer.start();
        try {
            SplashScreens splash = TestSupport.firstRun();
            splash.findViewById(R.id.tiaoguo_but).performClick();
            // The skip button starts the shell after some delay, so the test polls before taking
            // the started intent.
            TestSupport.waitUntil("the web shell", () -> shadowOf(splash).peekNextStartedActivity() != null);
            // The shell is built from the intent the splash started, so any extras the splash put
            // on it reach it.
            KDGActvity shell = Robolectric.buildActivity(KDGActvity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            // The shell loads whatever web host the first run stored in Host row 1.
            String webHost = DataSupport.find(Host.class, 1).getKdgWebHost();
            assertEquals(webHost, shadowOf(page(shell)).getLastLoadedUrl());
            assertTrue(page(shell).getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(page(shell)).getJavascriptInterface("webviewOnBlack") instanceof JsTojava);
            // The test waits for the update dialog first, so the alert dialog read next is the
            // notice and not a later dialog.
            TestSupport.waitUntil("the update check", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            // The notice shows the context text of HostUpdate row 1.
            assertEquals(DataSupport.find(HostUpdate.class, 1).getContext(), shadowOf(notice).getMessage().toString());
            notice.getButton(BUTTON_POSITIVE).performClick();
            TestSupport.runFor(0);
            // Confirming dismisses the notice and stores enabled=false in the HostUpdate
            // preferences; runFor(0) first runs the work this posts.
            assertFalse(notice.isShowing() || shell.getSharedPreferences("HostUpdate", 0).getBoolean("enabled", true));

            Robolectric.buildActivity(KDGActvity.class).setup();
            // A second shell shows no new alert, because the stored flag is now false.
            assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
        }
    }

    @Test
    public void shellWithoutHostToastsAndWithEmptyWebHostAsksForUrl() {
        // With no Host row yet, the shell only toasts.
        Robolectric.buildActivity(KDGActvity.class).setup();
        assertEquals("服务器更新中", ShadowToast.getTextOfLatestToast());
        // An empty web host makes the shell open a CsWebDialog that asks for a URL.
        saveHost("");
        WebView page = page(Robolectric.buildActivity(KDGActvity.class).setup().get());
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CsWebDialog).findFirst().get();
        for (String url : new String[]{"ftp://files.example/", "http://test.example/page", "https://test.example/page"}) {
            ((EditText) dialog.findViewById(R.id.iput_text_d)).setText(url);
            dialog.findViewById(R.id.confirm).performClick();
            assertEquals(url, DataSupport.find(CsWeb.class, 1).getUrl());
            // Every entered URL is saved to CsWeb row 1, but only those starting with http, which
            // includes https, are loaded and close the dialog; ftp leaves the dialog open.
            assertEquals(url.startsWith("http"), url.equals(shadowOf(page).getLastLoadedUrl()));
            assertEquals(!url.startsWith("http"), dialog.isShowing());
        }
    }

    @Test
    public void shellLoadErrorShowsPanelRetryReloadsAndProgressClosesLoading() {
        KDGActvity shell = shell();
        WebView page = page(shell);
        // Timeout and host-lookup errors show different texts.
        assertEquals("链接服务超时请刷新重试...", error(shell, WebViewClient.ERROR_TIMEOUT));
        assertEquals("网络地址无法访问...", error(shell, WebViewClient.ERROR_HOST_LOOKUP));
        shell.findViewById(R.id.online_error_btn_retry).performClick();
        TestSupport.runFor(0);
        // Retry reloads once, the last loaded URL stays WEB, and the error panel hides.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(WEB, shadowOf(page).getLastLoadedUrl());
        assertEquals(GONE, shell.findViewById(R.id.online_error).getVisibility());

        // Following a link opens an IndicatorDialog, and the first progress report closes it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WEB + "next.action");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof IndicatorDialog && loading.isShowing());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        assertFalse(loading.isShowing());
    }

    @Test
    public void shellBackGoesBackOrPressTwiceToLeaveAndVolumeKeysChangeVolume() {
        KDGActvity shell = shell();
        WebView page = page(shell);
        press(shell, KEYCODE_BACK); // no history
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the press-twice window run out, so the next back press at the home
        // page starts over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        shadowOf(page).pushEntryToHistory(WEB + "a.action");
        shadowOf(page).pushEntryToHistory(WEB + "b.action");
        press(shell, KEYCODE_BACK);
        // With history pushed, back goes back instead of toasting.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // On the toMain.action page back does not go back: the first press toasts, and the second
        // within the window finishes the shell, so goBack still counts 1.
        shadowOf(page).pushEntryToHistory(WEB + "user/toMain.action");
        press(shell, KEYCODE_BACK);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shell.isFinishing());
        press(shell, KEYCODE_BACK);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(shell.isFinishing());

        AudioManager audio = (AudioManager) shell.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(STREAM_MUSIC, 5, 0);
        press(shell, KEYCODE_VOLUME_UP);
        // Each volume key moves the music stream by one step, from 5 to 6 and back.
        assertEquals(6, audio.getStreamVolume(STREAM_MUSIC));
        press(shell, KEYCODE_VOLUME_DOWN);
        assertEquals(5, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void shellResultCodesAndPendingScriptLoadWhatTheySay() {
        // Static state read by the shell, which later loads it as a javascript: URL.
        JsTojava.methods = "dataParameter('3','https://web.server.example/f.action')"; // as the splash picture sets it
        KDGActvity shell = shell();
        WebView page = page(shell);
        TestSupport.waitUntil("the script of message 6", () -> {
            // Each poll idles the looper ten seconds so the delayed message runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return ("javascript:" + JsTojava.methods).equals(shadowOf(page).getLastLoadedUrl());
        });
        // Each of the five result codes is delivered for request 200; three of them reload the
        // page, and the last URL loaded is the returnNum() script.
        for (int code : new int[]{50, 40, 1, Activity.RESULT_CANCELED, 201}) {
            Intent photo = new Intent(shell, LoadPActivity.class);
            shell.startActivityForResult(photo, 200);
            shadowOf(shell).receiveResult(photo, code, null);
        }
        assertEquals(3, shadowOf(page).getReloadInvocations());
        assertEquals("javascript:returnNum()", shadowOf(page).getLastLoadedUrl());
        // The static is cleared so later tests do not load this script.
        JsTojava.methods = "";
    }

    @Test
    public void shellDownloadsAnHttpsUpdateAddressAsGiven() throws Exception {
        String url = "https://features.server.example/download/update.apk";
        KDGActvity shell = shell();
        // The local socket accepts the connection and never answers, so the https download stays
        // running long enough to be seen in the dispatcher.
        try (ServerSocket proxy = new ServerSocket(0)) { // takes the connection, answers nothing
            // The https proxy properties send this test's https connections through that socket
            // and are cleared in finally so other tests connect directly.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            shell.updateEntity = new UpdateEntity("{'version':{'version':20,'fileName':'a','url':'" + url + "','updateLog':'','md5':''}}");
            // Message 2 downloads the updateEntity's url, which the check proves is used exactly
            // as given, scheme included.
            shell.handler.sendEmptyMessage(2);
            TestSupport.waitUntil("the download", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCalls().stream()
                    .anyMatch(c -> c.request().url().toString().equals(url)));
            // The hanging call is cancelled, and settle() then delivers its failure callback
            // before the test ends.
            OkHttpUtils.getOkHttpClient().dispatcher().cancelAll();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        VersionUpdateTest.settle();
    }

    @Test
    public void containerLoadsHttpUrlShowsErrorsAndFinishesWith500Or600() {
        WebViewContainer container = container(WEB);
        WebView page = page(container);
        assertEquals(WEB, shadowOf(page).getLastLoadedUrl());
        // A connectivity broadcast while connected sets the panel text, and error code -1 leaves
        // that text in place.
        container.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("网络异常...", error(container, -1)); // connected: -1 keeps the text
        // With no active network the same broadcast sets the text for an unavailable network.
        shadowOf((ConnectivityManager) container.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        container.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("网络不可用...", error(container, -1));
        container.findViewById(R.id.online_error_btn_retry).performClick();
        TestSupport.runFor(0);
        assertEquals(GONE, container.findViewById(R.id.online_error).getVisibility());
        assertEquals(2, shadowOf(page).getReloadInvocations());

        shadowOf(page).pushEntryToHistory(WEB + "a");
        shadowOf(page).pushEntryToHistory(WEB + "b");
        // With history pushed, back goes back one page; the go_back button then finishes with
        // result code 500.
        container.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        container.findViewById(R.id.go_back).performClick();
        assertEquals(500, shadowOf(container).getResultCode());
        // A clickUrl that is not http is refused with result code 600 and the container finishes.
        Activity refused = container("ftp://web.server.example/a");
        TestSupport.runFor(0);
        assertEquals(600, shadowOf(refused).getResultCode());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void countdownWithoutProgressEndsInErrorPanelOfBothShells() {
        // Shells 3 and 4 get progress before the link, which shows the countdown still starts;
        // shell 2 gets progress after its link, which stops its countdown.
        Activity[] shells = {shell(), container(WEB), container(WEB), shell(), container(WEB)};
        for (int i = 0; i < shells.length; i++) { // a followed link starts the 10-second countdown, also after the last page's progress
            if (i > 2) shadowOf(page(shells[i])).getWebChromeClient().onProgressChanged(page(shells[i]), 20);
            shadowOf(page(shells[i])).getWebViewClient().shouldOverrideUrlLoading(page(shells[i]), WEB + "next.action");
        }
        shadowOf(page(shells[2])).getWebChromeClient().onProgressChanged(page(shells[2]), 20);
        long end = System.currentTimeMillis() + 25000;
        // VISIBLE is 0, so the sum is above 0 while any of the four panels is still hidden; the
        // loop gives up after 25 seconds.
        while (shells[0].findViewById(R.id.online_error).getVisibility() + shells[1].findViewById(R.id.online_error).getVisibility()
                + shells[3].findViewById(R.id.online_error).getVisibility() + shells[4].findViewById(R.id.online_error).getVisibility() > 0) {
            assertTrue("error panels after the countdown", System.currentTimeMillis() < end);
            TestSupport.runFor(100);
        }
        // The shell and the container show different texts when the countdown ends.
        assertEquals("无法链接到服务器...", ((TextView) shells[0].findViewById(R.id.info)).getText().toString());
        assertEquals("请求服务异常...", ((TextView) shells[1].findViewById(R.id.info)).getText().toString());
        assertEquals(GONE, shells[2].findViewById(R.id.online_error).getVisibility());
    }

    @Test
    public void videoPageGoesBackAndFullscreenSwipesChangeVolumeAndBrightness() {
        // The video page ignores the intent's data and loads its fixed portal URL.
        KDGwebview activity = Robolectric.buildActivity(KDGwebview.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        WebView web = activity.findViewById(R.id.html_view);
        assertEquals("http://www.exam-portal.example/kaodeguo/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        shadowOf(web).pushEntryToHistory("http://www.exam-portal.example/kaodeguo/a");
        shadowOf(web).pushEntryToHistory("http://www.exam-portal.example/kaodeguo/b");
        press(activity, KEYCODE_BACK);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        for (boolean mainFrame : new boolean[]{false, true}) { // a failed picture leaves the page; a failed page shows the error text
            // The proxy answers every WebResourceRequest method with mainFrame, so
            // isForMainFrame() reports it.
            shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                    WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> mainFrame), null);
            assertEquals(mainFrame, shadowOf(web).getLastLoadedUrl().contains("页面加载失败"));
            assertEquals(VISIBLE, web.getVisibility());
        }

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A custom view switches to landscape and shows the gesture layout; runFor(0) first runs
        // the posted work.
        chrome.onShowCustomView(new View(activity), () -> { });
        TestSupport.runFor(0);
        ViewGroup gestures = activity.findViewById(R.id.gestures_module_layout);
        assertEquals(0 /* landscape */, activity.getRequestedOrientation());
        assertEquals(VISIBLE, gestures.getVisibility());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(STREAM_MUSIC, 5, 0);
        int w = gestures.getWidth();
        int h = gestures.getHeight();
        // A swipe up at 0.9 of the width, the right side, raises the volume.
        swipe(gestures, w * 0.9f, h * 0.6f, h * 0.3f);
        int volume = audio.getStreamVolume(STREAM_MUSIC);
        assertTrue(volume > 5);
        // The panel shows volume*100/max with integer division, for example 9*100/15 gives 60%.
        assertEquals(volume * 100 / audio.getStreamMaxVolume(STREAM_MUSIC) + "%", shown(gestures, KDGwebview.VOLUME_PANEL_ID));
        // from half brightness; each upward swipe on the left brightens from where the last one left it
        swipe(gestures, w * 0.1f, h * 0.6f, h * 0.3f);
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("80%", shown(gestures, KDGwebview.BRIGHT_PANEL_ID));
        // This swipe covers 0.1 of the height and adds 0.1, as the earlier 0.3 swipe took 0.5 to
        // 0.8.
        swipe(gestures, w * 0.1f, h * 0.6f, h * 0.5f);
        assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.01f);

        chrome.onHideCustomView();
        // Hiding the custom view restores portrait and leaves the page visible.
        assertEquals(1 /* portrait */, activity.getRequestedOrientation());
        assertEquals(VISIBLE, web.getVisibility());
    }

    private static KDGActvity shell() {
        saveHost(WEB);
        return Robolectric.buildActivity(KDGActvity.class).setup().get();
    }

    private static void saveHost(String webHost) {
        Host host = new Host();
        host.setKdgWebHost(webHost);
        host.setKdgFeaturesHost("http://features.server.example/kdg/");
        host.saveOrUpdate("id=1");
    }

    private static WebViewContainer container(String clickUrl) {
        return Robolectric.buildActivity(WebViewContainer.class, new Intent().putExtra("clickUrl", clickUrl)).setup().get();
    }

    private static WebView page(Activity activity) {
        // The ww view wraps the page, and getView() returns the WebView the shadows act on.
        return (WebView) ((KDGWebviewX5Kernel) activity.findViewById(R.id.ww)).getView();
    }

    /** The page reports a load error: the error panel shows, with this text. */
    private static String error(Activity shell, int code) {
        // The failing URL is WEB, and runFor(0) lets the shell show its panel.
        shadowOf(page(shell)).getWebViewClient().onReceivedError(page(shell), code, "error", WEB);
        TestSupport.runFor(0);
        assertEquals(VISIBLE, shell.findViewById(R.id.online_error).getVisibility());
        return ((TextView) shell.findViewById(R.id.info)).getText().toString();
    }

    private static void press(Activity activity, int key) {
        // Down and then up are sent, since an activity may react to either.
        activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, key));
    }

    /** The last finger lifts; a new one goes down at (x, y0) and moves to (x, y1). */
    private static void swipe(View layout, float x, float y0, float y1) {
        OnTouchListener touch = shadowOf(layout).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP first ends any earlier gesture, so each swipe starts fresh from its down
        // event.
        touch.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y0, 0));
        touch.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves, 20 ms apart, each cover a fifth of the distance, reaching y1 on the
            // last.
            touch.onTouch(layout, MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
    }

    /** The percent text of this panel, which must be showing. */
    private static String shown(ViewGroup gestures, int panelId) {
        ViewGroup panel = gestures.findViewById(panelId);
        assertEquals(VISIBLE, panel.getVisibility());
        // Child 1 of a panel is its percent text.
        return ((TextView) panel.getChildAt(1)).getText().toString();
    }
}
