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

class LoginActivityED$5 extends StringCallback {
    final LoginActivityED activity;
    private final DialogDL loginDialog;

    LoginActivityED$5(LoginActivityED activity, DialogDL loginDialog) {
        this.activity = activity;
        this.loginDialog = loginDialog;
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtil.d("onResponse", response);
        if(response.equals("null")) {
            ToastUtil.showShort(this.activity.context, "用户不存在");
            this.loginDialog.dismiss();
        } else {
            StringBuffer dataBuffer = new StringBuffer(this.activity.loginUrl.toString());
            dataBuffer.append("?").append("openID=").append(Uri.encode(this.activity.userConfig.getOpenID())).append("&nickname=").append(Uri.encode(this.activity.userConfig.getNickName())).append("&headUrl=").append(Uri.encode(this.activity.userConfig.getHeadUrl())).append("&sex=").append(Uri.encode(this.activity.userConfig.getSex())).append("&email=");
            ContentValues values = new ContentValues();
            if(response.length() < 20) {
                values.put("uid", this.activity.serializer.transform(response, Config.class).getUid());
            }

            values.put("loginFlag", Boolean.valueOf(true));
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
        this.loginDialog.dismiss();
        if(!NetworkCheck.isNetworkAvailable(this.activity.context)) {
            ToastUtil.showShort(this.activity.context, "没有网络-登录失败");
        } else {
            ToastUtil.showShort(this.activity.context, "登录失败");
        }

    }
}
