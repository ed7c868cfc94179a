/*
 * Click handler that ignores every click; the activity reference is stored but unused.
 */
package com.dorsabex.zither.Ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
  final RecordActivity activity;

  NoOpClickListener(RecordActivity recordActivity) {
    activity = recordActivity;
  }

  @Override
  public void onClick(View view) {
  }
}
