/*
 * Tests how MainActivity routes at start-up from what is saved in the application's shared
 * preferences. With nothing saved it opens the login screen and finishes. With a saved username
 * and password it logs in by itself, lands on the home screen and stores status "1". With status
 * "0" also saved it opens the login screen and starts nothing after it.
 */
package com.example.hxchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MY_helper.helper_SharedPreferences;

import android.content.Context;

import com.example.hxchat.view.ye_login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

	/**
	 * The values must be written before launch(), because MainActivity reads them while it starts.
	 */
	private void save(String key, String value) {
		helper_SharedPreferences.set_str_sp(key, value, RuntimeEnvironment.getApplication());
	}

	@Test
	public void nothingSavedOpensLogin() {
		MainActivity main = launch();
		startNext(main, ye_login.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedUserLogsInAndLandsHomeStoringStatus() {
		save("_USERNAME", "13800000001");
		save("_PASSWORD", "123456");
		final MainActivity main = launch();
		// The auto-login answers asynchronously, so the test waits for MainActivity to finish
		// before it checks which screen was started next.
		waitUntil("auto-login", () -> main.isFinishing());
		startNext(main, Act_home.class);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("1", helper_SharedPreferences.get_str_sp("status", app));
	}

	@Test
	public void savedStatusZeroOpensLoginWithoutLoggingIn() {
		save("_USERNAME", "13800000001");
		save("_PASSWORD", "123456");
		save("status", "0");
		MainActivity main = launch();
		startNext(main, ye_login.class);
		// A null here means the login screen was the only start, so the saved credentials were not
		// used to reach home.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
