/*
 * Handler that shows a what 0 message's obj as a long toast on the activity. Other codes are
 * ignored.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Toast信息显示处理器。
 */
class ToastHandler extends Handler {
    final RecordActivity activity;
    ToastHandler(RecordActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message)
    {
        switch (message.what) {
            default: return;
            case 0:
                // The obj must be a String, or the cast throws ClassCastException.
                Toast.makeText(this.activity, (String)message.obj, Toast.LENGTH_LONG).show();

        }
    }
}
