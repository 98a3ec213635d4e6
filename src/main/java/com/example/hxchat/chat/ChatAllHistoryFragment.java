/*
 * Lists the chat conversations that have at least one message, newest last message first, and
 * opens ChatActivity for the tapped peer. onCreate wires the list and publishes this instance in
 * the static PostallData.chatactivity; onDestroy clears that static only if it still points here.
 * onResume calls refresh, which rebuilds the list from the chat manager and swaps the field that
 * the adapter and the click handler both index. Because both read the same field, a row's position
 * always matches its conversation.
 */
package com.example.hxchat.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The chat history, Act_home's tab 1 (an Activity despite its name): one row per conversation with
 * the peer, the last message and the unread count; a tap opens the chat.
 */
public class ChatAllHistoryFragment extends com.example.hxchat.view.BaseActivity {
	/**
	 * Starts empty so the adapter can count before the first refresh; refresh replaces the whole
	 * list rather than changing it in place.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		// Other code can reach the live screen through this static; onDestroy clears it only while
		// it still holds this instance.
		PostallData.chatactivity = this;
		ListView listView = (ListView) findViewById(R.id.history_list);
		// The empty view shows whenever the adapter has no rows, for example when no conversation
		// has a message.
		listView.setEmptyView(findViewById(R.id.history_empty));
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatAllHistoryFragment.this, ChatActivity.class);
				// The list has no header rows, so position indexes conversations directly; the
				// "userId" extra carries the peer's user name.
				intent.putExtra("userId", conversations.get(position).getUserName());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each return picks up messages and read counts that changed while the chat
		// screen was open.
		refresh();
	}

	/** Reloads the conversations that have messages, the latest first. */
	public void refresh() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations with zero messages get no row.
			if (c.getMsgCount() > 0) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Descending by last message time: with times 200 and 100, compare returns -1, so
				// the 200 one comes first; equal times give 0, and the stable sort keeps them in
				// map order.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		// The new list is in place before notifyDataSetChanged, so the adapter reads the new data
		// when it redraws.
		conversations = list;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a newer instance has already registered itself, its reference is left untouched.
		if (PostallData.chatactivity == this) {
			PostallData.chatactivity = null;
		}
	}

	/**
	 * Reads the outer conversations field on each call, so it follows refresh's swap without being
	 * rebuilt.
	 */
	private class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a row is inflated only when none is given, and it is not
			// attached because the ListView adds it.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatAllHistoryFragment.this).inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = conversations.get(position);
			EMMessage last = conversation.getLastMessage();
			((TextView) convertView.findViewById(R.id.history_name)).setText(conversation.getUserName());
			((TextView) convertView.findViewById(R.id.history_message)).setText(last.getBody().getMessage());
			((TextView) convertView.findViewById(R.id.history_time)).setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			int count = conversation.getUnreadMsgCount();
			unread.setText(String.valueOf(count));
			// INVISIBLE rather than GONE, so the badge keeps its space and the row layout does not
			// shift when the count reaches zero.
			unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
