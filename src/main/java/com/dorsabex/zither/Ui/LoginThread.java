/*
 * Login worker that posts the mobile number and password. On a "success" status it stores the
 * login flag, userId and userName in shared preferences, then sends what=1 with s[1] to
 * loginResultHandler. The user fields are read from ZitherApplication.userJson, not from the
 * returned array. On any other status nothing is posted from here.
 */
package com.dorsabex.zither.Ui;

import android.os.Message;
import android.util.Log;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RequestParams;
import com.dorsabex.zither.http.PostRequest;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginThread extends Thread {

		final LoginActivity activity;
		private final String password;

		LoginThread(LoginActivity activity, String password) {
			this.activity = activity;
			this.password = password;
		}

		@Override
		public void run() {
			super.run();

			RequestParams rp = new RequestParams();

			rp.action = "LOGIN";

			rp.mobile = activity.mobileNumber;
			rp.password = password;

			PostRequest pr = new PostRequest();

			String[] s = pr.send(rp, activity.loginResultHandler);

			Message msg = new Message();
			if ("success".equals(s[0])) {
				Log.e("in success", "--------------result[0] = " + s[0]);
				JSONObject json;
				try {
					// isLogin is saved before the JSON is read, so it stays true even when a
					// missing userId or userName throws a JSONException.
					SharedPrefsUtils.saveValue(
							activity.getApplicationContext(), "isLogin", true);

					json = ZitherApplication.userJson;
					String userId = json.getString("userId");
					SharedPrefsUtils.saveValue(
							activity.getApplicationContext(), "userId", userId);

					String userName = json.getString("userName");
					SharedPrefsUtils.saveValue(
							activity.getApplicationContext(), "userName",
							userName);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				msg.obj = s[1];
				// This message is sent even if reading the user fields failed, because the catch
				// block only prints the error.
				msg.what = 1;

				activity.loginResultHandler.sendMessage(msg);
			}
		}
	};
