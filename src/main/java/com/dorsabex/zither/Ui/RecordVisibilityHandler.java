/*
 * Handler that swaps which centre image of the recording screen is visible. what 0 shows the red
 * image and hides the white one, what 1 does the reverse, and other codes change nothing.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class RecordVisibilityHandler extends Handler {
    final RecordActivity activity;

    RecordVisibilityHandler(RecordActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            default: return;
            case 0:
                activity.centerWhiteImage.setVisibility(View.GONE);
                activity.centerRedImage.setVisibility(View.VISIBLE);
                return;
            case 1:
                activity.centerWhiteImage.setVisibility(View.VISIBLE);
                activity.centerRedImage.setVisibility(View.GONE);
        }
    }
}
