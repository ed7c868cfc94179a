/*
 * Tests the login screen against the app's server: requesting an SMS code starts a button
 * countdown, the issued code logs the user in and saves them, a wrong code shows the server's
 * message, and empty fields are caught before any request.
 */
package com.dorsabex.zither.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.dorsabex.zither.R;
import com.dorsabex.zither.Utils.SharedPrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTest {
	private static final String MOBILE = "13800000000";

	@Test
	public void smsCodeCountsDownAndIsIssuedForTheNumber() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Button sms = login.findViewById(R.id.btn_smsCode);
		List<String> labels = new ArrayList<String>();
		// Records every label the button shows, so the whole countdown sequence can be checked
		// afterwards.
		sms.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				labels.add(s.toString());
			}
		});
		((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
		sms.performClick();
		assertFalse(sms.isClickable());
		// Waits until the server has issued a code for the number and the countdown has reached
		// its final label.
		waitUntil(() -> server.codeFor(MOBILE) != null && labels.contains("重新获取"));
		// The countdown starts at 29 and passes 1 before the button is clickable again.
		assertEquals("29秒后重发", labels.get(0));
		assertTrue(labels.contains("1秒后重发"));
		assertTrue(sms.isClickable());
	}

	@Test
	public void loginWithTheIssuedCodeSavesTheUserAndOpensRecord() {
		LoginActivity login = enterNumberAndRequestCode();
		((EditText) login.findViewById(R.id.et_smsCode)).setText(server.codeFor(MOBILE));
		// The code typed is the one the server issued, read back with codeFor.
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		follow(login, RecordActivity.class);
		assertEquals(true, SharedPrefsUtils.loadValue(app(), "isLogin", false));
		// After reset the server gives this first user the id 1, and the number becomes the user
		// name.
		assertEquals("1", SharedPrefsUtils.loadValue(app(), "userId", ""));
		assertEquals(MOBILE, SharedPrefsUtils.loadValue(app(), "userName", ""));
	}

	@Test
	public void wrongCodeShowsTheServersMessage() {
		LoginActivity login = enterNumberAndRequestCode();
		// Picks whichever of two codes differs from the issued one, so the login always fails.
		String wrong = server.codeFor(MOBILE).equals("000000") ? "111111" : "000000";
		((EditText) login.findViewById(R.id.et_smsCode)).setText(wrong);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(false, SharedPrefsUtils.loadValue(app(), "isLogin", false));
	}

	@Test
	public void emptyFieldsToastAndSendNothing() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.btn_smsCode).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
		// These checks run without waiting: no issued code and no started activity show the empty
		// fields stopped both requests.
		assertNull(server.codeFor(MOBILE));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Shared setup for the login tests; it returns only once the server holds a code for the
	 * number.
	 */
	private LoginActivity enterNumberAndRequestCode() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
		login.findViewById(R.id.btn_smsCode).performClick();
		waitUntil(() -> server.codeFor(MOBILE) != null);
		return login;
	}
}
