/*
 * Handler that puts the String carried in a what 0 message into the activity's timeText. Other
 * codes are ignored.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;

/**
 * 界面更新处理器，用于更新界面元素。
 */
class TextUpdateHandler extends Handler {
    final RecordActivity activity;
    TextUpdateHandler(RecordActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch (message.what)
        {
            default:
                return;
            // Case 0 falls out of the switch to the setText call. The obj must be a String, or the
            // cast throws ClassCastException.
            case 0:
        }
        activity.timeText.setText((String)message.obj);
    }
}
