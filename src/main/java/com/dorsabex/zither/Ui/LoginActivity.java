/*
 * Phone-number and SMS-code login screen that also offers a guest entry. onCreate first redirects
 * to RecordActivity if the stored login flag is set, then binds three buttons to the shared
 * onClick. Asking for a code disables that button and starts a countdown thread and a send thread,
 * both given this activity. Logging in checks both fields and starts LoginThread with the code.
 * The two Handler fields are created with this activity when the object is built.
 */
package com.dorsabex.zither.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsabex.zither.R;
import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
    private  Button btnLogin,btnLook;
    Button btnSmsCode;
    private  EditText etMobile,etSmsCode;

    String mobileNumber;
    String TAG="LoginActivity";

    /**
     * The lint suppression applies only to smsCodeHandler, not to loginResultHandler below.
     */
    @SuppressLint("HandlerLeak")
	Handler smsCodeHandler = new SmsCodeHandler(this);
    
	Handler loginResultHandler = new LoginResultHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 检测是否登陆过，如果是跳转到录音界面
		 */
		checkLogin();
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initViews();
		ZitherApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
     * 初始化views
     */
    private void initViews() {
    	etMobile = (EditText) findViewById(R.id.et_mobile);
    	etSmsCode = (EditText) findViewById(R.id.et_smsCode);
    	btnSmsCode = (Button) findViewById(R.id.btn_smsCode);

    	btnLook = (Button) findViewById(R.id.btn_look);
    	
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btnSmsCode.setOnClickListener(this);
        btnLook.setOnClickListener(this);
    }
    
    /**
     * 处理View的点击事件
     */
    @Override
    public void onClick(View v) {
    	int view_id = v.getId();
    	// Read on every click, including the guest button, and kept in a field; the SMS threads
    	// receive only this activity, not the number.
    	mobileNumber = etMobile.getText().toString().trim();
        switch (view_id) {
		// Guest entry opens RecordActivity without touching visitorMode.
		case R.id.btn_look:
			Intent intent = new Intent(this, RecordActivity.class);
			startActivity(intent);
			break;
        case R.id.btn_login:
			String	smsCode = etSmsCode.getText().toString().trim();
			if (checkInput(mobileNumber, smsCode)) {
				new LoginThread(this,smsCode).start();
			}
			break;
        case R.id.btn_smsCode:
        	if (mobileNumber.equals("")) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Nothing in this class makes the button clickable again.
				btnSmsCode.setClickable(false);//获取验证码后的倒计时期间不能再点击获取
				new CountdownThread(this).start();
				new SmsSendThread(this).start();
			}
			break;
		default:
			break;
		} 
    }
    
	/**
     * 检查输入内容
     * @param mobileNumber   	手机号码
     * @param smsCode           短信验证码
     * @return 	    		    输入合法返回true，反之返回false
     */
    private boolean checkInput(String mobileNumber, String smsCode) {
        boolean bRet = false;
        // Only emptiness is checked, after trimming, so "  " is rejected but any non-blank text
        // passes; the phone check comes first, so with both fields blank only the phone toast
        // shows.
        if("".equals(mobileNumber)){
            Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(smsCode)){
            Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
            bRet = true;
        }
        return bRet;
    }
    
	/**
	 * 检查是否已登录，已登录则跳转到录音界面
	 */
	private void checkLogin() {
		boolean isLogin =  (boolean) SharedPrefsUtils.loadValue(getApplicationContext(),"isLogin",false);
		Log.e("checkIsNeedLogin","---------------isLogin = "+isLogin);
		if(isLogin){
			ZitherApplication.visitorMode = false;
			Intent intent = new Intent(this, RecordActivity.class);
			startActivity(intent);
		}
	}
}
