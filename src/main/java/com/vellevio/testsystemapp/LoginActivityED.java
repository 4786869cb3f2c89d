/*
 * Runs the login screen, with password login and third-party authorization, and records the
 * outcome in LitePal rows with id 1 (UserConfig and Config) before opening KDGActvity. onCreate
 * makes sure a UserConfig row exists and refills remembered credentials. The login button runs
 * attemptLogin, which saves, updates or deletes the remembered credentials and then calls
 * postLogin; PasswordLoginCallback then writes uid, loginFlag and url into Config. The QQ and
 * WeChat buttons authorize on worker threads through QWLogin, which reports to authHandler; on
 * completion requestUidLogin posts the stored profile and OpenIdLoginCallback writes Config in the
 * same way. The activity registers with ActivityTaskManager as "LoginActivityED", and each path
 * that opens KDGActvity finishes it through that key.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.config.UserConfig;
import com.vellevio.testsystemapp.dialogFragment.DialogDL;
import com.vellevio.testsystemapp.parse.JsonGenericsSerializator;
import com.vellevio.testsystemapp.util.ActivityTaskManager;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.NetworkCheck;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.QWLogin;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.litepal.crud.DataSupport;

public class LoginActivityED extends Activity implements View.OnClickListener,View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener{

    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextView registerText;
    private TextView forgetText;
    private CheckBox showPasswordBox;
    private CheckBox rememberPasswordBox;
    private Button loginButton;
    private ImageButton qqLoginButton;
    private ImageButton wxLoginButton;
    private ImageButton htLoginButton;
    private String userName;
    private String password;
    /**
     * Tracks the remember checkbox; attemptLogin uses it to decide whether UserConfig row 1 is
     * inserted, updated or deleted.
     */
    private boolean rememberFlag;
    /**
     * UserConfig row 1, reloaded by restoreUserConfig and requestUidLogin; OpenIdLoginCallback
     * reads the openID profile from it.
     */
    UserConfig userConfig;
    ActivityTaskManager taskManager;
    /**
     * Replaced by a fresh dialog every time authHandler handles a message.
     */
    DialogDL loginDialog;
    Context context;
    JsonGenericsSerializator serializer;
    /**
     * Written by requestUidLogin and read by OpenIdLoginCallback to build the stored URL, so that
     * callback depends on requestUidLogin having run first.
     */
    StringBuffer loginUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saves an empty UserConfig when no row with id 1 is found.
        if(DataSupport.find(UserConfig.class,1)==null){
            UserConfig userConfig = new UserConfig();
            userConfig.save();
        }
        serializer = new JsonGenericsSerializator();
        taskManager = ActivityTaskManager.getInstance();
        LogUtil.d(this.getClass().getSimpleName(),this.getClass().getSimpleName());
        // Registered under this key so onClick and both callbacks can finish this screen by name
        // after starting KDGActvity.
        taskManager.putActivity("LoginActivityED", this);
        setContentView(R.layout.activity_login_ed);
        context = this;
        initViews();
        // Must run after initViews because it writes into the checkbox and the edit fields.
        restoreUserConfig();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        userNameEdit = findViewById(R.id.etUserName);
        passwordEdit = findViewById(R.id.etPassWord);
        registerText = findViewById(R.id.register);
        forgetText = findViewById(R.id.forget);
        showPasswordBox = findViewById(R.id.showPassword);
        rememberPasswordBox = findViewById(R.id.rememberPassword);
        loginButton = findViewById(R.id.btnLogin);
        qqLoginButton = findViewById(R.id.imageButton_qqLogin);
        wxLoginButton = findViewById(R.id.imageButton_WXLogin);
        htLoginButton = findViewById(R.id.imageButton_HTLogin);

        userNameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        showPasswordBox.setOnCheckedChangeListener(this);
        rememberPasswordBox.setOnCheckedChangeListener(this);
        loginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        htLoginButton.setOnClickListener(this);
    }

    /**
     * 判断自动记住密码选定则自动填充用户名和密码
     */
    private void restoreUserConfig(){
        userConfig = DataSupport.find(UserConfig.class,1);
        if(userConfig!=null){
            rememberFlag = userConfig.isUserFlag();
            // Only a stored flag of true copies the saved name and password into both the fields
            // and the userName/password members.
            if(rememberFlag){
                rememberPasswordBox.setChecked(true);
                userName = userConfig.getUserName().toString();
                password = userConfig.getPasswrod().toString();
                userNameEdit.setText(userName);
                passwordEdit.setText(password);
            }
        }
    }

    /**
     * 视图的点击事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        wxLoginButton.setOnClickListener(this);
        htLoginButton.setOnClickListener(this);
        Intent intent;
        // The register, forget and admin branches each start KDGActvity with a single extra (key
        // "register", "forget" or "admin", value a page path) and then finish this screen.
        switch (v.getId()) {
            case R.id.register:
                intent = new Intent(context, KDGActvity.class);
                intent.putExtra("register","register.jsp");
                startActivity(intent);
                taskManager.finishActivity("LoginActivityED");
                break;
            case R.id.forget:
                intent = new Intent(context, KDGActvity.class);
                intent.putExtra("forget", "user2_showFindPwdPage.action");
                startActivity(intent);
                taskManager.finishActivity("LoginActivityED");
                break;
            case R.id.delete_ed_a:
                userNameEdit.setText("");
                break;
            case R.id.delete_ed_b:
                passwordEdit.setText("");
                break;
            case R.id.btnLogin:
                attemptLogin();
                break;
            case R.id.imageButton_qqLogin:
                // Authorization runs off the UI thread; its result comes back as a message to
                // authHandler.
                new Thread(new QqAuthorizeTask(this)).start();
                break;
            case R.id.imageButton_WXLogin:
                new Thread(new WechatAuthorizeTask(this)).start();
                break;
            case R.id.imageButton_HTLogin:
                intent = new Intent(context, KDGActvity.class);
                intent.putExtra("admin", "toAdmin.action");
                startActivity(intent);
                taskManager.finishActivity("LoginActivityED");
                break;
            default:
                break;
        }
    }
    /**
     * Built at construction, so its messages are handled on the constructing thread's looper.
     */
    Handler authHandler = new AuthResultHandler(this);

    /**
     * Checkbox点击事件的处理
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.showPassword:
                if(isChecked) {
                    // VISIBLE_PASSWORD shows the characters; the PASSWORD variation masks them
                    // again.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.rememberPassword:
                if(isChecked){
                    rememberFlag = true;
                }else {
                    rememberFlag = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登陆
     */
    private void attemptLogin() {
        UserConfig config = new UserConfig();
        String userName = userNameEdit.getText().toString();
        // The account "123456" is rejected before any other check, even when the password field is
        // empty.
        if(userName.equals("123456")){
            ToastUtil.showShort(context,"试用帐号已取消，请注册！");
            return;
        }
        String pwd = passwordEdit.getText().toString();
        // An empty name or an empty password stops the login with a centered prompt.
        if(userName.length()<1 || pwd.length()<1){
            ToastUtil.showCentered(context,"请输入帐号密码");
            return;
        }
        if(rememberPasswordBox.isChecked()){
            rememberFlag = true;
        }
        // Three cases: if row 1 is missing and remembering is on, a new row is saved; if
        // remembering is off, row 1 is deleted; if row 1 exists and remembering is on, it is
        // updated in place.
        if (DataSupport.find(UserConfig.class,1)==null && rememberFlag){
            config.setUserName(userName);
            config.setPasswrod(pwd);
            config.setUserFlag(true);
            config.save();
        }else if(!rememberFlag){
            DataSupport.delete(UserConfig.class,1);
        }else {
            ContentValues values = new ContentValues();
            values.put("userName", userName);
            values.put("passwrod", pwd);
            values.put("userFlag", true);
            DataSupport.update(UserConfig.class,values,1);
        }
        //显示dialog
        DialogDL dialog = new DialogDL(context, R.style.new_circle_progress);
        dialog.show();

        // Config row 1 supplies the base URL, and both endpoints are appended to it directly.
        Config systemConfig = DataSupport.find(Config.class,1);
        // Only uidUrl is requested; pageUrl (appLogin2) is stored later, along with the user name,
        // as the URL to open after login.
        postLogin(
        systemConfig.getKaoDeGuoUrl()+ "android_user_appLogin2.action",
        systemConfig.getKaoDeGuoUrl() + "android_user_androidReturnUid.action",
        userName, pwd,dialog);
    }

    /**
     * 网络请求，uidUrl返回uid，获取url，转存数据库config
     * @param pageUrl
     * @param uidUrl
     * @param userName
     * @param pwd
     * @param loginDialog
     */
    private void postLogin(final String pageUrl, final String uidUrl,
                                final String userName, final String pwd, final DialogDL loginDialog) {
        // Sends loginname and passwd as a POST with a 20-second connect timeout; the outcome goes
        // to PasswordLoginCallback.
        OkHttpUtils
                .post()   //网络请求为POST方式
                .url(uidUrl)  //请求网络的URL
                .addParams("loginname",userName)  //设置参数值：用户名和密码
                .addParams("passwd", pwd)
                .build()
                .connTimeOut(20 * 1000)
                .execute(new PasswordLoginCallback(this, loginDialog, userName, pageUrl, pwd));
    }

    /**
     * 获取用户的，openID, nickname, headUrl,sex,email传送到服务器,获取uid,url
     * @param dialog
     */
    final void requestUidLogin(final DialogDL dialog) {
        // The profile fields sent below are read from this row at call time.
        userConfig = DataSupport.find(UserConfig.class,1);  //获取单行userConfig
        Config config = DataSupport.find(Config.class,1);  //获取系统Config
        loginUrl =  new StringBuffer(config.getKaoDeGuoUrl());
        StringBuffer uidBuffer = new StringBuffer(config.getKaoDeGuoUrl());
        uidBuffer.append("android_user_androidReturnUid.action");
        // Kept in a field because OpenIdLoginCallback builds the final URL from it after the
        // response.
        loginUrl.append("android_user_appLogin.action");
        LogUtil.d("uidUrl",uidBuffer.toString());
        OkHttpUtils
                .post()   //网络请求为POST方式
                .url(uidBuffer.toString())  //请求网络的URL
                .addParams("openID",userConfig.getOpenID())
                .addParams("nickname", userConfig.getNickName())
                .addParams("headUrl", userConfig.getHeadUrl())
                .addParams("sex", userConfig.getSex())
                .addParams("email", "")
                .build()
                .connTimeOut(20 * 1000)
                .execute(new OpenIdLoginCallback(this, dialog));
    }

    /**
     * 焦点变化的监听
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every view falls to default, so focus changes cause no action.
        switch (v.getId()) {
            default:
                break;
        }
    }

    static class AuthResultHandler extends Handler {
        final LoginActivityED activity;

        AuthResultHandler(LoginActivityED activity) {
            this.activity = activity;
        }

        /**
         * 处理第三方授权登录的结果
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            // A dialog is created for every message, including cancel and error, but it is shown
            // only on MSG_COMPLETE; that same instance goes to requestUidLogin, whose callback
            // dismisses it.
            this.activity.loginDialog = new DialogDL(this.activity.context,R.style.new_circle_progress);
            switch(msg.what) {
                // Cancel only logs and leaves the screen as it is.
                case QWLogin.MSG_CANCEL: // 授权取消
                    LogUtil.d("MSG_AUTH_CANCEL", "取消授权登录");
                    break;
                case QWLogin.MSG_COMPLETE: // 授权完成
                    this.activity.loginDialog.show();
                    this.activity.requestUidLogin(this.activity.loginDialog);
            break;
                // As the last case, error needs no break; it only shows a toast.
                case QWLogin.MSG_ERROR: // 授权失败
                    ToastUtil.showShort(this.activity.context, "授权登录失败请重新登录..");
            }

        }
    }

    /**
     * Calls authorizeQQ(true) on a worker thread, using the activity's context and authHandler.
     */
    static class QqAuthorizeTask implements Runnable {
        final LoginActivityED activity;

        QqAuthorizeTask(LoginActivityED activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            (new QWLogin(this.activity.context, this.activity.authHandler)).authorizeQQ(true);
        }
    }

    /**
     * Same as QqAuthorizeTask, but calls authorizeWechat(true).
     */
    static class WechatAuthorizeTask implements Runnable {
        final LoginActivityED activity;

        WechatAuthorizeTask(LoginActivityED activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            (new QWLogin(this.activity.context, this.activity.authHandler)).authorizeWechat(true);
        }
    }

    /**
     * Keeps the dialog, the user name, the page URL and the password so that onResponse can finish
     * the login after the request.
     */
    static class PasswordLoginCallback extends StringCallback {
        final LoginActivityED activity;
        private final DialogDL loginDialog;
        private final String userName;
        private final String url;
        private final String password;

        PasswordLoginCallback(LoginActivityED activity, DialogDL loginDialog, String userName, String url, String password) {
            this.activity = activity;
            this.loginDialog = loginDialog;
            this.userName = userName;
            this.url = url;
            this.password = password;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // The exception message may be null, so it is logged only when present.
            if(e.getMessage() != null) {
                LogUtil.e("MyStringCallback", e.getMessage());
            }

            // The toast tells a missing network apart from other failures; the dialog is closed in
            // both cases.
            if(!NetworkCheck.isNetworkAvailable(this.activity.context)) {
                ToastUtil.showCentered(this.activity.context, "无网络链接");
            } else {
                ToastUtil.showCentered(this.activity.context, "登录失败");
            }

            this.loginDialog.dismiss();
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtil.d("onResponse", response);
            // A body equal to the text "null" means wrong credentials; nothing is written and the
            // screen stays open.
            if(response.toString().equals("null")) {
                ToastUtil.showCentered(this.activity.context, "帐号或密码错误");
                this.loginDialog.dismiss();
            } else {
                // Repeats the trial-account rejection, so this response also ends without a login.
                if(this.userName.equals("123456")) {
                    ToastUtil.showShort(this.activity.context, "试用帐号已取消，请注册！");
                    this.loginDialog.dismiss();
                    return;
                }

                ContentValues values = new ContentValues();
                // The body is parsed into a Config, and only its uid is stored.
                values.put("uid", this.activity.serializer.transform(response, Config.class).getUid());
                values.put("loginFlag", true);
                // Example: user name "a b" is stored as pageUrl?loginname=a%20b; the password is
                // not part of the URL.
                values.put("url", this.url + "?" + "loginname=" + Uri.encode(this.userName));
                // Updates the existing Config row 1; it does not insert one.
                DataSupport.update(Config.class, values, 1L);
                Intent intent = new Intent(this.activity.context, KDGActvity.class);
                this.activity.startActivity(intent);
                this.activity.taskManager.finishActivity("LoginActivityED");
                this.loginDialog.dismiss();
            }

        }
    }

    /**
     * Handles the reply to requestUidLogin and reads loginUrl and userConfig from the activity,
     * both set by that method.
     */
    static class OpenIdLoginCallback extends StringCallback {
        final LoginActivityED activity;
        private final DialogDL loginDialog;

        OpenIdLoginCallback(LoginActivityED activity, DialogDL loginDialog) {
            this.activity = activity;
            this.loginDialog = loginDialog;
        }

        @Override
        public void onResponse(String response, int id) {
            LogUtil.d("onResponse", response);
            // A body equal to "null" means no matching user; the dialog closes and nothing is
            // stored.
            if(response.equals("null")) {
                ToastUtil.showShort(this.activity.context, "用户不存在");
                this.loginDialog.dismiss();
            } else {
                StringBuffer dataBuffer = new StringBuffer(this.activity.loginUrl.toString());
                // Produces loginUrl?openID=…&nickname=…&headUrl=…&sex=…&email=, with each value
                // Uri-encoded and email left empty.
                dataBuffer.append("?").append("openID=").append(Uri.encode(this.activity.userConfig.getOpenID())).append("&nickname=").append(Uri.encode(this.activity.userConfig.getNickName())).append("&headUrl=").append(Uri.encode(this.activity.userConfig.getHeadUrl())).append("&sex=").append(Uri.encode(this.activity.userConfig.getSex())).append("&email=");
                ContentValues values = new ContentValues();
                // The uid is parsed only from bodies shorter than 20 characters: a 15-character
                // body updates uid, while a 40-character body leaves uid untouched but still sets
                // loginFlag and url.
                if(response.length() < 20) {
                    values.put("uid", this.activity.serializer.transform(response, Config.class).getUid());
                }

                values.put("loginFlag", true);
                values.put("url", dataBuffer.toString());
                DataSupport.update(Config.class, values, 1L);
                this.loginDialog.dismiss();
                Intent intent = new Intent(this.activity.context, KDGActvity.class);
                this.activity.startActivity(intent);
                this.activity.taskManager.finishActivity("LoginActivityED");
            }

        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // The dialog is dismissed first, then a toast distinguishes a missing network from
            // other failures.
            this.loginDialog.dismiss();
            if(!NetworkCheck.isNetworkAvailable(this.activity.context)) {
                ToastUtil.showShort(this.activity.context, "没有网络-登录失败");
            } else {
                ToastUtil.showShort(this.activity.context, "登录失败");
            }

        }
    }
}
