package com.example.hxchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import MY_helper.helper_SharedPreferences;

import android.content.Intent;

import com.example.hxchat.database.PostallData;
import com.example.hxchat.view.ye_login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NetWebTest extends AppTestBase {

	@Test
	public void expiredTokenIsRefreshedAndTheRetryReadsData() throws Exception {
		AllUrl.requestAccessToken("13800000001", "123456");
		String old = PostallData.Token;
		backend.expireTokens();
		Net_web net = new Net_web(RuntimeEnvironment.getApplication());
		assertEquals("-1", net.readParse(AllUrl.NetUrl + "/users"));
		assertNotEquals(old, PostallData.Token);
		assertEquals("1", net.readParse(AllUrl.NetUrl + "/users"));
		assertEquals("13800000001", AllUrl.json.getJSONArray("data").getJSONObject(0).getString("username"));
	}

	@Test
	public void refusedRefreshTokenLogsOutToLogin() throws Exception {
		AllUrl.requestAccessToken("13800000001", "123456");
		helper_SharedPreferences.set_str_sp("_refresh_token", "unknown", RuntimeEnvironment.getApplication());
		backend.expireTokens();
		new Net_web(RuntimeEnvironment.getApplication()).readParse(AllUrl.NetUrl + "/users");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(ye_login.class.getName(), intent.getComponent().getClassName());
	}
}
