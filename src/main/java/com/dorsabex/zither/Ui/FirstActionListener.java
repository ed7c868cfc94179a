/*
 * Click handler that has the owning activity start its photo-taking action and then dismisses the
 * dialog that offered it.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class FirstActionListener implements View.OnClickListener {
  final RecordActivity activity;
  private final AlertDialog dialog;

  FirstActionListener(RecordActivity recordActivity,
                      AlertDialog alertdialog) {
    activity = recordActivity;
    dialog = alertdialog;
  }

  @Override
  public void onClick(View view) {
    activity.takePhoto();
    dialog.dismiss();
  }
}
