/*
 * Launches the app twice in one Robolectric run and prints every screen it reaches. It first
 * mounts storage with free space, starts ZitherServer or reports one already running, and with
 * -Dlogin saves the login preferences. Each launch begins with the launcher intent and follows the
 * activities each screen starts. While nothing new has started, it idles the looper one second at
 * a time, but only while the launch's counter is under three. print walks the view tree and writes
 * out its visible text.
 */
package com.dorsabex.zither.Ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsabex.zither.Utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import server.ZitherServer;

/**
 * Starts the app in its host as the launcher does, on a device with a mounted SD card with free
 * space and the server stand-in on this machine, and prints what each screen it reaches shows:
 * a first launch and then a later one. -Dlogin=userId starts it for a logged-in user. Not one of
 * the tests: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2^19 available 4096-byte blocks is about 2 GiB, enough for the recording screen's
		// free-space check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		try {
			ZitherServer.start();
		} catch (UncheckedIOException e) {
			// An UncheckedIOException from start is taken to mean a server is already running, and
			// the launch goes ahead.
			System.out.println("(using the server stand-in already running on 127.0.0.1:9090)");
		}
		Application app = RuntimeEnvironment.getApplication();
		if (System.getProperty("login") != null) {
			SharedPrefsUtils.saveValue(app, "isLogin", true);
			SharedPrefsUtils.saveValue(app, "userId", System.getProperty("login"));
			// Saved before any activity starts, so the first screen already sees them.
			SharedPrefsUtils.saveValue(app, "isInstall", false);
		}
		// Preferences written during the first run remain for the second, which therefore shows a
		// later launch.
		for (int run = 1; run <= 2; run++) {
			System.out.println("-- launch " + run);
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			long start = SystemClock.uptimeMillis();
			// The counter rises once per screen and once per idled second. The loop ends when a
			// screen starts nothing before the counter reaches three.
			for (int seconds = 0; intent != null; seconds++) {
				Activity screen = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				System.out.println("== " + screen.getClass().getSimpleName() + " (at " + (SystemClock.uptimeMillis() - start) / 1000 + " s)");
				print(screen.getWindow().getDecorView());
				intent = shadowOf(screen).getNextStartedActivity();
				for (; intent == null && seconds < 3; seconds++) {
					ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
					intent = shadowOf(screen).getNextStartedActivity();
				}
			}
		}
	}

	private static void print(View view) {
		// Invisible and gone views, and all their children, are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println("   [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
