/*
 * Base class for the UI tests: before each test it prepares storage and the app's server and
 * empties the record table. Its static helpers let tests log in, create recordings, choose a
 * network, follow started activities, wait on background work and reach dialog views. The helpers
 * write the same preference keys, folders and row values the app uses, so screens see them as
 * their own state.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.SharedPrefsUtils;
import com.dorsabex.zither.bean.RecordInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ZitherServer;

/**
 * Runs the app in its host set up as a device with a mounted SD card with free space, the app's
 * server stand-in on this machine (the JVM's hosts file points the code's host names at it), an
 * empty record database and no one logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ZitherServer server;

	@Before
	public void setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1<<20 blocks in all with 1<<19 free and available, so code checking free space
		// finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		server = ZitherServer.start();
		// The server is started and reset in every test, so no test sees another's requests or
		// data.
		server.reset();
		ZitherApplication.getInstance().getRecordDao().clearRecords();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void logIn(String userId) {
		// Writes the keys LoginActivity saves after a successful login, so screens treat this user
		// as logged in.
		SharedPrefsUtils.saveValue(app(), "isLogin", true);
		SharedPrefsUtils.saveValue(app(), "userId", userId);
	}

	/** A recording as RecordActivity leaves it: its file under data/files/ and a not-uploaded row. */
	static RecordInfo recording(String userId, String fileName, String showName, float stars) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "data/files/" + fileName);
		file.getParentFile().mkdirs();
		// 4000 zero bytes give the file a non-zero size; isUpload -1 marks the row as not yet
		// uploaded.
		Files.write(file.toPath(), new byte[4000]);
		RecordInfo record = new RecordInfo();
		record.userId = userId;
		record.fileName = fileName;
		record.showName = showName;
		record.absoluteName = file.getPath();
		record.recordTime = "00:00:05";
		record.date = "";
		record.numStars = stars;
		record.isUpload = -1;
		ZitherApplication.getInstance().getRecordDao().saveRecord(record);
		return record;
	}

	static void onNetwork(int type) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// type is a ConnectivityManager constant; TYPE_WIFI makes NetworkUtil report WIFI, others
		// report the type's name.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the activity that the given one started last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so each started activity is followed once;
		// the same intent is passed on so its extras reach the new activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lets background work go on, running what it posts to the main thread, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling the main looper runs callbacks posted by background work; the loop gives up
			// after 20 seconds, polling every 20 ms.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A view of the dialog shown last. */
	@SuppressWarnings("unchecked")
	static <T extends View> T dialogView(int id) {
		return (T) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
	}
}
