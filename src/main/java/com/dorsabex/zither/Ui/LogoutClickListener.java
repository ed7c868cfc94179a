/*
 * Click handler that clears the stored login in shared preferences and then finishes the activity.
 * It sets isLogin to false, userName to an empty string and userId to "0".
 */
package com.dorsabex.zither.Ui;

import android.view.View;

import com.dorsabex.zither.Utils.SharedPrefsUtils;

class LogoutClickListener
  implements View.OnClickListener
{
  final RecordActivity activity;
  LogoutClickListener(RecordActivity activity)
  {
    this.activity = activity;
  }

  /**
   *
   * 登出点击监听器
   */

  public void onClick(View view)
  {
    SharedPrefsUtils.saveValue(activity.getApplicationContext(), "isLogin", false);
    SharedPrefsUtils.saveValue(activity.getApplicationContext(), "userName", "");
    SharedPrefsUtils.saveValue(activity.getApplicationContext(), "userId", "0");
    activity.finish();
  }
}
