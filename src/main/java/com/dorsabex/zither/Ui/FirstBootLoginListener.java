package com.dorsabex.zither.Ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorsabex.zither.Utils.SharedPrefsUtils;

/**
 * Click handler that opens LoginActivity from AcBoot.currentActivity, finishes that activity, and
 * then stores isFirstBoot as true in shared preferences. The stored flag records that this
 * first-boot screen has been passed.
 */
class FirstBootLoginListener
  implements View.OnClickListener
{
  /**
   * 图片展示Fragment
   */
  final AcBoot.ImgFragment fragment;

  FirstBootLoginListener(AcBoot.ImgFragment imgFragment)
  {
    this.fragment = imgFragment;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(AcBoot.currentActivity,   LoginActivity.class);
    AcBoot.currentActivity.startActivity(intent);
    ((Activity)AcBoot.currentActivity).finish();
    SharedPrefsUtils.saveValue(AcBoot.currentActivity,"isFirstBoot", true);
  }
}
