/*
 * Tests the invite screens: the ShareActivity hub, invitations from the address book through
 * AddContentActivity, by phone through ye_invite and AddPhoneActivity, and the yet_AllInvite and
 * SuccessActivity end screens. Contacts stands in for the phone's address book: a test registers
 * it under ContactsContract.AUTHORITY, and every query gets the same three rows. MoreContacts adds
 * an unnamed number and a second card for Alice. openHub logs in as the parent and opens the hub
 * from home, and waitToast waits for a given toast text.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.Act_home;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.R;
import com.example.hxchat.adapter.MyListAdapter;
import com.example.hxchat.database.PostallData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The invite hub, invite from contacts, by phone, into a class, and the success screen. */
public class InviteTest extends AppTestBase {

	/** The phone's address book, as the contacts app serves it. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready to answer queries.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row gives four values in the caller's projection order, and MatrixCursor.addRow
			// throws if the projection does not have exactly four columns.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "张三", "12345", 0L, 1L });
			c.addRow(new Object[] { "Alice", "13700000001", 0L, 2L });
			c.addRow(new Object[] { "王小二", "13800000009", 0L, 3L });
			return c;
		}

		/**
		 * The app only queries this provider, so type, insert, delete and update do nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The address book with a number but no name, and a second card with Alice's number. */
	public static class MoreContacts extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = (MatrixCursor) super.query(uri, projection, selection, args, sort);
			// This contact has a number but no name, and the class test later finds its row under
			// "一".
			c.addRow(new Object[] { null, "13700000009", 0L, 4L });
			// This card repeats Alice's name and number and is expected to merge into her existing
			// row.
			c.addRow(new Object[] { "Alice", "13700000001", 0L, 5L });
			return c;
		}
	}

	private ShareActivity openHub() {
		Act_home home = loginAsParent();
		home.findViewById(R.id.but_invite).performClick();
		return startNext(home, ShareActivity.class);
	}

	private void waitToast(final String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hubRowsOpenContactsAndPhoneInvite() {
		ShareActivity share = openHub();
		share.findViewById(R.id.rel_contacts).performClick();
		assertEquals(AddContentActivity.class.getName(),
				shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		share.findViewById(R.id.but_invite_parents).performClick();
		assertEquals(ye_invite.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactsAreSortedByPinyinAndInvited() {
		ProviderInfo info = new ProviderInfo();
		// Registering under the contacts authority routes the app's ContactsContract queries to
		// this Contacts provider.
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(Contacts.class).create(info);
		ShareActivity share = openHub();
		share.findViewById(R.id.rel_contacts).performClick();
		AddContentActivity contacts = startNext(share, AddContentActivity.class);
		final ListView list = (ListView) contacts.findViewById(R.id.phone_list);
		waitUntil("contact list", () -> list.getAdapter() != null);
		MyListAdapter adapter = (MyListAdapter) list.getAdapter();
		View[] rows = new View[3];
		// "Alice" sorts before the Chinese names, and 王 (W) comes before 张 (Z).
		String[] names = { "Alice", "王小二", "张三" };
		for (int i = 0; i < 3; i++) {
			rows[i] = adapter.getView(i, null, list);
			assertEquals(names[i], ((TextView) rows[i].findViewById(R.id.text_name)).getText().toString());
		}
		assertEquals("W", ((TextView) rows[1].findViewById(R.id.catalog)).getText().toString());

		// Inviting 王小二 succeeds, and the row then swaps its invite button for text_but_y.
		rows[1].findViewById(R.id.text_but_parents).performClick();
		waitToast("邀请成功");
		assertEquals(View.VISIBLE, rows[1].findViewById(R.id.text_but_y).getVisibility());
		assertEquals(View.GONE, rows[1].findViewById(R.id.text_but_parents).getVisibility());

		// Inviting 张三, whose number is "12345", fails, and text_but_y stays hidden.
		rows[2].findViewById(R.id.text_but_parents).performClick();
		waitToast("邀请失败");
		assertEquals(View.GONE, rows[2].findViewById(R.id.text_but_y).getVisibility());
	}

	@Test
	public void classContactsAreMergedWithTheDevicesOnes() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(MoreContacts.class).create(info);
		loginAsParent();
		// The "title" and "classid" extras turn the hub into an invite into class 1.
		Intent intent = new Intent().putExtra("title", "大一班").putExtra("classid", "1");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		assertEquals("大一班", ((TextView) share.findViewById(R.id.title_top)).getText().toString());
		share.findViewById(R.id.rel_contacts).performClick();
		AddContentActivity contacts = startNext(share, AddContentActivity.class);
		final ListView list = (ListView) contacts.findViewById(R.id.phone_list);
		waitUntil("contact list", () -> list.getAdapter() != null);
		Map<String, View> rows = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(((TextView) row.findViewById(R.id.text_name)).getText().toString(), row);
		}
		// 3 device contacts, the unnamed one (Alice's second card merges), the class's 2 parents and 2 teachers
		assertEquals(rows.keySet().toString(), 8, list.getAdapter().getCount());
		// The unnamed contact and Alice can still be invited, while the class's own teacher and
		// parent rows show text_but_y instead.
		assertEquals(View.VISIBLE, rows.get("一").findViewById(R.id.text_but_parents).getVisibility());
		assertEquals(View.VISIBLE, rows.get("Alice").findViewById(R.id.text_but_parents).getVisibility());
		assertEquals(View.VISIBLE, rows.get("李老师").findViewById(R.id.text_but_y).getVisibility());
		assertEquals(View.VISIBLE, rows.get("王芳").findViewById(R.id.text_but_y).getVisibility());
	}

	@Test
	public void afterATokenRefreshTheInviteScreensKnowTheUserAndCloseWithoutFocus() {
		ShareActivity share = openHub();
		// The token expires before the contacts screen opens and again before the phone invite, so
		// both screens have to refresh it first.
		backend.expireTokens();
		share.findViewById(R.id.rel_contacts).performClick();
		final ListView list = (ListView) startNext(share, AddContentActivity.class).findViewById(R.id.phone_list);
		waitUntil("contact list", () -> list.getAdapter() != null);
		backend.expireTokens();
		share.findViewById(R.id.but_invite_parents).performClick();
		final ye_invite invite = startNext(share, ye_invite.class);
		waitUntil("own parent record", () -> invite.pid != null);
		// Clearing the focus makes the cancel button close the screen with no focused view.
		shadowOf(invite).setCurrentFocus(null);
		invite.findViewById(R.id.but_backcancel).performClick();
		assertTrue(invite.isFinishing());
	}

	@Test
	public void skipClosesTheHubAndClosedScreensLeaveTheChain() {
		ShareActivity share = openHub();
		share.findViewById(R.id.butskip).performClick();
		assertTrue(share.isFinishing());
		Intent intent = new Intent().putExtra("type", "1");
		org.robolectric.android.controller.ActivityController<yet_AllInvite> all = Robolectric.buildActivity(yet_AllInvite.class, intent).setup();
		// Destroying the activity must remove it from both PostallData lists.
		all.destroy();
		assertFalse(PostallData.yetactivityList.contains(all.get()));
		assertFalse(PostallData.actlist.contains(all.get()));
		// with no type, skip goes home, finishes the chain and lets go of it
		yet_AllInvite hub = Robolectric.buildActivity(yet_AllInvite.class, new Intent()).setup().get();
		hub.findViewById(R.id.butskip).performClick();
		assertEquals(Act_home.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hub.isFinishing());
		assertTrue(PostallData.yetactivityList.isEmpty());
	}

	@Test
	public void inviteByPhonePostsTheInvitation() {
		ShareActivity share = openHub();
		share.findViewById(R.id.but_invite_parents).performClick();
		final ye_invite invite = startNext(share, ye_invite.class);
		// An empty number gets the "电话号码不能为空" toast at once. The valid invite waits for pid, the
		// parent's own record.
		invite.findViewById(R.id.but_affirminvite).performClick();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		waitUntil("own parent record", () -> invite.pid != null);
		((EditText) invite.findViewById(R.id.invite_phone)).setText("13800000007");
		invite.findViewById(R.id.but_affirminvite).performClick();
		waitToast("邀请成功");
	}

	@Test
	public void inviteIntoClassByPhone() {
		loginAsParent();
		Intent intent = new Intent().putExtra("classid", "1");
		final AddPhoneActivity add = Robolectric.buildActivity(AddPhoneActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.invite_phone)).setText("13800000006");
		add.findViewById(R.id.but_affirminvite).performClick();
		// AddPhoneActivity finishes after a successful invite, so its toast is checked once it has
		// finished.
		waitUntil("invited", () -> add.isFinishing());
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successScreenButtonsCloseIt() {
		// Each button is tried on a fresh SuccessActivity, since one click already finishes the
		// screen.
		for (int id : new int[] { R.id.but_back, R.id.but_complete, R.id.con_invite }) {
			SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, new Intent()).setup().get();
			success.findViewById(id).performClick();
			assertTrue(success.isFinishing());
		}
	}
}
