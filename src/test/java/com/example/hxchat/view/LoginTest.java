/*
 * Tests the parent login screen under Robolectric, driving it through AppTestBase's login helpers
 * and reading back what the user would see: a toast, the answer dialog, the stored user name, the
 * push alias or the next started screen. The field checks are tested first, without any network
 * request. The backend's refusals are read from the latest alert dialog that is not the progress
 * dialog. The screen opened after a successful login depends on the account's profile status, and
 * one seeded account covers each status.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MY_helper.helper_SharedPreferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.example.hxchat.Act_home;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/** Waits for the answer's dialog (the latest one, once the progress dialog is gone) and reads it. */
	private String dialogMessage() {
		// ProgressDialog is itself an AlertDialog, so without the instanceof check the progress
		// dialog still shown during the request would be read as the answer.
		waitUntil("a dialog", () -> ShadowAlertDialog.getLatestDialog() != null
				&& !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void approvedParentLandsHome() {
		Act_home home = loginAsParent();
		assertEquals(home.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());
		// A successful login registers the logged-in mobile number as the push alias.
		assertEquals("13800000001", JPushInterface.getAlias());
	}

	@Test
	public void fieldsAreCheckedBeforeAnyRequest() {
		// An empty mobile with a filled password stops at the empty-fields toast.
		ye_login login = login("", "123456");
		assertEquals("手机号和密码不能为空！", ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) login.findViewById(R.id.login_user_edit)).setText("1380000000");
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals(login.getString(R.string.usererror), ShadowToast.getTextOfLatestToast());
		// Neither rejection may start a screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsDialogAndForgetsUser() {
		ye_login login = login("13800000001", "wrong");
		assertEquals("帐号或者密码错误", dialogMessage());
		// A failed login clears the remembered _USERNAME to an empty string.
		assertEquals("", helper_SharedPreferences.get_str_sp("_USERNAME", RuntimeEnvironment.getApplication()));
		// The login screen stays open so the user can retry.
		assertFalse(login.isFinishing());
	}

	@Test
	public void teacherAccountIsRefused() {
		// A valid teacher login is refused with a dialog instead of landing home.
		login("13900000001", "123456");
		assertEquals("老师端账号无法登陆家长端", dialogMessage());
	}

	/** Logs in from the app's start with mobile and checks the screen it opens. */
	private void loginOpens(String mobile, Class<? extends android.app.Activity> screen) {
		ye_login login = login(mobile, "123456");
		// The same password is used for every seeded account, so only the mobile number selects
		// the status branch.
		startWhenStarted(login, screen);
	}

	@Test
	public void statusBranches() {
		// profile not complete, no parent record yet: choose a school
		loginOpens("13800000002", yet_schools.class);
		// profile not complete, invited as a parent: home, with a hint
		loginOpens("13800000004", Act_home.class);
		// The hint toast distinguishes this branch from a plain approved login.
		assertEquals("请完善您的个人信息", ShadowToast.getTextOfLatestToast());
		// any other status
		loginOpens("13800000005", ye_invite.class);
	}

	@Test
	public void backTwiceLeaves() {
		ye_login login = startNext(launch(), ye_login.class);
		// The key-up handler is called directly; the first press only shows the warning toast.
		login.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次返回键退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A second press finishes the screen.
		login.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}
}
