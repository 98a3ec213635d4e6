/*
 * Tests chat through the home screen with its tabs running for real: the HomeTabs shadows plus
 * enable() before each test let Act_home start its tab activities. One test sends text from
 * ChatActivity, another receives a message while that chat is open, and a third receives one while
 * only the history tab is shown. Messages enter through EMChatManager.receiveMessage, and the
 * tests run the main looper before checking screens, notifications and unread counts. The unread
 * badge on home is only expected to update after home is resumed.
 */
package com.example.hxchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.example.hxchat.Act_home;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.HomeTabs;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class })
public class ChatTest extends AppTestBase {
	// The user the home message button opens a chat with; TEACHER is a sender with no chat open.
	private static final String HOTLINE = "4000000000";
	private static final String TEACHER = "13900000003";

	@Before
	public void realTabs() {
		// Runs before each test so the tab screens can start when loginAsParent builds Act_home.
		HomeTabs.enable();
	}

	private ChatActivity openHotlineChat(Act_home home) {
		home.findViewById(R.id.btn_msg).performClick();
		ChatActivity chat = startNext(home, ChatActivity.class);
		assertEquals(HOTLINE, chat.getToChatUsername());
		return chat;
	}

	// The row is built from the adapter with no recycled view, so the check does not depend on the
	// list having been laid out.
	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<Notification> notifications(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void sendsWhatIsTypedButNotEmptyText() {
		ChatActivity chat = openHotlineChat(loginAsParent());
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		// The blank "  " in the middle must be refused, which is why two messages are expected and
		// not three.
		for (String text : new String[] { "你好", "  ", "请问几点放学？" }) {
			input.setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		// The field is cleared after the last valid send.
		assertEquals("", input.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds the third text, because the blank one never became a row.
		assertEquals("请问几点放学？", rowText(list, 1, R.id.tv_chatcontent));
		List<EMMessage> stored = EMChatManager.getInstance().getConversation(HOTLINE).getAllMessages();
		assertEquals(2, stored.size());
		assertEquals("你好", stored.get(0).getBody().getMessage());
		// Sent messages carry the logged-in parent's number as sender.
		assertEquals("13800000001", stored.get(0).getFrom());
	}

	@Test
	public void messageOfTheOpenChatIsShownThere() {
		Act_home home = loginAsParent();
		ChatActivity chat = openHotlineChat(home);
		EMChatManager.getInstance().receiveMessage(HOTLINE, "您好，有什么可以帮您？");
		// Idling the main looper lets the delivery posted to the UI thread reach the open chat.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("您好，有什么可以帮您？", rowText(list, 0, R.id.tv_chatcontent));
		// A message read in the open chat leaves nothing unread and posts no notification.
		assertEquals(0, home.getUnreadMsgCountTotal());
		assertTrue(notifications(home).isEmpty());
	}

	@Test
	public void messageWithNoChatOpenIsNotifiedListedAndCounted() {
		Act_home home = loginAsParent();
		// Showing the history tab starts ChatAllHistoryFragment, which the test then reaches
		// through PostallData.chatactivity.
		home.findViewById(R.id.main_tab_searchcredit).performClick();
		ChatAllHistoryFragment history = PostallData.chatactivity;
		assertNotNull(history);
		EMChatManager.getInstance().receiveMessage(TEACHER, "明天请带水杯");
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> shown = notifications(home);
		assertEquals(1, shown.size());
		// The notification title is the sender's number, and its text is the message body.
		assertEquals(TEACHER, shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("明天请带水杯", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, home.getUnreadMsgCountTotal());
		TextView label = (TextView) home.findViewById(R.id.unread_msg_number);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("1", label.getText().toString());
		ListView list = (ListView) history.findViewById(R.id.history_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(TEACHER, rowText(list, 0, R.id.history_name));
		assertEquals("明天请带水杯", rowText(list, 0, R.id.history_message));
		assertEquals("1", rowText(list, 0, R.id.unread_msg_number));
		// a tap opens the chat, which reads the message
		list.performItemClick(null, 0, 0);
		assertEquals(TEACHER, startNext(history, ChatActivity.class).getToChatUsername());
		assertEquals(0, home.getUnreadMsgCountTotal());
		// Home recounts on resume, and with the count back at 0 the badge is hidden.
		new Instrumentation().callActivityOnResume(home);
		assertEquals(View.GONE, label.getVisibility());
	}
}
