package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dorsabex.zither.R;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends AppTest {
	@Test
	public void firstLaunchOpensGuideLaterLaunchReachesLoginAfterTwoSeconds() {
		LaunchActivity first = Robolectric.setupActivity(LaunchActivity.class);
		follow(first, AcBoot.class);
		assertTrue(first.isFinishing());
		LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
		assertNull(shadowOf(launch).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		follow(launch, LoginActivity.class);
		assertTrue(launch.isFinishing());
	}

	@Test
	public void launchWhenLoggedInOpensRecordAndFinishes() {
		logIn("1");
		SharedPrefsUtils.saveValue(app(), "isInstall", false);
		LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
		follow(launch, RecordActivity.class);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(launch).getNextStartedActivity());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void lookAroundOpensRecord() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_look).performClick();
		follow(login, RecordActivity.class);
	}

	@Test
	public void settingsShowVersionAndCloseApp() {
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		record.findViewById(R.id.rl_setting).performClick();
		assertEquals("当前版本：1.0.0", ((TextView) dialogView(R.id.tv_version)).getText().toString());
		dialogView(R.id.rl_close_app).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(record.isFinishing());
	}

	@Test
	public void settingsLogOutClearsLogin() {
		logIn("1");
		RecordActivity record = Robolectric.setupActivity(RecordActivity.class);
		record.findViewById(R.id.rl_setting).performClick();
		dialogView(R.id.rl_exit_current_account).performClick();
		assertEquals(false, SharedPrefsUtils.loadValue(app(), "isLogin", true));
		assertEquals("0", SharedPrefsUtils.loadValue(app(), "userId", ""));
		assertTrue(record.isFinishing());
	}
}
