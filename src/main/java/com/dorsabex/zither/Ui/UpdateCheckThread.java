/*
 * Background thread that sends an "UPDATE" action request through GetJsonObjectRequest, passing
 * the activity's statusHandler to it. When request returns true it then sends a what 1 message to
 * statusHandler. The request runs on this thread, not the main one.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.GetJsonObjectRequest;

/**
 * 检查更新线程。
 */

class UpdateCheckThread extends Thread {
    final RecordActivity activity;
    UpdateCheckThread(RecordActivity activity)
    {
        this.activity = activity;
    }


    public void run()
    {
        RequestParams requestParams = new RequestParams();
        requestParams.action = "UPDATE";
        GetJsonObjectRequest request = new GetJsonObjectRequest();
        // Runs before the what 1 message below, so that message is sent only after the request has
        // returned true.
        boolean success = request.request(requestParams, this.activity.statusHandler);
        if (success)
        {
            Message message = new Message();
            message.what = 1;
            this.activity.statusHandler.sendMessage(message);
        }
    }

}
