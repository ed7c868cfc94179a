package com.dorsabex.zither.Ui;

import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;

/**
 * Requests an SMS code for mobileNumber. The result is not checked here; send gets smsCodeHandler.
 */
class SmsSendThread extends Thread {
	
	final LoginActivity activity;

	SmsSendThread(LoginActivity activity) {
		this.activity = activity;
	}
		
		@Override
		public void run() {
			RequestParams rp = new RequestParams();

			rp.action = "SMS";
			rp.mobile = activity.mobileNumber;
			rp.smsType = "1";

			PostRequest pr = new PostRequest();

			pr.send(rp, activity.smsCodeHandler);
		}
	};
