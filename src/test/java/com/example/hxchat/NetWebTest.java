/*
 * Tests Net_web's token handling against the stub backend. When the access token has expired but
 * the refresh token is good, the request is retried after a refresh, the screen shows the retried
 * rows and PostallData.Token changes. When the backend refuses the stored refresh token, the app
 * is sent to the login screen.
 */
package com.example.hxchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import MY_helper.helper_SharedPreferences;

import android.content.Intent;
import android.widget.ListView;

import com.example.hxchat.database.PostallData;
import com.example.hxchat.view.ye_contacts;
import com.example.hxchat.view.ye_login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NetWebTest extends AppTestBase {

	@Test
	public void expiredTokenIsRefreshedAndTheScreenShowsTheRetrysRows() {
		Act_home home = loginAsParent();
		String old = PostallData.Token;
		// From here the backend rejects the token stored at login, so the teachers request has to
		// go through a refresh before it can return rows.
		backend.expireTokens();
		home.findViewById(R.id.but_techer).performClick();
		final ListView list = (ListView) startNext(home, ye_contacts.class).findViewById(R.id.phone_list);
		// Two rows on the first open show that the retried request filled the list, not only that
		// a refresh happened.
		waitUntil("teachers on the first open", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertNotEquals(old, PostallData.Token);
	}

	@Test
	public void refusedRefreshTokenLogsOutToLogin() throws Exception {
		AllUrl.requestAccessToken("13800000001", "123456");
		// This replaces the refresh token that requestAccessToken stored with one the backend does
		// not know, so the refresh after expiry fails.
		helper_SharedPreferences.set_str_sp("_refresh_token", "unknown", RuntimeEnvironment.getApplication());
		backend.expireTokens();
		new Net_web(RuntimeEnvironment.getApplication()).readParse(AllUrl.NetUrl + "/users");
		// Running the main looper lets whatever the failure posted there, such as starting the
		// login screen, happen before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The started intent is read from the application because Net_web was built on the
		// application context, not on an activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(ye_login.class.getName(), intent.getComponent().getClassName());
	}
}
