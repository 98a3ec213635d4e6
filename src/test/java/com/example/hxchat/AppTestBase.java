package com.example.hxchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import MY_global.GLOBAL_VAR;
import MY_helper.PublicWay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.photo.FormUploader;
import com.example.hxchat.view.ye_login;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubBackend;

/**
 * Runs the app under Robolectric against the stub backend (stubs/), as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubBackend backend;

	@Before
	public void pointAtBackend() {
		backend = StubBackend.start();
		backend.reset();
		AllUrl.NetUrl = backend.url();
		GLOBAL_VAR.SERVER_ADDR = backend.url();
		FormUploader.UPLOAD_URL = backend.url() + "/upload";
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(URI.create(backend.url()).getPort()));
		// The app keeps its session in statics, which outlive one test in the same sandbox.
		PostallData.Token = null;
		PostallData.refresh_token = null;
		PostallData.codep = null;
		PostallData.cName = null;
		PostallData.photoCache = null;
		PostallData.chatactivity = null;
		ChatActivity.activityInstance = null;
		PostallData.yetactivityList.clear();
		PostallData.actlist.clear();
		PublicWay.activityList.clear();
	}

	/** Lets background tasks, HTTP and the main looper run until cond holds (10 s at most). */
	protected void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity that was started must be of class expected; it is built and shown from its intent. */
	protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits until from's latest started activity is of class expected (not an earlier request for a result), then startNext. */
	protected <T extends Activity> T startWhenStarted(Activity from, Class<T> expected) {
		waitUntil(expected.getSimpleName(), () -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null
					&& expected.getName().equals(next.getComponent().getClassName());
		});
		return startNext(from, expected);
	}

	/** Starts the app as the launcher does and lets the splash end. */
	protected MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return main;
	}

	/** From the app's start, logs in on ye_login with the given account. */
	protected ye_login login(String mobile, String password) {
		ye_login login = startNext(launch(), ye_login.class);
		((EditText) login.findViewById(R.id.login_user_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
		login.findViewById(R.id.login_login_btn).performClick();
		return login;
	}

	/** From the app's start, logs in as the seed's approved parent and returns the home screen. */
	protected Act_home loginAsParent() {
		final ye_login login = login("13800000001", "123456");
		waitUntil("login", () -> login.isFinishing());
		return startNext(login, Act_home.class);
	}
}
