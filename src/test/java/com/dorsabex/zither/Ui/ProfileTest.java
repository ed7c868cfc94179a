/*
 * Covers the profile part of the recording screen: the nickname dialog and setting the portrait
 * from the camera or the gallery. Each test logs in user 1 and opens RecordActivity. The camera
 * and gallery are played by reading the intent the screen started and feeding back a result with
 * receiveResult. Uploads are confirmed by polling the server object for user 1. Persistence is
 * checked by opening a fresh activity.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.Utils.UserInfoXml;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ProfileTest extends AppTest {
	@Test
	public void nicknameShowsAtOnceIsKeptAndReachesTheServer() {
		logIn("1");
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		TextView nick = record.findViewById(R.id.tv_nick);
		// A user with no nickname set shows 游客.
		assertEquals("游客", nick.getText().toString());
		nick.performClick();
		((EditText) dialogView(R.id.et_msg)).setText("小明");
		dialogView(R.id.btn_ensure).performClick();
		// The new name shows as soon as the dialog is confirmed; the server update is
		// asynchronous, hence the wait that follows.
		assertEquals("小明", nick.getText().toString());
		waitUntil(() -> "小明".equals(server.nickname("1")));

		// A new activity instance must read the name back from storage.
		RecordActivity again = Robolectric.setupActivity(RecordActivity.class);
		assertEquals("小明", ((TextView) again.findViewById(R.id.tv_nick)).getText().toString());
	}

	@Test
	public void takenPhotoShowsTurnedByItsExifOnBothScreensAndIsUploaded() throws Exception {
		logIn("1");
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		record.findViewById(R.id.iv_portrait).performClick();
		dialogView(R.id.rl_take_photo).performClick();
		Intent camera = shadowOf(record).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app names the file the camera must write; the test puts photo.jpg there and then
		// returns RESULT_OK with no data intent.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		copyPhotoTo(new File(output.getPath()));
		shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);

		// the 80x40 photo is decoded at half size, scaled to 640 wide, then turned 90 degrees
		assertSize(320, 640, record.findViewById(R.id.iv_portrait));
		waitUntil(() -> server.portrait("1") != null);
		// Uploading the portrait leaves the server's nickname at 游客.
		assertEquals("游客", server.nickname("1"));
		RecordListActivity list = Robolectric.setupActivity(RecordListActivity.class);
		assertSize(320, 640, list.findViewById(R.id.iv_portrait));
	}

	@Test
	public void aCancelledOrEmptyCameraResultUploadsNothing() {
		logIn("1");
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		record.findViewById(R.id.iv_portrait).performClick();
		dialogView(R.id.rl_take_photo).performClick();
		Intent camera = shadowOf(record).getNextStartedActivityForResult().intent;
		shadowOf(record).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// Neither a cancelled result nor an OK result with no photo sets recordFile.
		assertNull(record.recordFile);
		shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);
		assertNull(record.recordFile);
	}

	@Test
	public void pickedPhotoIsCopiedShownAndUploaded() throws Exception {
		logIn("1");
		// A DCIM subfolder path: the picked file lies outside the app's own data folder.
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/my.photos/picked.jpg");
		copyPhotoTo(picked);
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		record.findViewById(R.id.iv_portrait).performClick();
		dialogView(R.id.rl_local_photo).performClick();
		Intent gallery = shadowOf(record).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(record).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		assertSize(320, 640, record.findViewById(R.id.iv_portrait));
		// The stored path must be a copy under data/files named 1-...jpg; the path itself is the
		// failure message.
		String kept = UserInfoXml.readUserInfo(new FileInputStream(record.configXmlPath)).photoPath;
		assertTrue(kept, kept.startsWith(new File(Environment.getExternalStorageDirectory(), "data/files/1-").getPath()) && kept.endsWith(".jpg"));
		assertTrue(new File(kept).exists());
		waitUntil(() -> server.portrait("1") != null);
	}

	private static void copyPhotoTo(File file) throws Exception {
		// Creates any missing folders first; REPLACE_EXISTING lets a later copy to the same path
		// succeed.
		file.getParentFile().mkdirs();
		try (InputStream photo = ProfileTest.class.getResourceAsStream("/photo.jpg")) {
			Files.copy(photo, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void assertSize(int width, int height, ImageView view) {
		// Any drawable other than a BitmapDrawable fails here with a ClassCastException.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
	}
}
