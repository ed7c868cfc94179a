/*
 * Resets the play screen when playback ends. It clears the paused state, re-enables play, fills
 * the seek bar and posts the total time as message 0 to the activity's time handler. It then stops
 * progress updates, shows the play icon and releases the shared player, with message 1 following
 * 500 ms later.
 */
package com.dorsabex.zither.Ui;

import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

import com.dorsabex.zither.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
  final PlayRecordActivity.PlayTask owner;

  PlaybackCompletionListener(PlayRecordActivity.PlayTask playTask) {
    owner = playTask;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
	  owner.activity.paused = false;
	  owner.activity.playEnabled = true;
	  // The seek bar's max holds the duration; after an error the player is already gone.
	  owner.activity.seekBar.setProgress(owner.activity.seekBar.getMax());
	  Message msg = new Message();
	  msg.what = 0;
	  msg.obj = owner.activity.formatTime(owner.activity.totalSeconds);
	  owner.activity.timeHandler.sendMessage(msg);
	  
      Log.e("PlayRecordActivity", "-==============================player.getDuration() = " + owner.activity.seekBar.getMax() + " fileAbsolutePath = " + owner.activity.fileAbsolutePath);
	  
	if (owner.activity.progressUpdater != null) {
		owner.activity.playHandler.removeCallbacks(owner.activity.progressUpdater);
	}
	  owner.activity.playButton.setImageResource(R.drawable.play);

	  if (owner.activity.mediaPlayer != null) {
		  owner.activity.mediaPlayer.stop();
		  owner.activity.mediaPlayer.release();
		  owner.activity.mediaPlayer = null;
	  }
	  // Message 1 is sent with a 500 ms delay after message 0 was sent at once, so the handler
	  // receives 0 first.
	  Message msg2 = new Message();
	  msg2.what = 1;
	  owner.activity.timeHandler.sendMessageDelayed(msg2, 500);
  }
}
