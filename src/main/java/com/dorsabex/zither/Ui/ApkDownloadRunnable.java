/*
 * Downloads the update package from activity.updateUrl into activity.UPDATE_APK_PATH on whatever
 * thread runs it. Progress goes out through the activity's dialogHandler and failures through its
 * statusHandler. It shares fields with the activity: updateUrl and the path constants are its
 * input, progress is written for the handler to read, and downloadCancelled is a stop flag checked
 * after each chunk.
 */
package com.dorsabex.zither.Ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ApkDownloadRunnable
  implements Runnable
{
  final RecordActivity activity;
  ApkDownloadRunnable(RecordActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    HttpURLConnection connection = null;
    try
    {
      URL url = new URL(activity.updateUrl);
      connection = (HttpURLConnection)url.openConnection();
      connection.connect();
      int contentLength = connection.getContentLength();
      File dir = new File(activity.UPDATE_DIR);
      // mkdir creates only the last directory, not missing parents.
      if (!dir.exists())
        dir.mkdir();
      File apkFile = new File(activity.UPDATE_APK_PATH);
      try (InputStream inputStream = connection.getInputStream();
          FileOutputStream outputStream = new FileOutputStream(apkFile)) {
      byte[] buffer = new byte[1024];
      int total = 0;
      do
      {
        int read = inputStream.read(buffer);
        total += Math.max(read, 0);
        // Percentage of bytes received so far: for example, 512 of 1024 gives 0.5 * 100 = 50.
        // Message 1 is sent after every read, including the final empty one.
        activity.progress = (int)((float) total / contentLength * 100f);
        activity.dialogHandler.sendEmptyMessage(1);
        // End of stream sends message 2 once and leaves the loop. A cancel leaves the loop through
        // the while test instead, without message 2.
        if (read <= 0)
        {
          activity.dialogHandler.sendEmptyMessage(2);
          break;
        }
        outputStream.write(buffer, 0, read);
      } while (!activity.downloadCancelled);
      }
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      // Both catch blocks send what 0 with the same failure text to statusHandler.
      activity.statusHandler.obtainMessage(0, "下载失败").sendToTarget();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      activity.statusHandler.obtainMessage(0, "下载失败").sendToTarget();
    }
    finally
    {
      // Disconnects on every path, including failure and cancel.
      if (connection != null)
        connection.disconnect();
    }
  }
}
