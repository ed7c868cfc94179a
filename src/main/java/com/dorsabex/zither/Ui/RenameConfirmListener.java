/*
 * Applies a new nickname from the edit box. It updates the activity field and label, rewrites the
 * nickName entry in the config XML file, starts a background thread that sends the name to the
 * server, and closes the dialog.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dorsabex.zither.Utils.UserInfoXml;
import com.dorsabex.zither.bean.ConfData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 确定更改昵称监听器
 *
 */
class RenameConfirmListener implements View.OnClickListener {
    final RecordActivity activity;
    private final EditText text;
    private final AlertDialog dialog;

    RenameConfirmListener(RecordActivity activity,
                          EditText editText, AlertDialog alertdialog) {
        this.activity = activity;
        text = editText;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View view) {
        activity.nickName = text.getText().toString();
        activity.nickNameText.setText(activity.nickName);

        try {
            // The whole file is read before the output stream is opened, because opening a
            // FileOutputStream truncates the file.
            ConfData config = UserInfoXml.readUserInfo(new FileInputStream(new File(activity.configXmlPath)));
            config.nickName = activity.nickName;
            UserInfoXml.writeUserInfo(config, new FileOutputStream(new File(activity.configXmlPath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread reads activity.nickName, so it starts only after that field is set above.
        new UpdateUserInfoThread2(this).start();
        dialog.dismiss();
    }
}
