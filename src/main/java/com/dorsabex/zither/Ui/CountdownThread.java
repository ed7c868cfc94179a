/*
 * Drives a 30-second resend countdown for the SMS code button. Each second it posts what=2 with
 * the seconds left, and at the end it posts a final what=1.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;
import android.os.SystemClock;

class CountdownThread extends Thread {
	
	final LoginActivity activity;

	CountdownThread(LoginActivity activity) {
		this.activity = activity;
	}
		
		@Override
		public void run() {
			int time = 30;
			while (time > 0) {
				SystemClock.sleep(1000);
				time--;
				Message m = new Message();
				m.what = 2;
				// The first tick sends 29 and the last sends 0, so the handler sees every value
				// from 29 down to 0.
				m.arg1 = time;
				activity.smsCodeHandler.sendMessage(m);
			}

			Message m = new Message();
			m.what = 1;
			activity.smsCodeHandler.sendMessage(m);
		}
	};
