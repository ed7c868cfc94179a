package com.dorsabex.zither.Ui;

import android.content.Intent;

import com.dorsabex.zither.Utils.SharedPrefsUtils;

/**
 * A user who is not logged in is sent to LoginActivity and the launch screen finishes. For a
 * logged-in user it does nothing, as checkLoginState has already opened RecordActivity.
 */
class LoginCheckRunnable implements Runnable {
    LoginCheckRunnable(LaunchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // isLogin is false when it was never saved.
        boolean loginState = (Boolean) SharedPrefsUtils.loadValue(activity.getApplicationContext(), "isLogin", false);
        if(!loginState) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    final LaunchActivity activity;
}
