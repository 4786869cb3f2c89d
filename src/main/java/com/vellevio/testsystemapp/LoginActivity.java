/*
 * Shows the sign-in screen and logs the user in either with account and password or through QQ or
 * WeChat authorization. On success it writes a login flag and a replay URL into Config row 1 and
 * opens KDGActvity. Both paths read or write row 1 of the LitePal tables UserConfig and Config.
 * The remember-password checkbox decides whether the saved UserConfig credentials are created,
 * updated or deleted. Third-party authorization reports back through the handler, which on
 * completion shows a progress dialog and calls loginByOpenId.
 */
package com.vellevio.testsystemapp;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.config.UserConfig;
import com.vellevio.testsystemapp.dialogFragment.DialogDL;
import com.vellevio.testsystemapp.util.ActivityTaskManager;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.NetworkCheck;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.vellevio.testsystemapp.widget.QWLogin;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.litepal.crud.DataSupport;

/**
 * One instance listens for clicks, focus changes and checkbox changes, so each callback switches
 * on the view id.
 */
public class LoginActivity extends BaseActiviy implements View.OnClickListener,View.OnFocusChangeListener,CompoundButton.OnCheckedChangeListener {

	private EditText accountEdit;  //用户名输入框

	private ImageView accountIcon;  //输入框前 用户名图标

	private View accountDivider;    //横线

	private ImageView deleteAccountImg;    //删除用户名图标

	
	private EditText passwordEdit;  //密码输入框

	private ImageView passwordIcon;  //输入框前 密码图标

	private View passwordDivider;    //横线

	private ImageView deletePasswordImg;    //删除密码图标


	private CheckBox rememberPasswordBox;  //记住密码选择框
	private CheckBox showPasswordBox;      //是否显示密码选择框
	private Button loginButton;             //登录按钮
	private ImageView qqLoginImg;				   //qq登录
	private ImageView wxLoginImg; 

	
	
	private TextView registerText;  //登录窗内注册文本
    /**
     * Mirrors the remember-password checkbox; set by onCheckedChanged, and indirectly by
     * loadUserConfig, and read by doLogin.
     */
    private boolean rememberFlag;//保存账号密码标志位
	
	/**
	 * Credentials loaded from UserConfig at start; they stay null when nothing is remembered, and
	 * doLogin compares the typed values against them to avoid rewriting an unchanged row.
	 */
	private String userName,password;
	UserConfig userConfig;
	
