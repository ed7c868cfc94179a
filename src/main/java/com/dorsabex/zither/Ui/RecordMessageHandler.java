/*
 * Handles messages for the record screen. Message 0 carries a server reply and shows it as a long
 * toast when it is non-empty. Message 1 compares the app's version name with the
 * mobile_apk_version string in ZitherApplication.versionInfo, dot part by dot part, and opens the
 * update dialog with the mobile_apk value and a force flag when the server's version is newer.
 * Other codes are ignored.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorsabex.zither.System.ZitherApplication;

import org.json.JSONException;

/**
 * 后台消息处理类
 *
 */
class RecordMessageHandler extends Handler {
  final RecordActivity activity;

  RecordMessageHandler(RecordActivity recordActivity) {
    activity = recordActivity;
  }

  @Override
  public void handleMessage(Message message) {
      switch (message.what) {
          case 0:// 处理请求发返回结果
              // "".equals is false for null, so the null check after it still guards the String
              // cast.
              if (!"".equals(message.obj) && message.obj != null) {
                  Log.e("RecordActivity", "-----------2 (String)msg.obj = " + message.obj);
                  Toast.makeText(activity, (String) message.obj, Toast.LENGTH_LONG).show();
              }
              break;

          case 1:
              Log.e("RecordActivity", "------------------handler-----1");
              try {
                  String latestVersion = ZitherApplication.versionInfo.getString("mobile_apk_version");
                  Log.e("RecordActivity", "--------------------mobile_apk_version = " + latestVersion);
                  boolean isLonger = false;
                  boolean isSuggestUpdate = false;
                  boolean isForceUpdate = false;

                  String currentVersion = activity.getVersionName();
                  Log.e("RecordActivity","------------------handler-----2----currentVersion = " + currentVersion + " mobile_apk_version = " + latestVersion);
                  // Equal strings end the check at once, so "1.2" against "1.2" opens no dialog.
                  if (!currentVersion.equals(latestVersion)) {
                      Log.e("RecordActivity", "------------------handler-----3");
                      String[] currentParts = currentVersion.split("\\.");
                      Log.e("RecordActivity", "------------------handler-----4");
                      String[] latestParts = latestVersion.split("\\.");
                      Log.e("RecordActivity", "------------------handler-----5");
                      int length = 0;

                      // isLonger is true only when the server's version has more parts, and the
                      // loop covers just the parts both share: "1.2" against "1.2.1" compares two
                      // equal parts and keeps isLonger.
                      if (currentParts.length >= latestParts.length) {
                          isLonger = false;
                          length = latestParts.length;
                      } else {
                          isLonger = true;
                          length = currentParts.length;
                      }
                      Log.e("RecordActivity", "-----------------b.lenght = " + latestParts.length);
                      for (int i = 0; i < length; i++) {
                          Log.e("RecordActivity", "--------------------Integer.parseInt(b[i]) = " + Integer.parseInt(latestParts[i])
                                  + " Integer.parseInt(a[i]) = " + Integer.parseInt(currentParts[i]));
                          // The first differing part ends the loop: a higher one suggests, and
                          // forces at the first part; a lower one means the server's is older. A
                          // non-numeric part makes parseInt throw, and the catch below then offers
                          // no update.
                          if (Integer.parseInt(latestParts[i]) > Integer.parseInt(currentParts[i])) {
                              isSuggestUpdate = true;
                              if (i == 0) {
                                  isForceUpdate = true;
                              }
                              break;
                          } else if (Integer.parseInt(latestParts[i]) < Integer.parseInt(currentParts[i])) {
                              // Clearing isLonger stops a longer but lower server version from
                              // opening the dialog: current "1.3" against "1.2.5" stops at the
                              // second part and shows nothing.
                              isLonger = false;
                              break;
                          }
                      }

                      Log.e("RecordActivity", "-----------------1 isUpdate = " + (isSuggestUpdate) + " isLonger= " + isLonger);
                      // Worked cases: current "1.2" with server "1.3" suggests without forcing;
                      // "1.9" with "2.0" forces at the first part; "1.2" with "1.2.1" suggests
                      // through isLonger only; "1.2.1" with "1.2" shows nothing.
                      if (isSuggestUpdate || isLonger) {
                          Log.e("RecordActivity", "-----------------2 isUpdate = " + (isSuggestUpdate) + " isLonger= " + isLonger);
                          Log.e("RecordActivity", "-----------7777---------getVersion() = " + activity.getVersionName());

                          String mobile_apk = ZitherApplication.versionInfo.getString("mobile_apk");
                          Log.e("RecordActivity", "------------7777--------mobile_apk = " + mobile_apk);
                          RecordActivity.openUpdateDialog(activity, mobile_apk, isForceUpdate);
                      }
                  }
              } catch (JSONException | NumberFormatException e) {
                  // A key missing from versionInfo lands here; if only mobile_apk is missing, a
                  // newer version is detected but no dialog opens.
                  e.printStackTrace();
              }
              break;
          default:
              break;
      }
  }
}
