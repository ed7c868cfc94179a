/*
 * Covers the recordings list: which rows it shows, when pending recordings upload, syncing from
 * the server, editing, deleting and sharing. Tests seed recordings, pick Wi-Fi or mobile through
 * onNetwork and open RecordListActivity. They then poll the record database, the list rows and the
 * server object until the background work settles. isUpload reads 0 for uploaded and -1 for
 * pending. A row's icon, item_upload or item_no_upload, must match that flag.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RecordInfo;
import com.dorsabex.zither.database.RecordDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RecordListTest extends AppTest {
	private static RecordDatabaseHelper records() {
		return ZitherApplication.getInstance().getRecordDao();
	}

	private static View row(RecordListActivity list, int index) {
		return list.listView.getChildAt(index);
	}

	private static String name(RecordListActivity list, int index) {
		return ((TextView) row(list, index).findViewById(R.id.tv_record_name)).getText().toString();
	}

	private static int icon(RecordListActivity list, int index) {
		// getCreatedFromResId gives the resource id the icon was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row(list, index).findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the list on Wi-Fi with one pending recording and waits until it is uploaded. */
	private RecordListActivity uploaded(String fileName, String showName, float stars) throws Exception {
		recording("1", fileName, showName, stars);
		onNetwork(ConnectivityManager.TYPE_WIFI);
		RecordListActivity list = Robolectric.setupActivity(RecordListActivity.class);
		// Waits for both the database flag and the row icon, because the row is redrawn only after
		// the upload finishes. Callers must log in first.
		waitUntil(() -> records().queryByFileAndUser(fileName, "1").isUpload == 0 && icon(list, 0) == R.drawable.item_upload);
		return list;
	}

	/** Opens the list on a mobile network with an uploaded 早课 (3 stars) under a pending 晚课 (4.5). */
	private static RecordListActivity uploadedAndPending() throws Exception {
		logIn("1");
		RecordInfo morning = recording("1", "1-a.wav", "早课", 3f);
		// Marks 早课 uploaded directly in the database so that only 晚课 is pending.
		morning.isUpload = 0;
		records().updateRecord(morning);
		recording("1", "1-b.wav", "晚课", 4.5f);
		recording("2", "2-c.wav", "别人的", 1f);
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		RecordListActivity list = Robolectric.setupActivity(RecordListActivity.class);
		// Two rows, not three: user 2's recording must not be listed.
		waitUntil(() -> list.listView.getChildCount() == 2);
		return list;
	}

	@Test
	public void listShowsTheUsersRecordsWithRatingAndUploadState() throws Exception {
		RecordListActivity list = uploadedAndPending();
		// The later-seeded 晚课 comes first.
		assertEquals("晚课", name(list, 0));
		assertEquals(4.5f, ((RatingBar) row(list, 0).findViewById(R.id.rb_numStar)).getRating(), 0f);
		assertEquals(R.drawable.item_no_upload, icon(list, 0));
		assertEquals("早课", name(list, 1));
		assertEquals(3f, ((RatingBar) row(list, 1).findViewById(R.id.rb_numStar)).getRating(), 0f);
		assertEquals(R.drawable.item_upload, icon(list, 1));
	}

	@Test
	public void onWifiPendingRecordsUploadAtOnceAtMostFour() throws Exception {
		logIn("1");
		for (int i = 1; i <= 5; i++) {
			// The stars equal i, so 第5首 has score 5.
			recording("1", "1-" + i + ".wav", "第" + i + "首", i);
		}
		onNetwork(ConnectivityManager.TYPE_WIFI);
		Robolectric.setupActivity(RecordListActivity.class);
		// Only four of the five upload. The server lists 1-5 first, and 1-1, the earliest seeded,
		// stays pending at -1.
		waitUntil(() -> records().countUploaded("1") == 4);
		List<Map<String, String>> onServer = server.recordings("1");
		assertEquals(4, onServer.size());
		assertEquals("1-5.wav", onServer.get(0).get("audioName"));
		assertEquals("第5首", onServer.get(0).get("audioZwName"));
		assertEquals("5", onServer.get(0).get("audioScore"));
		assertEquals("00:00:05", onServer.get(0).get("audioTimeLength"));
		assertEquals(-1, records().queryByFileAndUser("1-1.wav", "1").isUpload);
	}

	@Test
	public void onAMobileNetworkTheUploadIsAskedFirst() throws Exception {
		logIn("1");
		recording("1", "1-a.wav", "早课", 3f);
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		RecordListActivity list = Robolectric.setupActivity(RecordListActivity.class);
		// The confirmation dialog appears as the list opens, and nothing reaches the server until
		// ensure is pressed.
		assertEquals("当前非wifi网络，确认上传录音文件吗", ((TextView) dialogView(R.id.tv_title)).getText().toString());
		assertTrue(server.recordings("1").isEmpty());
		dialogView(R.id.btn_ensure).performClick();
		waitUntil(() -> records().countUploaded("1") == 1 && icon(list, 0) == R.drawable.item_upload);
		assertEquals(1, server.recordings("1").size());
	}

	@Test
	public void syncAddsTheServersRecordingsMissingHere() throws Exception {
		logIn("1");
		uploaded("1-a.wav", "早课", 3f);
		// Clearing the local table leaves the server copy, so the reopened list must rebuild the
		// row from the server. It gets flag 0, the stars, the time and a path under dataDir.
		records().clearRecords();
		RecordListActivity list = Robolectric.setupActivity(RecordListActivity.class);
		waitUntil(() -> list.listView.getChildCount() == 1);
		assertEquals("早课", name(list, 0));
		RecordInfo synced = records().queryByFileAndUser("1-a.wav", "1");
		assertEquals(0, synced.isUpload);
		assertEquals(3f, synced.numStars, 0f);
		assertEquals("00:00:05", synced.recordTime);
		assertEquals(list.dataDir + "1-a.wav", synced.absoluteName);
	}

	@Test
	public void editingNameAndScoreIsSavedShownAndSentButNeedsANumber() throws Exception {
		logIn("1");
		RecordListActivity list = uploaded("1-a.wav", "早课", 3f);
		row(list, 0).findViewById(R.id.iv_modify).performClick();
		assertEquals("早课", ((EditText) dialogView(R.id.et_msg)).getText().toString());
		assertEquals("3.0", ((EditText) dialogView(R.id.et_num_star)).getText().toString());
		((EditText) dialogView(R.id.et_msg)).setText("午课");
		((EditText) dialogView(R.id.et_num_star)).setText("");
		// With the score empty, the dialog stays open and nothing is saved, not even the new name.
		dialogView(R.id.btn_ensure).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("早课", records().queryByFileAndUser("1-a.wav", "1").showName);
		((EditText) dialogView(R.id.et_num_star)).setText("4.5");
		dialogView(R.id.btn_ensure).performClick();
		RecordInfo edited = records().queryByFileAndUser("1-a.wav", "1");
		assertEquals("午课", edited.showName);
		assertEquals(4.5f, edited.numStars, 0f);
		waitUntil(() -> "午课".equals(name(list, 0)) && "午课".equals(server.recordings("1").get(0).get("audioZwName")));
		// The database keeps 4.5, while the server's audioScore reads 4.
		assertEquals("4", server.recordings("1").get(0).get("audioScore"));
	}

	@Test
	public void deleteAfterConfirmDropsRowFileAndServerCopy() throws Exception {
		logIn("1");
		RecordListActivity list = uploaded("1-a.wav", "早课", 3f);
		File file = new File(records().queryByFileAndUser("1-a.wav", "1").absoluteName);
		// performLongClick returns true only when a long-click listener handled the press.
		assertTrue(row(list, 0).findViewById(R.id.rl_record_list).performLongClick());
		assertEquals("确认删除此文件吗？", ((TextView) dialogView(R.id.tv_title)).getText().toString());
		dialogView(R.id.btn_ensure).performClick();
		// The row and the file go as soon as delete is confirmed; the server delete and the list
		// refresh come later, hence the wait.
		assertNull(records().queryByFileAndUser("1-a.wav", "1"));
		assertFalse(file.exists());
		waitUntil(() -> server.recordings("1").isEmpty() && list.listView.getChildCount() == 0);
	}

	@Test
	public void onlyUploadedRecordsAreSharedFromListAndPlayer() throws Exception {
		RecordListActivity list = uploadedAndPending();

		// Row 1 is the uploaded 早课. Sharing starts a chooser wrapping ACTION_SEND, whose text is
		// the name followed by the file's audio URL on the server.
		row(list, 1).findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("早课 http://app.example:9090/zither/audio/1-a.wav", send.getStringExtra(Intent.EXTRA_TEXT));

		// Sharing the pending row only shows a toast and starts no activity.
		row(list, 0).findViewById(R.id.iv_share).performClick();
		assertEquals("暂无法分享未上传文件，后台自动上传后可分享", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		row(list, 1).findViewById(R.id.rl_record_list).performClick();
		PlayRecordActivity player = follow(list, PlayRecordActivity.class);
		player.findViewById(R.id.btn_share).performClick();
		send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("早课 http://app.example:9090/zither/audio/1-a.wav", send.getStringExtra(Intent.EXTRA_TEXT));
		// From 早课 in row 1, previous moves to the pending 晚课 in row 0, whose share is refused in
		// the same way.
		player.findViewById(R.id.iv_pre).performClick();
		player.findViewById(R.id.btn_share).performClick();
		assertEquals("暂无法分享未上传文件，后台自动上传后可分享", ShadowToast.getTextOfLatestToast());
	}
}