	/**
	 * Kept as a field because loginByOpenId's response callback reads it again to build the stored
	 * URL.
	 */
	StringBuffer requestUrl;
	Context context;
	ActivityTaskManager taskManager;
	/**
	 * Replaced by the handler on every authorization message.
	 */
	DialogDL dialog;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        taskManager= ActivityTaskManager.getInstance();
	        // Registering under the key "LoginActivity" lets the register and success paths close
	        // this screen with finishActivity.
	        taskManager.putActivity("LoginActivity",this);
	        setContentView(R.layout.activity_login);
	        context =this;
	        // initViews must run first: loadUserConfig fills the edit texts and checks the box,
	        // which needs the views and fires onCheckedChanged to set rememberFlag.
	        initViews();
	        loadUserConfig();//加载用户偏好设置
	       

	    }

	
	 
	 private void loadUserConfig(){

			// Row id 1 is used as the single settings row; find returns null before any row is
			// saved or after doLogin deleted it.
			userConfig=DataSupport.find(UserConfig.class, 1);//得到用户配置表
			if (userConfig!=null) {
				rememberFlag=userConfig.isUserFlag();
	            if (rememberFlag) {
					rememberPasswordBox.setChecked(true);
					LogUtil.i("", "用户名"+userName+"密码"+password);
					userName=userConfig.getUserName().toString();
					password=userConfig.getPasswrod().toString();
		            accountEdit.setText(userName);
		            passwordEdit.setText(password);
		        }
				
			}
	 }

	    private void initViews() {
	    	accountEdit=findViewById(R.id.zh_edit);
	        accountIcon=findViewById(R.id.zhanghu);
	        accountDivider=findViewById(R.id.hengxian);
	        deleteAccountImg=findViewById(R.id.delete_img);

	        passwordEdit=findViewById(R.id.mima_edit);
	        passwordIcon=findViewById(R.id.mima);
	        passwordDivider=findViewById(R.id.hengxian2);
	        deletePasswordImg=findViewById(R.id.delete_img2);

	        rememberPasswordBox=findViewById(R.id.rememberPassword);
	        showPasswordBox=findViewById(R.id.showPassword);
	        loginButton=findViewById(R.id.ordinary_login);
	        qqLoginImg=findViewById(R.id.qq_login);
	        wxLoginImg=findViewById(R.id.wx_login);
	        
	        registerText=findViewById(R.id.register);
            registerText.setOnClickListener(this);
	        
	        
	        accountEdit.setOnFocusChangeListener(this);
	        passwordEdit.setOnFocusChangeListener(this);
	        deleteAccountImg.setOnClickListener(this);
	        deletePasswordImg.setOnClickListener(this);
	        rememberPasswordBox.setOnCheckedChangeListener(this);
	        showPasswordBox.setOnCheckedChangeListener(this);
	        loginButton.setOnClickListener(this);
	        qqLoginImg.setOnClickListener(this);
	        wxLoginImg.setOnClickListener(this);

	    }
    @Override
    public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete_img:
			// The clear icons are only visible while their field has focus (see onFocusChange).
			accountEdit.setText("");      //清空用户文本框输入的内容
			break;
		case R.id.delete_img2:
			passwordEdit.setText("");      //清空密码文本框输入的内容
			break;
		case R.id.ordinary_login:
			doLogin();
			break;
		case R.id.register:
			 //跳转到注册页面
            Intent intent=new Intent(context,KDGActvity.class);
            // The extra "register" names the page KDGActvity should open.
            intent.putExtra("register", "register.jsp");
            startActivity(intent);
            taskManager.finishActivity("LoginActivity");
			break;
        case R.id.qq_login:
            // QWLogin answers through the handler with MSG_CANCEL, MSG_ERROR or MSG_COMPLETE; only
            // MSG_COMPLETE continues to loginByOpenId.
            QWLogin qqLogin=new QWLogin(context, handler);
            qqLogin.authorizeQQ(true);
			break;
        case R.id.wx_login:
            QWLogin wxLogin=new QWLogin(context, handler);
            wxLogin.authorizeWechat(true);
			break;

		default:
			break;
		}

	}

    /***
     * 微信或者QQ登录后用openId登录
     */
    final void loginByOpenId(final DialogDL dialog){
        // Re-reads row 1 at call time so the openID, nickname, headUrl and sex sent below are
        // whatever UserConfig holds now; Config row 1 supplies the server base URL.
        userConfig=DataSupport.find(UserConfig.class, 1);//得到用户配置表
        Config config=DataSupport.find(Config.class, 1);
        requestUrl=new StringBuffer(config.getKaoDeGuoUrl());
        requestUrl.append("android_user_appLogin.action");
        OkHttpUtils.post()
                .url(requestUrl.toString())
                     .addParams("openID", userConfig.getOpenID())
                        .addParams("nickname",userConfig.getNickName())
                        .addParams("headUrl", userConfig.getHeadUrl())
                        .addParams("sex", userConfig.getSex())
                        .addParams("email", "")
                        .build()//
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                dialog.dismiss();
                                // A body longer than five characters counts as success; shorter
                                // bodies only close the dialog, with no message.
                                if(response.length()>5){
                                    //保存登录信息
                                    ContentValues values=new ContentValues();
                                    values.put("loginFlag", true);
                                    // Stores the same request as a GET query string with each
                                    // value percent-encoded by Uri.encode and email left empty.
                                    values.put("url", requestUrl.toString()+"?openID="+Uri.encode(userConfig.getOpenID())+"&nickname="+
                                            Uri.encode(userConfig.getNickName())+"&headUrl="+Uri.encode(userConfig.getHeadUrl())+"&sex="+Uri.encode(userConfig.getSex())+"&email=");
                                    DataSupport.update(Config.class, values,1);

                                    Intent intent=new Intent(context,KDGActvity.class);
                                    startActivity(intent);
                                    taskManager.finishActivity("LoginActivity");
                                }
                            }
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dialog.dismiss();
                                // The toast tells a missing network apart from any other failure.
                                if (!NetworkCheck.isNetworkAvailable(context)) {
                                    ToastUtil.showToast(context, "没有网络-登录失败");
                                } else {
                                    ToastUtil.showToast(context, "登录失败");
                                }

                            }
                        });
    }
    /**
     * Rejects an empty account or password, syncs the remembered credentials with the remember
     * flag, then shows a progress dialog and posts to the appLogin2 action.
     */
    private void doLogin(){
		UserConfig newConfig=new UserConfig();
        String loginName=accountEdit.getText().toString();
        String password=passwordEdit.getText().toString();
        if (loginName.length()<1||password.length()<1) {
            ToastUtil.showMessage(LoginActivity.this,"请输入帐号密码");
		}else {
			// A new row is saved only when no settings row exists yet and remember is on.
			if ( DataSupport.find(UserConfig.class, 1)==null&&rememberFlag) {
				//保存用户信息
				newConfig.setUserName(loginName);
				newConfig.setPasswrod(password);
				newConfig.setUserFlag(true);
				newConfig.save();
				
			}
			// Unchecking remember deletes the row, so the next start shows empty fields.
			if (rememberFlag==false) {
				DataSupport.delete(UserConfig.class, 1);
			}else if(!loginName.equals(userName)||!password.equals(this.password)){
				
				// Rewrites the row only when a value changed, e.g. loaded "a"/"x" and typed
				// "a"/"y" differs in password, so it updates; right after a fresh save userName is
				// still null, so the same values are written again.
				ContentValues values=new ContentValues();
				values.put("userName", loginName);
				values.put("passwrod", password);
				values.put("userFlag", true);
				DataSupport.update(UserConfig.class, values,1);
			}
            // requestLogin's callbacks dismiss this dialog on both success and error.
            DialogDL dialog=new DialogDL(context,R.style.new_circle_progress);
            dialog.show();
            Config config=DataSupport.find(Config.class, 1);
            // appLogin2 is the password action; the OpenID path uses appLogin.
            String requestUrl=new StringBuffer(config.getKaoDeGuoUrl()).append("android_user_appLogin2.action").toString();
            requestLogin(requestUrl,loginName,password,dialog);
		}

    }
    /**
     * 发送登录请求
     * requestUrl是登录的网址，loginName,password分别为用户账号和密码
     */
    private void requestLogin(final String requestUrl, final String loginName, final String password, final DialogDL dialog){
        /**通过post方式登录**/
        OkHttpUtils.post().url(requestUrl).addParams("loginname", loginName)
                .addParams("passwd", password)
                .build().connTimeOut(20000).execute(new StringCallback() {
            // Logs the exception message when there is one, shows a network-aware toast, then
            // closes the dialog.
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e.getMessage()!=null)
                {
                    LogUtil.e("MyStringCallback", e.getMessage());
                }

                if (!NetworkCheck.isNetworkAvailable(context)) {
                    ToastUtil.showMessage(context, "无网络链接");
                }else{
                    ToastUtil.showMessage(context, "登录失败");
                }

                dialog.dismiss();

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.i("onResponse", response.toString());
                // Longer than five characters is success; the exact body "null" (four characters)
                // means wrong credentials; any other short body only closes the dialog.
                if (response.toString().length()>5) {
                    //保存登录信息
                    ContentValues values=new ContentValues();
                    values.put("loginFlag", true);
                    // The stored URL carries only the encoded login name, not the password.
                    values.put("url", requestUrl+"?loginname="+Uri.encode(loginName));
                    DataSupport.update(Config.class, values,1);

                    Intent intent=new Intent(LoginActivity.this,KDGActvity.class);
                    startActivity(intent);
                    taskManager.finishActivity("LoginActivity");
                }else if (response.toString().equals("null")) {
                    ToastUtil.showMessage(context, "帐号或密码错误");
                }
                dialog.dismiss();
            }

        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Highlights the icon and divider and shows the clear icon only while the field has focus,
        // reverting all three on blur.
        switch (v.getId()) {
            case R.id.zh_edit:
                if (hasFocus) {                                       //用户名输入框得到焦点
                    accountIcon.setImageResource(R.drawable.zh_true); // 用户名图标设置为白色
                    accountDivider.setBackgroundResource(R.color.hengxian_true);// 横线颜色 设置为白色
                    deleteAccountImg.setVisibility(View.VISIBLE);//  显示删除用户名图标

                } else {
                    accountIcon.setImageResource(R.drawable.zh_false);
                    accountDivider.setBackgroundResource(R.color.hengxian_false);
                    deleteAccountImg.setVisibility(View.GONE);
                }
                break;
            case R.id.mima_edit:
                if (hasFocus) {
                    passwordIcon.setImageResource(R.drawable.mima_true);
                    passwordDivider.setBackgroundResource(R.color.hengxian_true);
                    deletePasswordImg.setVisibility(View.VISIBLE);

                } else {
                    passwordIcon.setImageResource(R.drawable.mima_false);
                    passwordDivider.setBackgroundResource(R.color.hengxian_false);
                    deletePasswordImg.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Only updates the flag; doLogin acts on it at the next login.
            case R.id.rememberPassword:
                if (isChecked) {
                    rememberFlag=true;
                } else {
                    rememberFlag=false;
                }
                break;
            case R.id.showPassword:
                // 是否选中，设置显示或者隐藏输入框的内容
                if (isChecked) {
                    // Switching the input type between visible and masked password shows or hides
                    // the typed text.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Created on the main thread, so authorization results are handled there and may touch views
     * and dialogs.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // A new dialog is made for each message but shown only on completion, where
            // loginByOpenId dismisses it.
            dialog=new DialogDL(context,R.style.new_circle_progress);
            switch (msg.what) {
                case QWLogin.MSG_CANCEL: // 取消授权
                    LogUtil.i("MSG_AUTH_CANCEL", "取消授权登录");
                    break;
                case QWLogin.MSG_ERROR: // 授权失败
                    ToastUtil.showToast(context, "授权登录失败请重新登录..");
                    break;
                case QWLogin.MSG_COMPLETE: // 授权完成
                    dialog.show();
                    loginByOpenId(dialog);
                    break;

            }
        };
    };
}
