/*
 * Tests registration and password reset, both opened from the login screen's buttons and both
 * driven by an SMS code. openAndGetCode requests a code and waits for it to arrive in
 * PostallData.code. Each flow first submits a code chosen to differ from the one sent, checks the
 * rejection toast, then submits the real code. The new password is checked with a real login, and
 * the reset is checked by token requests with the new and the old password.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.Button;
import android.widget.EditText;

import com.example.hxchat.AllUrl;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;
import com.google.api.client.auth.oauth2.TokenResponseException;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistTest extends AppTestBase {

	/** Types into a field as a person would: the field takes the focus first. */
	private void type(android.app.Activity screen, int id, String text) {
		EditText edit = (EditText) screen.findViewById(id);
		// Robolectric's requestFocus alone leaves the activity's getCurrentFocus unset, so the
		// field is also set as the current focus.
		edit.requestFocus();
		org.robolectric.Shadows.shadowOf(screen).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** Opens a screen from the login screen's button and asks for an SMS code for mobile. */
	private <T extends android.app.Activity> T openAndGetCode(int button, Class<T> screenClass, String mobile) {
		ye_login login = startNext(launch(), ye_login.class);
		login.findViewById(button).performClick();
		T screen = startNext(login, screenClass);
		// A fresh list means the size-1 wait can only be met by this request's code.
		PostallData.code = new ArrayList<>();
		type(screen, R.id.reg_user_edit, mobile);
		screen.findViewById(R.id.but_code).performClick();
		waitUntil("sms code", () -> PostallData.code.size() == 1);
		return screen;
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		ye_regist regist = openAndGetCode(R.id.regtis_login, ye_regist.class, "13700000009");
		Button code = (Button) regist.findViewById(R.id.but_code);
		// The code button stays disabled while the resend countdown runs.
		assertFalse(code.isEnabled());
		waitUntil("countdown", () -> code.getText().toString().endsWith("秒后重发"));
		type(regist, R.id.reg_passwd_edit, "654321");
		String sent = backend.smsCode("13700000009");
		// This always picks a code that differs from the sent one: "111111" if "000000" was sent,
		// "000000" otherwise.
		type(regist, R.id.reg_code, "000000".equals(sent) ? "111111" : "000000");
		regist.findViewById(R.id.but_regist).performClick();
		waitUntil("server's answer", () -> "验证码不正确！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(regist.isFinishing());
		type(regist, R.id.reg_code, sent);
		regist.findViewById(R.id.but_regist).performClick();
		waitUntil("registered", () -> regist.isFinishing());
		assertEquals(regist.getString(R.string.registsuccess), ShadowToast.getTextOfLatestToast());
		ye_login login = login("13700000009", "654321");
		// A new account has no parent record, so logging in leads to choosing a school.
		startWhenStarted(login, yet_schools.class);
	}

	@Test
	public void resetPasswordLeavesForLoginAndChangesPassword() throws Exception {
		ye_forgetpass forget = openAndGetCode(R.id.forget_passwd, ye_forgetpass.class, "13800000001");
		assertFalse(forget.findViewById(R.id.but_code).isEnabled());
		type(forget, R.id.reg_passwd_edit, "abcdef");
		String sent = backend.smsCode("13800000001");
		type(forget, R.id.reg_code, "000000".equals(sent) ? "111111" : "000000");
		forget.findViewById(R.id.but_up_regist).performClick();
		waitUntil("server's answer", () -> "验证码不正确！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		type(forget, R.id.reg_code, sent);
		forget.findViewById(R.id.but_up_regist).performClick();
		waitUntil("password reset", () -> forget.isFinishing());
		// A successful reset empties PostallData.yetactivityList.
		assertTrue(PostallData.yetactivityList.isEmpty());
		startNext(forget, ye_login.class);
		// The new password gets a token, and the old one must be rejected with a
		// TokenResponseException.
		assertEquals("1", AllUrl.requestAccessToken("13800000001", "abcdef"));
		try {
			AllUrl.requestAccessToken("13800000001", "123456");
			fail("the old password still logs in");
		} catch (TokenResponseException expected) {
		}
	}

	@Test
	public void registerClosesWithNoFocusedField() {
		ye_login login = startNext(launch(), ye_login.class);
		login.findViewById(R.id.regtis_login).performClick();
		ye_regist regist = startNext(login, ye_regist.class);
		// Nothing has been typed, so no field has focus when cancel is clicked.
		regist.findViewById(R.id.retest).performClick();
		regist.findViewById(R.id.but_cancel).performClick();
		assertTrue(regist.isFinishing());
	}
}
