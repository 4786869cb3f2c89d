package com.vellevio.testsystemapp;

import android.os.Handler;
import android.os.Message;

import com.vellevio.testsystemapp.dialogFragment.DialogDL;
import com.vellevio.testsystemapp.util.LogUtil;
import com.vellevio.testsystemapp.util.ToastUtil;

class LoginActivityED$1 extends Handler {
    final LoginActivityED activity;

    LoginActivityED$1(LoginActivityED activity) {
        this.activity = activity;
    }

    /**
     * 处理第三方授权登录的结果
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        this.activity.loginDialog = new DialogDL(this.activity.context,R.style.new_circle_progress);
        switch(msg.what) {
            case 268435456: // 授权取消
                LogUtil.d("MSG_AUTH_CANCEL", "取消授权登录");
                break;
            case 268435457: // 授权完成
                this.activity.loginDialog.show();
                this.activity.requestUidLogin(this.activity.loginDialog);
        break;
            case 268435458: // 授权失败
                ToastUtil.showShort(this.activity.context, "授权登录失败请重新登录..");
        }

    }
}
