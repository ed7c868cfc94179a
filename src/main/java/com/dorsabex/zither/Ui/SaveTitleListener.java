/*
 * Renames a recording: finds the record for the activity's file name and user id, stores the edit
 * box text as its showName, then updates the activity field and title label.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RecordInfo;

/**保存名字**/
class SaveTitleListener implements View.OnClickListener {
  final RecordActivity activity;

  private final EditText text;

  private final AlertDialog dialog;

  SaveTitleListener(RecordActivity recordActivity, EditText editText,
                    AlertDialog alertdialog) {
    activity = recordActivity;
    text = editText;
    dialog = alertdialog;
  }

  @Override
  public void onClick(View view) {
    RecordInfo record = ZitherApplication.getInstance().getRecordDao().queryByFileAndUser(activity.fileName, activity.userId);
    // With no matching record nothing is saved and the dialog stays open.
    if (record != null) {
      record.showName = text.getText().toString();
      ZitherApplication.getInstance().getRecordDao().updateRecord(record);

      activity.showName = text.getText().toString();
      // The label is read back from the database, so it shows what was stored.
      activity.recordNameText.setText(ZitherApplication.getInstance().getRecordDao().queryByFileAndUser(activity.fileName, activity.userId).showName);

      dialog.dismiss();
    }
  }
}
