/*
 * UI-thread handler for the SMS code button. what=0 shows msg.obj as a toast, and what=1 sets a
 * fixed label. what=2 turns the button gray and shows arg1 seconds left. When arg1 is 0, the same
 * message restores the green background and another label and makes the button clickable again.
 */
package com.dorsabex.zither.Ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorsabex.zither.R;

class SmsCodeHandler extends Handler {
		
		final LoginActivity activity;

		SmsCodeHandler(LoginActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 1:
				activity.btnSmsCode.setText("重新获取");
				break;
			case 2:
				activity.btnSmsCode.setBackgroundResource(R.drawable.backgroud_for_gray_button);
				activity.btnSmsCode.setText(msg.arg1 + "秒后重发");	
				// The 0 check runs after the gray update, so the last tick overwrites it within
				// the same message.
				if(msg.arg1 == 0) {
					activity.btnSmsCode.setBackgroundResource(R.drawable.backgroud_for_green_button);
					activity.btnSmsCode.setText("获取验证码");
					activity.btnSmsCode.setClickable(true);
				}
				break;
			}
		}
	};
