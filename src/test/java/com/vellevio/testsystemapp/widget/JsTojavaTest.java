/*
 * Robolectric tests that drive the JsTojava bridge by calling its methods directly from the test,
 * then check what the app does in response: started intents, window brightness, dialogs,
 * notifications, LitePal rows, the share and pay stubs, and the javascript: URLs loaded back into
 * the web view. startShell gives each test a fresh BackendServer and KDGActvity. stop clears the
 * static state in WXAPIFactory, ShareSDK and JsTojava.methods so one test cannot affect the next.
 * After any call that reaches the server, requestsDone is the point where a test may assert on the
 * result.
 */
package com.vellevio.testsystemapp.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellevio.testsystemapp.KDGActvity;
import com.vellevio.testsystemapp.R;
import com.vellevio.testsystemapp.TestSupport;
import com.vellevio.testsystemapp.config.Commodity;
import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.updateapp.CheckVersion;
import com.vellevio.testsystemapp.webview.KDGWebviewX5Kernel;
import com.vellevio.testsystemapp.wxapi.WXPayEntryActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls into the app: the JsTojava that KDGActvity binds as "webviewOnBlack", called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class JsTojavaTest {

    /**
     * The page the shell loads after a paid dialog is closed and on refreshMainPage; tests compare
     * it with the web view's last loaded URL.
     */
    private static final String MAIN = "http://web.server.example/kdg/";
    private BackendServer server;
    private KDGActvity activity;
    private ShadowActivity shadow;
    private android.webkit.WebView view;
    private ShadowWebView web;
    /**
     * This is the instance registered on the web view, not a new one, so calls reach the same
     * object and activity a page script would.
     */
    private JsTojava js;

    @Before
    public void startShell() {
        // Started before the activity, because building KDGActvity sends requests that
        // requestsDone below waits for.
        server = BackendServer.start();
        TestSupport.firstRun();
        activity = Robolectric.buildActivity(KDGActvity.class).setup().get();
        shadow = shadowOf(activity);
        // The X5 wrapper's inner view is a platform WebView, so shadowOf gives a ShadowWebView
        // that records loaded URLs and registered JavaScript interfaces.
        view = (android.webkit.WebView) ((KDGWebviewX5Kernel) activity.findViewById(R.id.ww)).getView();
        web = shadowOf(view);
        js = (JsTojava) web.getJavascriptInterface("webviewOnBlack");
        // Lets setup's requests and callbacks finish, then the loop drains every activity start
        // queued so far, so later getNextStartedActivity checks see only what the test itself
        // triggers.
        requestsDone();
        while (shadow.getNextStartedActivity() != null) ;
    }

    @After
    public void stop() {
        WXAPIFactory.resetForTest();
        ShareSDK.resetForTest();
        // methods is static, so a pending call set in one test would otherwise run first on the
        // next test's informAndroidCallJs.
        JsTojava.methods = "";
        server.stop();
    }

    /** Waits until no request is running, then delivers the callbacks. */
    private static void requestsDone() {
        // An empty dispatcher only means the HTTP calls ended; their callbacks still wait on the
        // main looper, which runs them only when idled on the next line.
        TestSupport.waitUntil("requests", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page() {
        // Runs any loadUrl still queued on the main thread so the URL read next is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastLoadedUrl();
    }

    @Test
    public void clickOnAndroidOpensOnlyHttpLinksInABrowser() {
        js.clickOnAndroid("http://news.example/a?b=1");
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/a?b=1", view.getDataString());

        js.clickOnAndroid("https://news.example/");
        assertEquals("https://news.example/", shadow.getNextStartedActivity().getDataString());
        // Neither the empty string nor a tel: link starts anything, so only http and https links
        // reach ACTION_VIEW.
        js.clickOnAndroid("");
        js.clickOnAndroid("tel:123");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void latitudeAndLongitudeReachThePageOnceAndroidHasAFix() {
        JsTojava.latitudeAndLongitude = null; // static: another screen's fix may be left from an earlier test
        assertNull(js.getLatitudeAndLongitude());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper alone gives no fix, so null here shows the value comes only from a
        // real location.
        assertNull(js.getLatitudeAndLongitude());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Advancing the fake clock 2 s lets the activity pick up the last known fix; the JSON
        // keeps both doubles exactly as set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("{\"latitude\":31.5,\"longitude\":120.25}", js.getLatitudeAndLongitude());
    }

    @Test
    public void versionNameIsTheAppsVersionCode() {
        // The method returns the int version code, not a name string.
        assertEquals(1, js.getVersionName());
    }

    @Test
    public void brightnessStepsByAFifthWithinItsBoundsAndResets() {
        float original = activity.getWindow().getAttributes().screenBrightness;
        for (int i = 0; i < 6; i++) js.setBrightUp();
        // Six steps up from any start reach exactly 1f, so the value is capped at full brightness.
        TestSupport.waitUntil("up", () -> activity.getWindow().getAttributes().screenBrightness == 1f);
        js.setBrightDown();
        // One step down from 1.0 gives 0.8, so each step is 0.2, a fifth of the range.
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // from full brightness, five steps down reach the floor of 0.1 (float steps leave 3e-8)
        for (int i = 0; i < 4; i++) js.setBrightDown();
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Another step at the floor leaves 0.1, so the value never goes lower.
        js.setBrightDown();
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        js.resetBright();
        TestSupport.runFor(50);
        // Zero tolerance: reset must give back the exact starting value, not one rebuilt from
        // steps.
        assertEquals(original, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void newerVersionOffersUpdateAndUpgradeDownloadsWithInstallNotification() throws Exception {
        js.newCheckVersion();
        requestsDone();
        // The update dialog exists only when the server's version is newer; the test looks it up
        // by its fragment tag "010".
        DialogFragment update = (DialogFragment) activity.getFragmentManager().findFragmentByTag("010");
        assertEquals("修复了视频上传的问题；\r\n新增节日引导图；\r\n优化启动速度",
                ((TextView) update.getDialog().findViewById(R.id.context_text)).getText().toString());

        update.getDialog().findViewById(R.id.upgrade).performClick();
        // Waits for the download started by the upgrade button, after which notification 1010
        // carries the finished state.
        requestsDone();
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1010);
        assertEquals("点击安装", done.extras.getString(Notification.EXTRA_TITLE));
        File apk = new File(Environment.getExternalStorageDirectory(), "kaodeguo/apk/KaoDeGuo.apk");
        // Equal MD5s show the whole server file was written to the fixed apk path.
        assertEquals(server.md5Of("update.apk"), CheckVersion.computeMd5(apk));
        // The notification's pending intent views the apk with the package-archive MIME type,
        // which hands it to the system installer.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateCheckIgnoresAVersionNotNewerAndReportsFailures() throws Exception {
        File data = Files.createTempDirectory("old-version").toFile();
        for (File f : server.dataDir().listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        // Version 1 equals the version code getVersionName reports, so this answer is not newer
        // and must show no dialog.
        Files.writeString(new File(data, "version.json").toPath(), "{\"version\": 1, \"fileName\": \"v1\", \"file\": \"update.apk\", \"updateLog\": [\"旧\"]}");
        System.setProperty("backend.data", data.getPath());
        BackendServer old = BackendServer.start();
        // Cleared at once so later BackendServer starts use the default data again.
        System.clearProperty("backend.data");
        js.newCheckVersion();
        requestsDone();
        old.stop();
        assertNull(activity.getFragmentManager().findFragmentByTag("010"));

        js.newCheckVersion();
        requestsDone();
        DialogFragment update = (DialogFragment) activity.getFragmentManager().findFragmentByTag("010");
        // Stopping the server after the dialog appears makes the download fail, and notification
        // 1010 then reports "下载失败".
        server.stop();
        update.getDialog().findViewById(R.id.upgrade).performClick();
        requestsDone();
        Notification failed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1010);
        assertEquals("下载失败", failed.extras.getString(Notification.EXTRA_TEXT));

        // With the server gone the check itself fails and only a toast reports it.
        js.newCheckVersion();
        requestsDone();
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareGoesToEachTargetWithItsParametersAndCompletionUpdatesIntegral() {
        // Empty JSON shows no share popup at all.
        js.shareWidget("");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        String[] targets = {"QQ", "QZone", "Wechat", "WechatMoments"};
        for (int i = 0; i < targets.length; i++) {
            js.shareWidget("{\"title\":\"考题\",\"text\":\"来做题\",\"imageUrl\":\"http://img.example/a.png\","
                    + "\"url\":\"http://web.server.example/kdg/q1\",\"titleUrl\":\"http://web.server.example/kdg/t1\"}");
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView1);
            // Grid position i is the target at targets[i], so the loop shares once to each of the
            // four platforms in grid order.
            grid.performItemClick(null, i, i);
            // The stub reports onComplete at once, and completion makes the page run
            // updateIntegral.
            assertEquals("javascript:updateIntegral()", page());
            assertFalse(popup.isShowing());
            Platform.ShareParams sent = ShareSDK.getPlatform(targets[i]).getLastShareForTest();
            assertEquals("考题", sent.getTitle());
            assertEquals("来做题", sent.getText());
            assertEquals("http://img.example/a.png", sent.getImageUrl());
            // Wechat targets get the url and the webpage share type; QQ targets get titleUrl
            // instead, with the type left at 0.
            boolean wechat = targets[i].startsWith("Wechat");
            assertEquals(wechat ? "http://web.server.example/kdg/q1" : null, sent.getUrl());
            assertEquals(wechat ? null : "http://web.server.example/kdg/t1", sent.getTitleUrl());
            assertEquals(wechat ? Platform.SHARE_WEBPAGE : 0, sent.getShareType());
            // Resets the last URL so the next pass cannot pass its updateIntegral check on this
            // pass's load.
            view.loadUrl("about:blank");
        }
    }

    @Test
    public void informAndroidCallJsRunsThePendingSplashReportFirst() {
        JsTojava.methods = "dataParameter('3','http://web.server.example/kdg/festival.action')";
        // The pending string runs in place of the call passed in.
        js.informAndroidCallJs("init()");
        assertEquals("javascript:dataParameter('3','http://web.server.example/kdg/festival.action')", page());
        // The pending string is used once; the next call runs the page's own function.
        js.informAndroidCallJs("init()");
        assertEquals("javascript:init()", page());
    }

    @Test
    public void judgeAppTellsInstalledAndOpensQqChat() {
        // 0 means the package is not installed.
        assertEquals(0, js.judgeApp("com.tencent.mobileqq", "12345"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // Installed with an empty number gives 1 and opens nothing.
        assertEquals(1, js.judgeApp("com.tencent.mobileqq", ""));
        assertNull(shadow.getNextStartedActivity());
        // Installed with a number gives 2 and opens a QQ chat with that number as uin.
        assertEquals(2, js.judgeApp("com.tencent.mobileqq", "12345"));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void payChoiceTellsThePageAndCancelCloses() {
        assertTrue(js.payChooseDialog());
        Dialog choice = ShadowDialog.getLatestDialog();
        // The left button tells the page '1' but leaves the dialog open until the page calls
        // payChooseDialogDismiss.
        choice.findViewById(R.id.but_left).performClick();
        assertEquals("javascript:androidCallJsPay('1')", page());
        assertTrue(choice.isShowing());
        js.payChooseDialogDismiss();
        assertFalse(choice.isShowing());

        js.payChooseDialog();
        choice = ShadowDialog.getLatestDialog();
        // The right button tells the page '0' and closes the dialog itself.
        choice.findViewById(R.id.but_right).performClick();
        assertEquals("javascript:androidCallJsPay('0')", page());
        assertFalse(choice.isShowing());
    }

    @Test
    public void wxPaySendsTheServersOrderAndStaysUnpaid() {
        js.transmission("3");
        js.WXPay("abc", "CODE", "10001");
        js.WXPay("", "CODE", "10001");
        // None of these three ids produces a PayReq; the last toast is the server's answer for the
        // unknown id 9.
        js.WXPay("9", "CODE", "10001");
        requestsDone();
        assertEquals("商品不存在: 9", ShadowToast.getTextOfLatestToast());
        assertNull(WXAPIFactory.getLastPayReqForTest());

        // Kept so the end of the test can show no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        js.WXPay("2", "CODE", "10001");
        requestsDone();
        PayReq req = WXAPIFactory.getLastPayReqForTest();
        // Insertion order matters: paySign signs these six fields, so req.sign must match field
        // for field.
        Map<String, String> order = new LinkedHashMap<>();
        order.put("appid", req.appId);
        order.put("partnerid", req.partnerId);
        order.put("prepayid", req.prepayId);
        order.put("package", req.packageValue);
        order.put("noncestr", req.nonceStr);
        order.put("timestamp", req.timeStamp);
        assertEquals(server.paySign(order), req.sign);
        // Row 1 of Commodity now holds the id that was paid for.
        assertEquals(Integer.valueOf(2), DataSupport.find(Commodity.class, 1).getCommodity());
        // The stub does not answer paid here, so no result screen starts and no dialog appears.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void paidAnswerShowsPayCompleteAndClosingReloadsTheMainPage() {
        // The stub now answers paid, so the app starts WXPayEntryActivity.
        WXAPIFactory.answerPaidForTest(true);
        js.transmission("3");
        js.payChooseDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_left).performClick();
        assertEquals("javascript:androidCallJsPay('1')", page());
        js.WXPay("1", "CODE", "10001");
        requestsDone();
        Intent back = shadow.getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, back).setup();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        // Closing the pay-complete dialog sends the shell back to its main page.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MAIN, page());
    }

    @Test
    public void markAndTransmissionStoreTheirRows() {
        js.mark("10002");
        assertEquals("10002", DataSupport.find(Config.class, 1).getUid());
        js.transmission("4");
        assertEquals("4", DataSupport.find(Commodity.class, 1).getPageM());
        js.transmission("5");
        assertEquals("5", DataSupport.find(Commodity.class, 1).getPageM());
        // Each table keeps a single row, id 1, which later calls overwrite instead of adding a
        // second row.
        assertNull(DataSupport.find(Commodity.class, 2));
    }

    @Test
    public void refreshMainPageToastsAndLoadsTheMainPage() {
        // Starts from a blank page so the check below proves a new load happened.
        view.loadUrl("about:blank");
        js.refreshMainPage("http://web.server.example/kdg/paid");
        // The argument is only toasted; the page loaded is always MAIN, whatever URL is passed.
        assertEquals("http://web.server.example/kdg/paid", ShadowToast.getTextOfLatestToast());
        assertEquals(MAIN, page());
    }

    @Test
    public void androidBaseJudgeLogs() {
        js.androidBaseJudge();
        assertEquals("androidBaseJudge", ShadowLog.getLogsForTag("androidBaseJudge").get(0).msg);
    }
}
