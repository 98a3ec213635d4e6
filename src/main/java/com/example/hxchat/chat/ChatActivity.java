/*
 * Shows a one-to-one or group conversation, sends typed text, and refreshes when a message for
 * this peer arrives. onCreate reads the extras, gets the conversation from EMChatManager, lists it
 * through MessageAdapter, registers a priority-5 receiver for new-message broadcasts, and
 * publishes itself in activityInstance. The messages field is shared state: refresh replaces it
 * and the adapter reads it, and refresh is also called after a send succeeds and when a matching
 * broadcast arrives. onDestroy undoes the static reference and the receiver registration.
 */
package com.example.hxchat.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.example.hxchat.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat with one user (extra "userId", the peer's username; extra "chatType" 1 or absent for a
 * single chat, 2 for a group): shows the conversation, sends what is typed, shows what arrives.
 */
public class ChatActivity extends BaseActivity {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** The open chat screen, null while none is open. */
	public static ChatActivity activityInstance = null;

	private String toChatUsername;
	/**
	 * Only CHATTYPE_GROUP changes how messages are sent. Any other value, including a missing
	 * extra, sends them as single-chat messages.
	 */
	private int chatType;
	private EMConversation conversation;
	/**
	 * The list starts empty so the adapter can work before the first refresh, which replaces it
	 * with the conversation's messages.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText mEditTextContent;
	private MessageAdapter adapter;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		((TextView) findViewById(R.id.chat_title)).setText(toChatUsername);
		listView = (ListView) findViewById(R.id.chat_list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		Button send = (Button) findViewById(R.id.btn_send);
		// The conversation is looked up by the same id used as the recipient: the peer's username,
		// or the group id.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// refresh uses both the adapter and listView, so it must run after the adapter is set.
		refresh();
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(mEditTextContent.getText().toString());
			}
		});
		// 低于主页面的优先级: Act_home lets through only the messages of this chat
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// For an ordered broadcast, receivers with a higher priority get it first. The number only
		// matters relative to the other receivers of this action.
		filter.setPriority(5);
		// The RECEIVER_NOT_EXPORTED flag exists from Android 13. With it, other apps cannot
		// deliver broadcasts to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The instance is published only after its views and receiver are ready.
		activityInstance = this;
	}

	/**
	 * Together with activityInstance, tells which peer the open chat screen is showing.
	 */
	public String getToChatUsername() {
		return toChatUsername;
	}

	/** Sends text to the peer; empty text is not sent. */
	private void sendText(String content) {
		// Whitespace-only text is neither sent nor cleared. Non-empty text is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// A single chat keeps the chat type the SDK gives a newly created message.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		// The recipient is the peer's username, or the group id in a group chat.
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// refresh touches views, so it is posted to the UI thread whichever thread the SDK
				// uses for the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The input was already cleared when sending started, so text that failed
						// to send is not restored.
						Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The field is cleared right away, without waiting for the send to finish.
		mEditTextContent.setText("");
	}

	/** Shows the conversation as stored, all read, the newest at the bottom. */
	private void refresh() {
		// Showing the conversation marks it as read.
		conversation.resetUnreadMsgCount();
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, which holds the newest message.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer chat screen may already have replaced the reference, so it is cleared only if it
		// still points to this one.
		if (activityInstance == this) {
			activityInstance = null;
		}
		// Matches the registration in onCreate. Leaving it out would keep the receiver registered
		// after the screen is gone.
		unregisterReceiver(receiver);
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id, and the message itself is fetched from
			// the SDK. An unknown id is ignored.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			// A group message is matched on its group id (the "to" field). A single-chat message
			// is matched on the broadcast's "from" extra.
			String peer = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo()
					: intent.getStringExtra("from");
			if (!peer.equals(toChatUsername)) {
				return;
			}
			// Stopping the broadcast keeps lower-priority receivers from handling a message this
			// open chat already shows.
			abortBroadcast();
			refresh();
		}
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter always reads the current messages field, so it follows each list that
			// refresh puts in place.
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a row is inflated only when there is none to reuse, and every
				// field is set again below.
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat_message, parent, false);
			}
			EMMessage message = messages.get(position);
			boolean sent = message.direct == EMMessage.Direct.SEND;
			((TextView) convertView.findViewById(R.id.tv_userid)).setText(sent ? getString(R.string.chat_me) : message.getFrom());
			((TextView) convertView.findViewById(R.id.timestamp)).setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			content.setText(message.getBody().getMessage());
			// Your own messages are aligned right and the peer's to the left, matching the "me"
			// label set above.
			content.setGravity(sent ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
			return convertView;
		}
	}
}
