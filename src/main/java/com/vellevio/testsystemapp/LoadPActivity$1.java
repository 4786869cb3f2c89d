package com.vellevio.testsystemapp;

import android.os.Handler;
import android.os.Message;

import com.vellevio.testsystemapp.service.impl.UploadFileServiceImpl;
import com.vellevio.testsystemapp.util.ToastUtil;

class LoadPActivity$1 extends Handler {
    final LoadPActivity activity;

    LoadPActivity$1(LoadPActivity activity) {
        this.activity = activity;
    }

    /**
     * 显示上传结果消息
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == UploadFileServiceImpl.MSG_UPLOAD_RESULT && msg.obj != null) {
            String obj = (String) msg.obj;
            ToastUtil.showShort(this.activity.context, obj);
            this.activity.loadingDialog.dismiss();
        }
    }

}
