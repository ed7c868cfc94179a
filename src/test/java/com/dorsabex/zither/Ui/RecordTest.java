/*
 * Records through RecordActivity fed by a fake microphone and checks what is saved. startRecording
 * sets Microphone as the AudioRecord source, taps record, collects the 3-2-1 countdown and waits
 * for the first second of timing. The tests then pause, stop, cancel, rate or rename. Before
 * reading any file they wait for recordTask to finish. The WAV test checks the header at fixed
 * offsets, then measures noise with rms and the tone with a single-frequency Fourier sum.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RecordInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@Config(shadows = RealSleepClock.class)
public class RecordTest extends AppTest {
	/**
	 * Samples per second, both for the fake input and for the expected WAV header.
	 */
	private static final int RATE = 44100;
	/**
	 * Standard deviation of the Gaussian noise; TONE is the sine's peak. Both are in 16-bit sample
	 * units, and the assertions compare against fractions of them.
	 */
	private static final int NOISE = 1000;
	private static final int TONE = 8000;

	/** A microphone at the real rate: one second of steady noise, then a 1 kHz tone over it. */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * A fixed seed makes every run hear the same noise.
		 */
		final Random random = new Random(7);
		/**
		 * volatile because the recording thread writes it while the test thread reads it.
		 */
		volatile int position;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, position++) {
				// The sample index picks the content: the first RATE samples (one second) are
				// noise only, and after that a 1000 Hz sine is added, one cycle per 44.1 samples.
				double tone = position < RATE ? 0 : TONE * Math.sin(2 * Math.PI * 1000 * position / RATE);
				// Tone plus noise stays within the short range: 8000 plus a few multiples of 1000
				// is far below 32767.
				data[offset + i] = (short) (tone + random.nextGaussian() * NOISE);
			}
			try {
				// Sleeps as long as the samples take to arrive, e.g. 1024 samples take
				// 1024*1000/44100 = 23 ms, so position keeps pace with wall time.
				Thread.sleep(size * 1000L / RATE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	private final Microphone microphone = new Microphone();

	private RecordActivity startRecording() {
		ShadowAudioRecord.setSource(microphone);
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		List<String> countdown = new ArrayList<String>();
		record.findViewById(R.id.iv_record).performClick();
		assertEquals(View.VISIBLE, record.readyLayout.getVisibility());
		waitUntil(() -> {
			String shown = record.countdownText.getText().toString();
			// The poll sees each digit many times, so a value is added only when it differs from
			// the last one kept.
			if (countdown.isEmpty() || !countdown.get(countdown.size() - 1).equals(shown)) {
				countdown.add(shown);
			}
			return record.stopButton.getVisibility() == View.VISIBLE;
		});
		assertEquals("[3, 2, 1]", countdown.subList(0, 3).toString());
		waitUntil(() -> "00:00:01".equals(record.timeText.getText().toString()));
		return record;
	}

	private static void waitForFile(RecordActivity record) {
		waitUntil(() -> record.recordTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void recordPauseResumeAndStopSaveANoiseReducedWav() throws Exception {
		RecordActivity record = startRecording();
		record.centerRedImage.performClick();
		// The white image appearing means paused; its hiding again is the blink. Meanwhile the
		// microphone may advance by at most one 1024-sample read.
		waitUntil(() -> record.centerWhiteImage.getVisibility() == View.VISIBLE);
		int pausedAt = microphone.position;
		waitUntil(() -> record.centerWhiteImage.getVisibility() == View.GONE);
		assertTrue(microphone.position - pausedAt <= 1024);
		record.centerWhiteImage.performClick();
		assertEquals(View.VISIBLE, record.centerRedImage.getVisibility());
		// Waits until two seconds of input plus 8192 samples have been read, so the file holds
		// part of the tone.
		waitUntil(() -> microphone.position > RATE * 2 + 8192);
		record.stopButton.performClick();

		String length = ((TextView) record.findViewById(R.id.tv_record_time)).getText().toString();
		assertTrue(length, length.matches("录音时长：00:00:0[1-9]"));
		assertEquals(record.showName, record.recordNameText.getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) record.findViewById(R.id.tv_record_date)).getText().toString());
		// No user is logged in, so the recording is saved under the empty user id, pending at -1.
		List<RecordInfo> saved = ZitherApplication.getInstance().getRecordDao().queryByUserId("");
		assertEquals(1, saved.size());
		assertEquals(record.fileName, saved.get(0).fileName);
		assertEquals(-1, saved.get(0).isUpload);

		waitForFile(record);
		File wav = new File(Environment.getExternalStorageDirectory(), "data/files/" + record.fileName);
		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int size = data.capacity();
		assertEquals("RIFF", new String(data.array(), 0, 4, "US-ASCII"));
		// The RIFF size is the file length minus 8; the data chunk size at offset 40 is the length
		// minus the 44-byte header.
		assertEquals(size - 8, data.getInt(4));
		assertEquals("WAVEfmt ", new String(data.array(), 8, 8, "US-ASCII"));
		// PCM format 1, mono, 44100 Hz, a byte rate of 88200 (2 bytes per sample) and 16 bits.
		assertEquals(1, data.getShort(20));
		assertEquals(1, data.getShort(22));
		assertEquals(RATE, data.getInt(24));
		assertEquals(RATE * 2, data.getInt(28));
		assertEquals(16, data.getShort(34));
		assertEquals("data", new String(data.array(), 36, 4, "US-ASCII"));
		assertEquals(size - 44, data.getInt(40));
		short[] samples = new short[(size - 44) / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = data.getShort(44 + 2 * i);
		}
		assertTrue(samples.length >= RATE * 2);
		// steady noise comes out well below its input level; the tone comes through at 1 kHz
		assertTrue(rms(samples, RATE / 10, RATE * 7 / 10) < NOISE / 2);
		assertTrue(amplitudeAt1kHz(samples, RATE * 11 / 10, RATE * 17 / 10) > TONE / 2);
		assertTrue(amplitudeAt1kHz(samples, RATE / 10, RATE * 7 / 10) < NOISE / 10);
	}

	@Test
	public void cancelDropsTheFile() {
		RecordActivity record = startRecording();
		File wav = new File(Environment.getExternalStorageDirectory(), "data/files/" + record.fileName);
		assertTrue(wav.exists());
		record.cancelButton.performClick();
		waitForFile(record);
		assertFalse(wav.exists());
		assertEquals(View.VISIBLE, record.recordImage.getVisibility());
		assertEquals(View.INVISIBLE, record.timeText.getVisibility());
		assertEquals(0, ZitherApplication.getInstance().getRecordDao().queryByUserId("").size());
	}

	@Test
	public void tooLittleFreeSpaceToastsInsteadOfRecording() {
		// At the shadow's 4096-byte block size, 1000 available blocks is about 4 MB, below the
		// limit the toast names.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1000, 1000);
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		record.findViewById(R.id.iv_record).performClick();
		assertEquals("可用内存小于300M,为了不影响使用，请先清除空间", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, record.readyLayout.getVisibility());
		// No countdown thread is created when space is short.
		assertNull(record.countdownThread);
	}

	@Test
	public void rateAndSaveStoresTheRatingAndOpensTheList() {
		RecordActivity record = startRecording();
		record.stopButton.performClick();
		waitForFile(record);
		((RatingBar) record.findViewById(R.id.ratingbar)).setRating(4f);
		record.findViewById(R.id.btn_save).performClick();
		assertEquals(4f, ZitherApplication.getInstance().getRecordDao()
				.queryByFileAndUser(record.fileName, "").numStars, 0f);
		// Saving opens the list, where the rating shows on the new row.
		RecordListActivity list = follow(record, RecordListActivity.class);
		waitUntil(() -> list.listView.getChildCount() == 1);
		View row = list.listView.getChildAt(0);
		assertEquals(record.showName, ((TextView) row.findViewById(R.id.tv_record_name)).getText().toString());
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_numStar)).getRating(), 0f);
	}

	@Test
	public void renameChangesTheStoredName() {
		RecordActivity record = startRecording();
		record.stopButton.performClick();
		waitForFile(record);
		record.findViewById(R.id.btn_edit_name).performClick();
		assertEquals(record.showName, ((EditText) dialogView(R.id.et_msg)).getText().toString());
		((EditText) dialogView(R.id.et_msg)).setText("晨练");
		dialogView(R.id.btn_ensure).performClick();
		assertEquals("晨练", record.recordNameText.getText().toString());
		assertEquals("晨练", ZitherApplication.getInstance().getRecordDao()
				.queryByFileAndUser(record.fileName, "").showName);
	}

	private static double rms(short[] samples, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++) {
			// Root mean square over [from, to), comparable with NOISE, the noise's standard
			// deviation.
			sum += (double) samples[i] * samples[i];
		}
		return Math.sqrt(sum / (to - from));
	}

	private static double amplitudeAt1kHz(short[] samples, int from, int to) {
		double re = 0;
		double im = 0;
		for (int i = from; i < to; i++) {
			re += samples[i] * Math.cos(2 * Math.PI * 1000 * i / RATE);
			im += samples[i] * Math.sin(2 * Math.PI * 1000 * i / RATE);
		}
		// Correlates with a cosine and a sine at 1 kHz; twice the magnitude over the sample count
		// is the sine's amplitude. For the 0.6 s windows (600 whole cycles), a pure TONE sine
		// gives about 8000.
		return 2 * Math.hypot(re, im) / (to - from);
	}
}
