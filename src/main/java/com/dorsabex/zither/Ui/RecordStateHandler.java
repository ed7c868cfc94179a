/*
 * Drives the recording screen from countdown messages sent to this handler. what 1 resets the
 * screen to its pre-recording look with the countdown at "3". what 0 shows arg1 as the countdown
 * and, having no break, falls through into default, like any other code. There, an arg1 of 0
 * switches to the recording layout, picks a new .wav name and file, and restarts the activity's
 * RecordTask and TimerThread. Only one recording task and one timer thread are kept at a time.
 */
package com.dorsabex.zither.Ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dorsabex.zither.R;

import java.io.IOException;

/**
 * 录音状态显示处理器
 */
class RecordStateHandler extends Handler {

    final RecordActivity activity;

    RecordStateHandler(RecordActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                activity.countdownText.setText(String.valueOf(message.arg1));
            default:
                // 倒计时结束后开始录音
                if (message.arg1 == 0) {
                    activity.readyLayout.setVisibility(View.GONE);
                    activity.recordIconLayout.setVisibility(View.VISIBLE);
                    activity.recordImage.setImageResource(R.drawable.recording_background);
                    activity.centerWhiteImage.setVisibility(View.GONE);
                    activity.centerRedImage.setVisibility(View.VISIBLE);
                    activity.timeText.setVisibility(View.VISIBLE);
                    activity.stopButton.setVisibility(View.VISIBLE);
                    activity.cancelButton.setVisibility(View.VISIBLE);
                    // The base name is stored so fileName and the created file use the same name
                    // with ".wav" added.
                    activity.fileBaseName = activity.buildRecordName();
                    activity.fileName = activity.fileBaseName + ".wav";
                    try {
                        activity.recordFile = activity.createRecordFile(activity.fileBaseName + ".wav");
                        Log.e("in onClick", "------------------------file = " + activity.recordFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Any earlier task is cancelled and cleared before a new one is made, so only
                    // one RecordTask stays referenced.
                    if (activity.recordTask!=null) {
                        activity.recordTask.cancel(true);
                        activity.recordTask = null;
                    }
                    activity.recordTask = activity.new RecordTask();
                    activity.recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // isTiming is set before the timer thread starts, so the thread sees it true
                    // from its first run.
                    activity.isTiming = true;

                    // An earlier timer thread is interrupted and dropped before a new one is
                    // started.
                    if (activity.timerThread !=null) {
                        activity.timerThread.interrupt();
                        activity.timerThread =null;
                    }
                    activity.timerThread = activity.new TimerThread();
                    activity.timerThread.start();
                }
                break;
            case 1:
                activity.countdownText.setText(String.valueOf(message.arg1));
                activity.readyLayout.setVisibility(View.GONE);
                activity.recordIconLayout.setVisibility(View.VISIBLE);
                activity.recordImage.setImageResource(R.drawable.record);
                activity.centerWhiteImage.setVisibility(View.GONE);
                activity.centerRedImage.setVisibility(View.GONE);
                activity.timeText.setVisibility(View.INVISIBLE);
                activity.stopButton.setVisibility(View.GONE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.countdownText.setText("3");
                break;
        }
    }
}
