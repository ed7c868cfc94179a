/*
 * Click handler that closes the given dialog and then finishes the activity that owns it. Both are
 * passed in at construction.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.view.View;

class DismissAndExitListener
  implements View.OnClickListener
{
  final RecordActivity activity;
  private final AlertDialog dialog;

  DismissAndExitListener( RecordActivity activity, AlertDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  /**
   *
   * 取消并退出监听器
   */
  public void onClick(View view)
  {
    dialog.dismiss();
    activity.finish();
  }
}
