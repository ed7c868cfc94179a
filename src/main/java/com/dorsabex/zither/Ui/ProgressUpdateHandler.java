/*
 * Handler for download progress messages. what 1 copies the activity's progress into its
 * progressBar, what 2 calls installApk, and any other code is ignored.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;

class ProgressUpdateHandler extends Handler {
    final RecordActivity activity;

    ProgressUpdateHandler(RecordActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 1:
                this.activity.progressBar.setProgress(this.activity.progress);
                return;
            // Case 2 falls out of the switch to the installApk call. Case 1 and default return
            // before reaching it.
            case 2:
        }
        this.activity.installApk();
    }
}
