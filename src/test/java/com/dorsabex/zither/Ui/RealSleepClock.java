/*
 * Replaces SystemClock.sleep in test classes that list it under @Config shadows, so the calling
 * thread blocks for the requested milliseconds.
 */
package com.dorsabex.zither.Ui;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep takes real time, as on a device: Robolectric's own only moves its clock
 * on, which would let the recording screen's timer and blink threads spin.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, so a thread interrupted mid-sleep can see it and stop.
			Thread.currentThread().interrupt();
		}
	}
}
