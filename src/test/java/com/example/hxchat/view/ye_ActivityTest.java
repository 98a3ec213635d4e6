/*
 * Tests the notice feed (ye_Activity), mostly as the real tab of the home screen, with HomeTabs'
 * shadows enabled. The helpers unwrap the list's HeaderViewListAdapter to reach NotifyAdaper's
 * item maps. A row is located from an item index by allowing for the header row and the scroll
 * position. The looper is advanced in small steps inside waits so that posted loading and marking
 * work runs. The last three tests build the feed alone after asking for a token directly, to check
 * an empty class, a failed first fetch and a user without a profile.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MY_helper.Web_api_client;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.HomeTabs;
import com.example.hxchat.R;
import com.example.hxchat.adapter.NotifyAdaper;
import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.RefreshListView;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@Config(shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class })
public class ye_ActivityTest extends AppTestBase {

	@Before
	public void realTabs() {
		// Turns on the real tabs these shadows provide, before each test.
		HomeTabs.enable();
	}

	private static NotifyAdaper adapter(RefreshListView list) {
		// The list's header and footer wrap NotifyAdaper in a HeaderViewListAdapter.
		return (NotifyAdaper) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> item(RefreshListView list, int i) {
		return (HashMap<String, Object>) adapter(list).getItem(i);
	}

	/** The row of adapter item i (the list's header row comes first). */
	private static View row(RefreshListView list, int i) {
		// Child 0 is the header, so with the list scrolled to the top, item 0 is child 1.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Logs in and waits until the notice tab lists at least n notices. */
	private RefreshListView notices(Act_home home, final int n) {
		final RefreshListView list = (RefreshListView) HomeTabs.screen(home, R.string.notify)
				.findViewById(R.id.act_notify_listview);
		waitUntil(n + " notices", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// More than n children are needed because the header row is a child too.
			return list.isShown() && adapter(list).getCount() >= n && list.getChildCount() > n;
		});
		return list;
	}

	private int unread(RefreshListView list) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			// Boolean.FALSE.equals also treats a missing "read" entry as not unread.
			if (Boolean.FALSE.equals(item(list, i).get("read"))) {
				return i;
			}
		}
		throw new AssertionError("no unread notice");
	}

	@Test
	public void noticesFillTheList() {
		Act_home home = loginAsParent();
		RefreshListView list = notices(home, 2);
		// The no-message layout is found from the list's grandparent view.
		assertEquals(View.GONE, ((View) list.getParent().getParent()).findViewById(R.id.layout_no_message).getVisibility());
		View first = row(list, 0);
		assertEquals("李老师", text(first, R.id.text_notify_name));
		assertEquals(item(list, 0).get("content"), text(first, R.id.text_notify_content));
		// The time is formatted as year-month-day hour:minute, within the seeded notices' range.
		assertTrue(text(first, R.id.text_notify_time), text(first, R.id.text_notify_time).matches("2026-1\\d-\\d\\d \\d\\d:\\d\\d"));
		int u = unread(list);
		assertEquals(View.VISIBLE, row(list, u).findViewById(R.id.regview).getVisibility());
	}

	@Test
	public void reachingTheEndLoadsTheNextPageUntilThereIsNone() {
		RefreshListView list = notices(loginAsParent(), 2);
		// Selecting the last row, the footer, triggers loading the next page.
		list.setSelection(list.getCount() - 1);
		waitUntil("all 3 notices", () -> adapter(list).getCount() == 3);
		waitUntil("no more", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The footer's text reports that there are no more notices.
			return "没有更多了".equals(((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
		});
		assertEquals(3, adapter(list).getCount());
	}

	@Test
	public void anUnreadNoticeIsMarkedRead() {
		RefreshListView list = notices(loginAsParent(), 2);
		int u = unread(list);
		final View dot = row(list, u).findViewById(R.id.regview);
		waitUntil("dot gone", () -> {
			// Marking as read is delayed, so each check advances the clock by a second; the dot
			// becomes INVISIBLE, not GONE.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return dot.getVisibility() == View.INVISIBLE;
		});
		assertEquals(Boolean.TRUE, item(list, u).get("read"));
	}

	@Test
	public void aNoticeIsCopiedAndALongOneExpanded() {
		Act_home home = loginAsParent();
		RefreshListView list = notices(home, 2);
		TextView content = (TextView) row(list, 0).findViewById(R.id.text_notify_content);
		content.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the long-press dialog copies the notice text to the clipboard.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(content.getText().toString(), clipboard.getText().toString());

		StringBuilder longText = new StringBuilder();
		// Each piece is 6 characters, so the loop stops at 144 characters, the first length over
		// 140.
		while (longText.length() <= 140) {
			longText.append("请家长注意。");
		}
		item(list, 0).put("content", longText.toString());
		// Changing the item map and notifying rebinds the row, which then offers to expand the
		// text.
		adapter(list).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View more = row(list, 0).findViewById(R.id.text_but_info);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Once expanded, the same button offers to collapse.
		assertEquals("缩回", text(row(list, 0), R.id.text_but_info));
	}

	@Test
	public void tappingANoticeChatsWithItsAuthor() {
		Act_home home = loginAsParent();
		RefreshListView list = notices(home, 2);
		// Position 1 is the first notice, since the header is position 0.
		list.performItemClick(row(list, 0), 1, 0);
		ChatActivity chat = startNext(home, ChatActivity.class);
		// The chat opens with the notice author's account as userId.
		assertEquals("13900000001", chat.getIntent().getStringExtra("userId"));
	}

	@Test
	public void anEmptyFeedShowsTheNoMessageHint() throws Exception {
		// 13800000004 completes the profile; the class of his kid (中二班) has no notices
		AllUrl.requestAccessToken("13800000004", "123456");
		Web_api_client client = new Web_api_client(RuntimeEnvironment.getApplication());
		// The profile is completed with a PUT straight to the backend, without any screen.
		client.set_input_val("{\"name\":\"赵六\",\"mobile\":\"13800000004\",\"relationship\":{\"code\":\"FATHER\"}}");
		client.fn_conn_PUT(new URI(AllUrl.NetUrl + "/parents/3"), PostallData.Token);
		// The feed adds to dataList even for an empty page, so growth shows that the fetch has
		// answered.
		final int before = PostallData.dataList.size();
		ye_Activity feed = Robolectric.buildActivity(ye_Activity.class).setup().get();
		waitUntil("empty page", () -> PostallData.dataList.size() > before);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.layout_no_message).getVisibility());
		assertEquals(View.GONE, feed.findViewById(R.id.rel_listview).getVisibility());
	}

	@Test
	public void loadMoreAfterAFailedFirstFetchFindsNoMore() throws Exception {
		AllUrl.requestAccessToken("13800000001", "123456");
		// No server listens on port 1, so the feed's first fetch fails; the backend URL is
		// restored before loading more.
		AllUrl.NetUrl = "http://127.0.0.1:1";
		ye_Activity feed = Robolectric.buildActivity(ye_Activity.class).setup().get();
		AllUrl.NetUrl = backend.url();
		feed.OnLoadMore();
		final RefreshListView list = (RefreshListView) feed.findViewById(R.id.act_notify_listview);
		// getView on the last position of the wrapping adapter is the footer row.
		waitUntil("no more", () -> "没有更多了".equals(((TextView) ((HeaderViewListAdapter) list.getAdapter())
				.getView(list.getCount() - 1, null, list)).getText().toString()));
	}

	@Test
	public void aUserWithoutProfileIsSentToTheProfileForm() throws Exception {
		AllUrl.requestAccessToken("13800000002", "123456");
		final ye_Activity feed = Robolectric.buildActivity(ye_Activity.class).setup().get();
		// The feed finishes itself and starts the profile form.
		waitUntil("profile form", () -> feed.isFinishing());
		assertEquals(ye_up_infor.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
	}
}
