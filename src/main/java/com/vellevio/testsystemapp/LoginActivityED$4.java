package com.vellevio.testsystemapp;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.vellevio.testsystemapp.config.Config;
import com.vellevio.testsystemapp.dialogFragment.DialogDL;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.NetworkCheck;
import com.vellevio.testsystemapp.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.litepal.crud.DataSupport;

class LoginActivityED$4 extends StringCallback {
    final LoginActivityED activity;
    private final DialogDL loginDialog;
    private final String userName;
    private final String url;
    private final String password;

    LoginActivityED$4(LoginActivityED activity, DialogDL loginDialog, String userName, String url, String password) {
        this.activity = activity;
        this.loginDialog = loginDialog;
        this.userName = userName;
        this.url = url;
        this.password = password;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if(e.getMessage() != null) {
            LogUtil.e("MyStringCallback", e.getMessage());
        }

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
        if(response.toString().equals("null")) {
            ToastUtil.showCentered(this.activity.context, "帐号或密码错误");
            this.loginDialog.dismiss();
        } else {
            if(this.userName.equals("123456")) {
                ToastUtil.showShort(this.activity.context, "试用帐号已取消，请注册！");
                this.loginDialog.dismiss();
                return;
            }

            ContentValues values = new ContentValues();
            values.put("uid", this.activity.serializer.transform(response, Config.class).getUid());
            values.put("loginFlag", Boolean.valueOf(true));
            values.put("url", this.url + "?" + "loginname=" + Uri.encode(this.userName));
            DataSupport.update(Config.class, values, 1L);
            Intent intent = new Intent(this.activity.context, KDGActvity.class);
            this.activity.startActivity(intent);
            this.activity.taskManager.finishActivity("LoginActivityED");
            this.loginDialog.dismiss();
        }

    }
}
