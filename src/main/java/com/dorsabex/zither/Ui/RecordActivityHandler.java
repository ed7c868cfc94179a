/*
 * Handler bound to a RecordActivity that adds no message handling of its own.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;

class RecordActivityHandler extends Handler
{
  final RecordActivity activity;

  RecordActivityHandler(RecordActivity activity)
  {
    this.activity = activity;
  }
}
