/*
 * On a player error, releases the activity's shared MediaPlayer and clears the field. Returning
 * false marks the error as unhandled, so MediaPlayer goes on to call its completion listener.
 */
package com.dorsabex.zither.Ui;

import android.media.MediaPlayer;

/*** 播放音乐状态监听器 ***/
class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	final PlayRecordActivity.PlayTask owner;

	PlaybackErrorListener(PlayRecordActivity.PlayTask playTask) {
		owner = playTask;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
		try {
			if (owner.activity.mediaPlayer != null) {
				owner.activity.mediaPlayer.release();
				owner.activity.mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
