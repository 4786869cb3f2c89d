package com.vellevio.testsystemapp;

import com.vellevio.testsystemapp.widget.QWLogin;

class LoginActivityED$2 implements Runnable {
    final LoginActivityED activity;

    LoginActivityED$2(LoginActivityED activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        (new QWLogin(this.activity.context, this.activity.authHandler)).authorizeQQ(true);
    }
}
