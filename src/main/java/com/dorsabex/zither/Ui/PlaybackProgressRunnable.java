/*
 * Progress tick for playback, repeated every 50 ms through playHandler while the player is playing
 * and not paused. It moves the activity's progress value toward the player's real position, sets
 * the seek bar and sends the elapsed time text to timeHandler. When playback has stopped, is
 * paused or the player is null, it logs and does not repost, which ends the loop.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;
import android.util.Log;

class PlaybackProgressRunnable implements Runnable {
		
		final PlayRecordActivity activity;

		PlaybackProgressRunnable(PlayRecordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				if (activity.mediaPlayer!=null && activity.mediaPlayer.isPlaying()
						&& !activity.paused) {
					activity.autoPlay = false;
					float seekPos = (float) activity.mediaPlayer
							.getCurrentPosition()
							/ (float) activity.mediaPlayer.getDuration();
					int delta = activity.mediaPlayer
							.getCurrentPosition() - activity.progress;

					// While the shown progress is more than 100 ms behind, the bar shows the eased
					// value. Closer than that, it shows the real position.
					if (delta > 100) {						
						activity.seekBar.setProgress(activity.progress);
					} else {
						activity.seekBar.setProgress(activity.mediaPlayer
								.getCurrentPosition());
					}

					// Move the displayed position towards the player position in smaller steps the closer it gets
					if (delta > 400) {
						// Example: a delta of 500 adds 50, and a delta of 120 adds 30. A delta of
						// 40 snaps straight to the player position, as does a negative delta after
						// seeking backwards.
						activity.progress += (delta / 10);
					} else if (delta > 350) {
						activity.progress += (delta / 9);
					} else if (delta > 300) {
						activity.progress += (delta / 8);
					} else if (delta > 250) {
						activity.progress += (delta / 7);
					} else if (delta > 200) {
						activity.progress += (delta / 6);
					} else if (delta > 150) {					
						activity.progress += (delta / 5);
					} else if (delta > 100) {
						activity.progress += (delta / 4);
					} else if (delta > 50) {
						activity.progress += (delta / 3);
					} else {
						activity.progress = activity.mediaPlayer.getCurrentPosition();
					}

					// The repost happens only on this branch, so the loop keeps running exactly as
					// long as playback continues.
					activity.playHandler.postDelayed(activity.progressUpdater, 50);
					Message m = new Message();
					// seekPos is a 0 to 1 fraction. For example, 30000 of 120000 ms with
					// totalSeconds 120 gives 0.25 × 120 = 30 for formatTime.
					int i = (int) (seekPos * activity.totalSeconds);

					m.what = 0;

					m.obj = activity.formatTime(i);
					activity.timeHandler.sendMessage(m);
				} else {
					Log.e("PlayRecordActivity",
							"----------------------------in updateThread-------------player is null");
				}
			} catch (Exception ex) {
			}
		}
	};
