package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class UpdateTest extends AppTest {
	private static final String FORCE = "您的软件版本过低，请更新后继续使用！";
	private static final String SUGGEST = "有最新的软件包哦，亲快下载吧~";

	@After
	public void sameVersionAgain() {
		System.clearProperty("zither.apkVersion");
		System.clearProperty("zither.apkFile");
	}

	private static RecordActivity startWithServerVersion(String version) {
		System.setProperty("zither.apkVersion", version);
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return record;
	}

	@Test
	public void newerFirstPartForcesAndCancelClosesTheApp() {
		RecordActivity record = startWithServerVersion("2.0.0");
		assertEquals(FORCE, ((TextView) dialogView(R.id.tv_update_note)).getText().toString());
		dialogView(R.id.btn_cancel).performClick();
		assertTrue(record.isFinishing());
	}

	@Test
	public void acceptingDownloadsThePackageAndDropsOneNotSignedLikeTheApp() throws Exception {
		File apk = File.createTempFile("update", ".apk");
		byte[] bytes = new byte[5000];
		new Random(3).nextBytes(bytes);
		Files.write(apk.toPath(), bytes);
		System.setProperty("zither.apkFile", apk.getPath());
		RecordActivity record = startWithServerVersion("1.0.1");
		assertEquals(SUGGEST, ((TextView) dialogView(R.id.tv_update_note)).getText().toString());
		dialogView(R.id.btn_ensure).performClick();

		ProgressBar progress = dialogView(R.id.progress);
		File downloaded = new File(record.UPDATE_APK_PATH);
		waitUntil(() -> progress.getProgress() == 100 && !downloaded.exists());
		assertNull(shadowOf(record).getNextStartedActivity());
		assertFalse(record.isFinishing());
	}

	@Test
	public void aPackageTheServerLacksEndsInANotice() {
		System.setProperty("zither.apkFile", new File("missing.apk").getAbsolutePath());
		startWithServerVersion("1.0.1");
		dialogView(R.id.btn_ensure).performClick();
		waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		ZitherApplication.versionInfo = null;
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		waitUntil(() -> ZitherApplication.versionInfo != null);
		Thread.sleep(200);
		assertNull(noteFor(record, null));
		assertNoDialogFor(record, "0.9.9");
		assertNoDialogFor(record, "1.0");
		assertNoDialogFor(record, "0.9.9.9");
		assertNoDialogFor(record, "1.0.1-beta");
		assertEquals(SUGGEST, noteFor(record, "1.0.0.1"));
		assertEquals(SUGGEST, noteFor(record, "1.0.1"));
		dialogView(R.id.btn_cancel).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(record.isFinishing());
		assertEquals(FORCE, noteFor(record, "2.0"));
	}

	private static String noteFor(RecordActivity record, String version) throws Exception {
		shadowOf(record.getMainLooper()).idle();
		if (version != null) {
			ShadowAlertDialog.reset();
			ZitherApplication.versionInfo = new JSONObject().put("mobile_apk_version", version)
					.put("mobile_apk", "http://app.example:9090/zither/apk");
			record.statusHandler.handleMessage(Message.obtain(null, 1));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) dialogView(R.id.tv_update_note)).getText().toString();
	}

	private static void assertNoDialogFor(RecordActivity record, String version) throws Exception {
		assertNull(version, noteFor(record, version));
	}
}
