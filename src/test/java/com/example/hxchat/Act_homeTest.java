/*
 * Tests the home screen after logging in through AppTestBase as the seed's parent, against the
 * stub backend with the static session reset. Real tab shadows are registered for the class and
 * switched on before each test, after the base class's backend setup, which JUnit runs first. The
 * tests cover tab switching, the drawer's user info and links, the hotline, logout and the update
 * broadcast. Started activities are read in order through startNext, which takes each intent it
 * checks, so every click must be checked before the next one.
 */
package com.example.hxchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MY_helper.PublicWay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.chat.ChatAllHistoryFragment;
import com.example.hxchat.view.ShareActivity;
import com.example.hxchat.view.ye_Activity;
import com.example.hxchat.view.ye_contacts;
import com.example.hxchat.view.ye_login;
import com.example.hxchat.view.yet_Myinfor;
import com.example.hxchat.view.yet_joinmyclass;
import com.example.hxchat.view.yet_photo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Registers HomeTabs.RealTabHost and RealTabSpec as shadows for every test in this class.
 */
@Config(shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class })
public class Act_homeTest extends AppTestBase {

	@Before
	public void realTabs() {
		HomeTabs.enable();
	}

	private AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void radioButtonsSwitchTheTabs() {
		Act_home home = loginAsParent();
		// The first screen shown is the notice tab.
		assertTrue(HomeTabs.screen(home, R.string.notify) instanceof ye_Activity);
		// Going by the asserts, ranklist opens photos, searchcredit opens chat, and mycredit goes
		// back to notices.
		home.findViewById(R.id.main_tab_ranklist).performClick();
		assertTrue(HomeTabs.screen(home, R.string.photo) instanceof yet_photo);
		home.findViewById(R.id.main_tab_searchcredit).performClick();
		assertTrue(HomeTabs.screen(home, R.string.chat) instanceof ChatAllHistoryFragment);
		home.findViewById(R.id.main_tab_mycredit).performClick();
		assertTrue(HomeTabs.screen(home, R.string.notify) instanceof ye_Activity);
	}

	@Test
	public void drawerShowsTheUserAndOpensItsScreens() {
		Act_home home = loginAsParent();
		final TextView name = (TextView) home.findViewById(R.id.my_left_name);
		final ImageView head = (ImageView) home.findViewById(R.id.my_head);
		// The name and avatar arrive from the backend in the background. The avatar counts as
		// loaded once its drawable is no longer the default resource.
		waitUntil("name and avatar", () -> "王芳".equals(name.getText().toString())
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.home_avatar_default);
		assertEquals("贝信 V1.0", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());

		// the notice tab's menu button opens the drawer
		HomeTabs.screen(home, R.string.notify).findViewById(R.id.but_cancel).performClick();
		// 30 frames of 20 ms each advance 600 ms of looper time, and computeScroll moves the slide
		// one step per frame.
		for (int frame = 0; frame < 30; frame++) { // frames of the slide: Robolectric does not draw
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			home.drawerLayout.computeScroll();
		}
		assertTrue(home.drawerLayout.isDrawerOpen(home.findViewById(R.id.left)));

		// Each drawer entry starts exactly one activity, which must be taken by startNext before
		// the next click.
		home.findViewById(R.id.infor).performClick();
		startNext(home, yet_Myinfor.class);
		home.findViewById(R.id.but_techer).performClick();
		startNext(home, ye_contacts.class);
		home.findViewById(R.id.my_class).performClick();
		startNext(home, yet_joinmyclass.class);
		home.findViewById(R.id.but_invite).performClick();
		startNext(home, ShareActivity.class);
	}

	@Test
	public void hotlineCallsAndChats() {
		Act_home home = loginAsParent();
		home.findViewById(R.id.btn_call).performClick();
		// The dialog shows the number with dashes; confirming it starts ACTION_CALL on
		// "tel:4000000000", with the dashes removed.
		assertEquals("400-000-0000", shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		home.findViewById(R.id.btn_msg).performClick();
		ChatActivity chat = startNext(home, ChatActivity.class);
		// The chat opens with the hotline number, dashes removed, as its userId.
		assertEquals("4000000000", chat.getIntent().getStringExtra("userId"));
	}

	@Test
	public void logoutConfirmsAndFinishesTheApp() {
		Act_home home = loginAsParent();
		home.findViewById(R.id.left_login_out).performClick();
		assertEquals(home.getString(R.string.exit_confirm), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the exit starts the login screen and finishes home and every activity listed
		// in PublicWay.activityList.
		startNext(home, ye_login.class);
		assertTrue(home.isFinishing());
		for (Activity a : PublicWay.activityList) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
	}

	@Test
	public void updateBroadcastChecksForANewVersion() {
		Act_home home = loginAsParent();
		// Clearing the log first makes the first UmengUpdateAgent entry the one caused by this
		// broadcast.
		ShadowLog.clear();
		// The broadcast goes through LocalBroadcastManager, so it is delivered on the main looper
		// and needs the idle that follows.
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.jiuye.pigeon.Parent.update"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
		assertEquals("no newer version than 1.0", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
	}
}
