/*
 * Drives LoginActivity under Robolectric against a local BackendServer, clicking its buttons and
 * reading the outcome back from toasts, from the stored Config and UserConfig rows (through
 * LoginChecks), and from the activity it starts next. Each test gets a new server and
 * TestSupport.firstRun() before any screen is built. Afterwards the server is stopped and
 * ShareSDK's test state is reset. press() is the point where every test waits, so assertions made
 * after a click see the finished login attempt.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellevio.testsystemapp.util.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        TestSupport.firstRun();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets ShareSDK's test state so users handed over with giveUserForTest in one test do
        // not carry into the next.
        ShareSDK.resetForTest();
    }

    private static LoginActivity start() {
        // setup() runs the activity through create, start and resume, so its views exist and their
        // listeners are attached before a test clicks them.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void type(Activity a, String name, String pwd) {
        field(a, R.id.zh_edit).setText(name);
        field(a, R.id.mima_edit).setText(pwd);
    }

    /** Clicks, then waits for a toast, the screen's end or the progress dialog's close. */
    private static void press(Activity a, int id) {
        // The toast count is read before the click, so only a new toast ends the wait and a toast
        // left from an earlier press does not. A successful login ends it by finishing the screen,
        // and a failed request ends it by closing the progress dialog.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestSupport.waitUntil("an answer", () -> ShadowToast.shownToastCount() > toasts || a.isFinishing() || progressClosed());
    }

    @Test
    public void passwordLoginOpensTheWebShell() {
        LoginActivity login = start();
        // The first press is made with both fields empty, and the second with a wrong password.
        press(login, R.id.ordinary_login);
        assertEquals("请输入帐号密码", ShadowToast.getTextOfLatestToast());
        type(login, "teacher02", "chalk");
        press(login, R.id.ordinary_login);
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        // A rejected password leaves the screen open and the stored login flag unset.
        assertFalse(login.isFinishing() || config().isLoginFlag());

        type(login, "teacher02", "chalk-2024");
        press(login, R.id.ordinary_login);
        assertWebShellOpened(login);
        // On success, Config row 1 keeps the login URL built from BASE_URL and the account name.
        assertEquals(ConstantUtil.BASE_URL + "android_user_appLogin2.action?loginname=teacher02", config().getUrl());

        // With the server stopped the request cannot connect, so a fresh screen must show the
        // failure toast and still dismiss its progress dialog.
        server.stop();
        LoginActivity offline = start();
        type(offline, "teacher02", "chalk-2024");
        press(offline, R.id.ordinary_login);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(progressClosed());
    }

    @Test
    public void rememberIsStoredWhateverRowOneHoldsAndFillsTheNextStart() {
        Robolectric.buildActivity(LoginActivityED.class).setup();   // leaves row 1 with no account remembered
        LoginActivity login = start();
        CheckBox remember = login.findViewById(R.id.rememberPassword);
        // The remember box is checked before the login, so UserConfig row 1 is written even though
        // the ED screen left that row empty.
        remember.setChecked(true);
        type(login, "student01", "pass");
        press(login, R.id.ordinary_login);
        assertEquals("student01", user().getUserName());

        // Logging in with the box unchecked removes the remembered row.
        remember.setChecked(false);
        press(login, R.id.ordinary_login);
        assertNull(user());
        remember.setChecked(true);
        type(login, "student01", "pass1234");
        press(login, R.id.ordinary_login);

        // A new screen reads the remembered row and fills both fields. Its password stays masked
        // until showPassword is checked.
        LoginActivity again = start();
        assertEquals("student01", field(again, R.id.zh_edit).getText().toString());
        assertEquals("pass1234", field(again, R.id.mima_edit).getText().toString());
        EditText password = field(again, R.id.mima_edit);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) again.findViewById(R.id.showPassword)).setChecked(true);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        password.setText("pass");   // the remembered account with a changed password
        press(again, R.id.ordinary_login);
        // Logging in with a changed password overwrites the stored one, so the next screen is
        // filled with it.
        assertEquals("pass", field(start(), R.id.mima_edit).getText().toString());
    }

    @Test
    public void focusShowsTheClearButtonAndLightsTheField() {
        LoginActivity login = start();
        type(login, "student01", "pass1234");
        // Each row holds, in order: the edit field, its icon, its underline view, its clear
        // button, the lit icon drawable and the unlit icon drawable.
        Object[][] rows = {
                {R.id.zh_edit, R.id.zhanghu, R.id.hengxian, R.id.delete_img, R.drawable.zh_true, R.drawable.zh_false},
                {R.id.mima_edit, R.id.mima, R.id.hengxian2, R.id.delete_img2, R.drawable.mima_true, R.drawable.mima_false}};
        // Each field is focused in turn, then both rows are checked. For example, with i = 0 the
        // account row shows zh_true, the lit underline colour and a visible clear button, while
        // the password row shows mima_false, the unlit colour and a GONE button.
        for (int i = 0; i < 2; i++) {
            field(login, (int) rows[i][0]).requestFocus();
            for (int j = 0; j < 2; j++) {
                boolean lit = i == j;
                ImageView icon = login.findViewById((int) rows[j][1]);
                assertEquals(rows[j][lit ? 4 : 5], shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(login.getColor(lit ? R.color.hengxian_true : R.color.hengxian_false),
                        ((ColorDrawable) login.findViewById((int) rows[j][2]).getBackground()).getColor());
                assertEquals(lit ? View.VISIBLE : View.GONE, login.findViewById((int) rows[j][3]).getVisibility());
            }
            // Clicking the focused row's clear button empties that field.
            login.findViewById((int) rows[i][3]).performClick();
            assertEquals("", field(login, (int) rows[i][0]).getText().toString());
        }
    }

    @Test
    public void qqAndWechatSignInLogInWithTheOpenId() {
        LoginActivity login = start();
        // No ShareSDK user has been given yet, so WeChat authorisation fails with a toast.
        press(login, R.id.wx_login);
        assertEquals("授权登录失败请重新登录..", ShadowToast.getTextOfLatestToast());
        ShareSDK.giveUserForTest(Wechat.NAME, "WX-OPENID-9999", "路人", "f", "http://img.example/lr.png");
        press(login, R.id.wx_login);
        // Even with a WeChat user given, this press leaves the screen open.
        assertFalse(login.isFinishing());

        // A QQ user logs in: the web shell opens and UserConfig keeps the QQ open id.
        ShareSDK.giveUserForTest(QQ.NAME, "QQ-OPENID-0001", "小明", "m", "http://img.example/xm.png");
        press(login, R.id.qq_login);
        assertWebShellOpened(login);
        assertEquals("QQ-OPENID-0001", user().getOpenID());
        // The nickname and head URL are percent-encoded UTF-8. The sex "m" is sent as a different
        // encoded value, and email is left empty.
        assertEquals(ConstantUtil.BASE_URL + "android_user_appLogin.action?openID=QQ-OPENID-0001&nickname=%E5%B0%8F%E6%98%8E"   // 小明
                + "&headUrl=http%3A%2F%2Fimg.example%2Fxm.png&sex=%E7%94%B7&email=", config().getUrl());
    }

    @Test
    public void registerOpensTheRegisterPage() {
        LoginActivity login = start();
        // Clicking register finishes the login screen and starts the next one, with "register.jsp"
        // in the "register" extra.
        login.findViewById(R.id.register).performClick();
        assertTrue(login.isFinishing());
        assertEquals("register.jsp", shadowOf(login).getNextStartedActivity().getStringExtra("register"));
    }
}
