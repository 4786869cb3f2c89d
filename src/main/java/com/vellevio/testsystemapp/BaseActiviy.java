/*
 * Makes the back key need two presses within two seconds to finish the activity. The first press
 * sets a flag, shows a toast and queues a delayed handler message that clears the flag. A second
 * press while the flag is still set finishes the activity.
 */
package com.vellevio.testsystemapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

//用户点击两次返回键才退出应用
public class BaseActiviy extends Activity {

    public boolean firstBack = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            // Because super is skipped, the default back handling cannot finish the activity on
            // the first press.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBackPress() {
        if (!firstBack) { //第一次不退出，给提示
            firstBack = true;
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
            // The message is sent with what 0, which is the only case the handler acts on.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else { //第二次执行退出操作
            finish();
        }
    }

    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:  //两秒内没有第二次返回，将状态重置
                    firstBack = false;
                    break;
                default:
                    break;
            }
        }
    };


}
