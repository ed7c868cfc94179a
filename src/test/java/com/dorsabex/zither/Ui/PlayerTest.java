/*
 * Drives the playback screen from the recordings list. The play helper logs in user 1 and seeds
 * three five-second recordings, opens the list on a mobile network and taps a row. The tests then
 * press the player's buttons and seek bar, advancing the main looper to move time on.
 * waitUntilPlaying confirms which file is playing. taskFinished reads the private play task by
 * reflection, so a test can wait until the player's listeners are in place. Row r of the list
 * shows records[2 - r], and the tests' previous and next steps rely on that order.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.bean.RecordInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class PlayerTest extends AppTest {
	/**
	 * Filled by play in seeding order, so records[i] carries the name names[i].
	 */
	private final RecordInfo[] records = new RecordInfo[3];

	/** Opens the list of three recordings and taps the one at the given row. */
	private PlayRecordActivity play(int row) throws Exception {
		logIn("1");
		String[] names = { "甲", "乙", "丙" };
		for (int i = 0; i < 3; i++) {
			// Every file gets MediaInfo with a 5000 ms duration and no preparation delay, so
			// playback starts at once and runs five seconds.
			records[i] = recording("1", "1-" + i + ".wav", names[i], 3f);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(records[i].absoluteName),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		// On a mobile network the list asks before uploading, and no test here confirms, so the
		// recordings stay pending.
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		RecordListActivity list = Robolectric.setupActivity(RecordListActivity.class);
		// Rows are filled in the background, so the click waits until all three children exist.
		waitUntil(() -> list.listView.getChildCount() == 3);
		list.listView.getChildAt(row).findViewById(R.id.rl_record_list).performClick();
		return follow(list, PlayRecordActivity.class);
	}

	private static void waitUntilPlaying(PlayRecordActivity player, RecordInfo record) {
		// Also waits for the seek bar maximum to equal the duration, so the progress checks that
		// follow see a bar sized to the file.
		waitUntil(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying()
				&& player.seekBar.getMax() == player.mediaPlayer.getDuration());
		assertEquals(DataSource.toDataSource(record.absoluteName), shadowOf(player.mediaPlayer).getDataSource());
	}

	/** True once the play task has set the player's listeners and ended. */
	private static boolean taskFinished(PlayRecordActivity player) {
		try {
			// playTask is private; a missing field or a failed access fails the test instead of
			// being ignored.
			Field task = PlayRecordActivity.class.getDeclaredField("playTask");
			task.setAccessible(true);
			return ((AsyncTask<?, ?, ?>) task.get(player)).getStatus() == AsyncTask.Status.FINISHED;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String shown(PlayRecordActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void playsTheChosenRecordAndMovesThroughTheList() throws Exception {
		PlayRecordActivity player = play(1);
		assertEquals("乙", shown(player, R.id.tv_record_name));
		assertEquals("00:00:05", shown(player, R.id.tv_record_time));
		player.findViewById(R.id.iv_play).performClick();
		waitUntilPlaying(player, records[1]);
		assertEquals(5000, player.seekBar.getMax());
		// Advancing 1500 ms moves both the shadow player and the progress updater, so progress
		// passes 1000 and the label shows whole seconds: 1500 ms reads 00:00:01.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(player.seekBar.getProgress() > 1000);
		assertEquals("00:00:01", shown(player, R.id.tv_record_time_progress));
		// Calls the listener as a user drag (fromUser true) to 3000; after the looper runs, the
		// player's position is exactly 3000.
		shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 3000, true);
		ShadowLooper.idleMainLooper();
		assertEquals(3000, player.mediaPlayer.getCurrentPosition());

		// The same play button pauses while playing, with no looper idle needed.
		player.findViewById(R.id.iv_play).performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		// Next goes from row 1 (乙) to row 2 (records[0], 甲) and starts it without another play
		// tap; two previous taps then step back through rows 1 and 0.
		player.findViewById(R.id.iv_next).performClick();
		assertEquals("甲", shown(player, R.id.tv_record_name));
		waitUntilPlaying(player, records[0]);
		player.findViewById(R.id.iv_pre).performClick();
		waitUntilPlaying(player, records[1]);
		player.findViewById(R.id.iv_pre).performClick();
		assertEquals("丙", shown(player, R.id.tv_record_name));
		waitUntilPlaying(player, records[2]);
	}

	@Test
	public void aRecordThatCannotPlayOrFailsWhilePlayingEndsStopped() throws Exception {
		PlayRecordActivity player = play(1);
		// Setting this data source now throws, so the next play tap fails while preparing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(records[1].absoluteName), new IOException("gone"));
		player.findViewById(R.id.iv_play).performClick();
		waitUntil(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the play button works again and the player has been released to null.
		assertTrue(player.playEnabled);
		assertNull(player.mediaPlayer);

		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// The error fires 1000 ms into the 5000 ms file that next will start.
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(records[0].absoluteName), failing);
		player.findViewById(R.id.iv_next).performClick();
		waitUntilPlaying(player, records[0]);
		// Waiting for the task first means the error listener is set before the looper reaches the
		// 1000 ms error.
		waitUntil(() -> taskFinished(player));
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(player.mediaPlayer);
		assertTrue(player.playEnabled);
		// A further 500 ms lets the progress display run once more; it shows 00:00:00, because the
		// player is gone.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("00:00:00", shown(player, R.id.tv_record_time_progress));
	}

	@Test
	public void anIncomingCallOrSmsPausesPlayback() throws Exception {
		// Row 0 is records[2].
		PlayRecordActivity player = play(0);
		player.findViewById(R.id.iv_play).performClick();
		waitUntilPlaying(player, records[2]);
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// The pause is checked with no looper idle, so the call-state listener must act as soon as
		// the state is set.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.mediaPlayer.isPlaying());
		assertTrue(player.paused);

		player.findViewById(R.id.iv_play).performClick();
		assertTrue(player.mediaPlayer.isPlaying());
		// The SMS notice reaches a content observer through the main looper, hence the idle before
		// checking.
		app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		ShadowLooper.idleMainLooper();
		assertFalse(player.mediaPlayer.isPlaying());
	}
}
