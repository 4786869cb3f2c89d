/*
 * Robolectric tests of the login screen LoginActivityED against a local BackendServer. They cover
 * account and password login, the remember-password row, show-password, QQ and WeChat sign-in
 * through ShareSDK's test hooks, and the register, forgot-password and admin buttons. Each test
 * starts the screen, types into the two fields and clicks through press. It then checks toasts,
 * the stored config and user rows through LoginChecks, and whether the web shell was opened.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vellevio.testsystemapp.config.UserConfig;
import com.vellevio.testsystemapp.util.ConstantUtil;
import com.vellevio.testsystemapp.webview.KDGWebviewX5Kernel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static com.vellevio.testsystemapp.LoginChecks.assertWebShellOpened;
import static com.vellevio.testsystemapp.LoginChecks.config;
import static com.vellevio.testsystemapp.LoginChecks.progressClosed;
import static com.vellevio.testsystemapp.LoginChecks.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityEDTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        TestSupport.firstRun();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the ShareSDK test state set up by giveUserForTest, between tests.
        ShareSDK.resetForTest();
    }

    private static LoginActivityED start() {
        return Robolectric.buildActivity(LoginActivityED.class).setup().get();
    }

    private static void type(Activity a, String name, String pwd) {
        ((EditText) a.findViewById(R.id.etUserName)).setText(name);
        ((EditText) a.findViewById(R.id.etPassWord)).setText(pwd);
    }

    /** Clicks, then waits for a toast or the screen's end. */
    private static void press(Activity a, int id) {
        // Counting toasts before the click lets the wait notice a new toast even when its text
        // repeats an earlier one.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestSupport.waitUntil("an answer", () -> ShadowToast.shownToastCount() > toasts || a.isFinishing());
    }

    @Test
    public void rightPasswordStoresUidAndOpensTheWebShell() {
        LoginActivityED login = start();
        type(login, "student01", "pass1234");
        press(login, R.id.btnLogin);

        assertWebShellOpened(login);
        // The stored uid and URL are exact expected values for this account; the URL is BASE_URL
        // plus the login action, with the name as its query parameter.
        assertEquals("10001", config().getUid());
        assertEquals(ConstantUtil.BASE_URL + "android_user_appLogin2.action?loginname=student01", config().getUrl());
    }

    @Test
    public void refusedLoginsToastAndLeaveConfigAlone() {
        LoginActivityED login = start();
        press(login, R.id.btnLogin);
        assertEquals("请输入帐号密码", ShadowToast.getTextOfLatestToast());
        type(login, "123456", "123456");
        press(login, R.id.btnLogin);
        // This pair is refused on the device: the toast appears without any dialog ever having
        // been shown, so no request was made.
        assertEquals("试用帐号已取消，请注册！", ShadowToast.getTextOfLatestToast());
        assertNull("no request", ShadowDialog.getLatestDialog());

        // A wrong password does reach the server, as the closed progress dialog shows; nothing is
        // stored and the screen stays open.
        type(login, "student01", "pass");
        press(login, R.id.btnLogin);
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(progressClosed());
        assertFalse(login.isFinishing() || config().isLoginFlag());
    }

    @Test
    public void withoutServerTheToastFollowsTheNetworkState() {
        // Without a server the message depends on connectivity: with a network active the login
        // simply fails, and with the active network removed the screen reports that there is no
        // connection.
        server.stop();
        LoginActivityED login = start();
        type(login, "student01", "pass1234");
        press(login, R.id.btnLogin);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(progressClosed());

        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(login, R.id.btnLogin);
        assertEquals("无网络链接", ShadowToast.getTextOfLatestToast());
        assertTrue(progressClosed());
    }

    @Test
    public void rememberPasswordFillsTheNextStartAndUntickedRemovesTheRow() {
        LoginActivityED login = start();
        type(login, "student01", "pass");
        ((CheckBox) login.findViewById(R.id.rememberPassword)).setChecked(true);
        // Ticking remember-password saves the name and password even though this login is refused,
        // because pass is the wrong password.
        press(login, R.id.btnLogin);

        LoginActivityED again = start();
        assertEquals("student01", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("pass", ((EditText) again.findViewById(R.id.etPassWord)).getText().toString());
        CheckBox remember = again.findViewById(R.id.rememberPassword);
        assertTrue(remember.isChecked());
        // Unticking the box and logging in again removes the stored user row, so user() becomes
        // null.
        remember.setChecked(false);
        press(again, R.id.btnLogin);
        assertNull(user());

        // ticked again on the same screen: the row is made anew
        remember.setChecked(true);
        type(again, "student01", "pass1234");
        press(again, R.id.btnLogin);
        assertTrue(again.isFinishing());
        // A fresh screen shows the password from the latest successful login, which proves the
        // recreated row was saved.
        assertEquals("pass1234", ((EditText) start().findViewById(R.id.etPassWord)).getText().toString());
    }

    @Test
    public void showPasswordShowsTheText() {
        LoginActivityED login = start();
        EditText password = login.findViewById(R.id.etPassWord);
        // The password field starts masked, and checking showPassword removes the
        // PasswordTransformationMethod.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) login.findViewById(R.id.showPassword)).setChecked(true);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void qqSignInStoresTheUserAndLogsInWithItsUid() {
        // giveUserForTest makes the next QQ authorisation return this openID, nickname, gender
        // code and avatar URL.
        ShareSDK.giveUserForTest(QQ.NAME, "QQ-OPENID-0001", "小明", "m", "http://img.example/xm.png");
        LoginActivityED login = start();
        press(login, R.id.imageButton_qqLogin);

        assertWebShellOpened(login);
        UserConfig user = user();
        // Gender code m is stored as the male character, and the other fields are stored as given.
        assertEquals("QQ-OPENID-0001 小明 http://img.example/xm.png 男",
                user.getOpenID() + " " + user.getNickName() + " " + user.getHeadUrl() + " " + user.getSex());
        assertEquals("20001", config().getUid());
        // Each profile value is percent-encoded into the login URL, including the non-ASCII
        // nickname and the avatar URL.
        assertEquals(ConstantUtil.BASE_URL + "android_user_appLogin.action?openID=QQ-OPENID-0001&nickname=%E5%B0%8F%E6%98%8E"   // 小明
                + "&headUrl=http%3A%2F%2Fimg.example%2Fxm.png&sex=%E7%94%B7&email=", config().getUrl());
    }

    @Test
    public void wechatSignInRefusalsAndSignInAfterTheRowWasRemoved() {
        LoginActivityED login = start();
        // With no user supplied to ShareSDK, WeChat authorisation fails and the screen shows a
        // toast.
        press(login, R.id.imageButton_WXLogin);
        assertEquals("授权登录失败请重新登录..", ShadowToast.getTextOfLatestToast());

        ShareSDK.giveUserForTest(Wechat.NAME, "WX-OPENID-9999", "路人", "f", "http://img.example/lr.png");
        press(login, R.id.imageButton_WXLogin);
        // The server refuses an unknown openID, yet the user row is still written, with gender
        // code f stored as the female character.
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(progressClosed());
        assertEquals("女", user().getSex());

        // a login without "remember password" removes row 1; signing in must still work
        type(login, "student01", "pass");
        press(login, R.id.btnLogin);
        assertNull(user());
        // A null gender must not block sign-in after the row was removed; the server then gives
        // uid 20002.
        ShareSDK.giveUserForTest(Wechat.NAME, "WX-OPENID-0002", "小红", null, "http://img.example/xh.png");   // no gender set
        press(login, R.id.imageButton_WXLogin);
        assertWebShellOpened(login);
        assertEquals("20002", config().getUid());
    }

    @Test
    public void registerForgetAndAdminOpenTheirPagesInTheWebShell() {
        // Parallel arrays: each button has to finish the login screen and open the web shell at
        // the matching page under the web server's base.
        int[] buttons = {R.id.register, R.id.forget, R.id.imageButton_HTLogin};
        String[] pages = {"register.jsp", "user2_showFindPwdPage.action", "toAdmin.action"};
        for (int i = 0; i < buttons.length; i++) {
            LoginActivityED login = start();
            login.findViewById(buttons[i]).performClick();
            assertTrue(login.isFinishing());
            Intent next = shadowOf(login).getNextStartedActivity();
            // The started intent is replayed into KDGActvity so the test can read the URL that its
            // X5 view actually loaded.
            KDGActvity shell = Robolectric.buildActivity(KDGActvity.class, next).setup().get();
            KDGWebviewX5Kernel web = shell.findViewById(R.id.ww);
            // The X5 view wraps a platform WebView, and that WebView's shadow records the last URL
            // loaded.
            assertEquals("http://web.server.example/kdg/" + pages[i],
                    shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        }
    }
}
