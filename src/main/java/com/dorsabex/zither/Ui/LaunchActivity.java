/*
 * Splash screen that routes the user: a stored login sends them to RecordActivity, the first run
 * after install goes to the AcBoot guide, and otherwise LoginCheckRunnable is posted to run after
 * two seconds.
 */
package com.dorsabex.zither.Ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

public class LaunchActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 检测是否登陆过，如果是跳转到录音界面
		 */
		checkLoginState();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch);

		Log.e("1----","----------1");
		boolean isInstall =  (boolean) SharedPrefsUtils.loadValue(getApplicationContext(),"isInstall",true);
		Log.e("1----","----------isInstall = "+isInstall);

		Log.e("1----","----------12345");
		if (isInstall) {
			// The flag defaults to true and is cleared before leaving, so only the first launch
			// opens the guide.
			SharedPrefsUtils.saveValue(getApplicationContext(), "isInstall", false);
			startActivity(new Intent(this, AcBoot.class));
			finish();
		} else
			new Handler().postDelayed(new LoginCheckRunnable(this), 2000);
	}

	/**
	 * 检查是否已登录，已登录则跳转到录音界面
	 */
	private void checkLoginState() {
		boolean isLogin =  (boolean) SharedPrefsUtils.loadValue(getApplicationContext(),"isLogin",false);
		Log.e("checkIsNeedLogin","---------------isLogin = "+isLogin);
		if(isLogin){
			ZitherApplication.visitorMode = false;
			Intent intent = new Intent(LaunchActivity.this, RecordActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
