package com.example.hxchat.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.easemob.chat.EMMessage;
import com.example.hxchat.R;
import com.example.hxchat.chatui.YeHXSDKHelper;

/**
 * Base of the screens that take part in chat: makes sure the chat SDK has the application context
 * it announces messages with, and shows a notification of a new chat message.
 */
public class BaseActivity extends com.example.hxchat.view.BaseActivity {
	public static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YeHXSDKHelper.getInstance().onInit(getApplicationContext());
	}

	/**
	 * 新消息提醒: one notification (replaced by the next) that opens the chat with the sender.
	 */
	protected void notifyNewMessage(EMMessage message) {
		String peer = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.chat), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", peer);
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setTicker(getString(R.string.chat_notify_ticker, message.getFrom()))
				.setContentTitle(message.getFrom())
				.setContentText(message.getBody().getMessage())
				.setWhen(message.getMsgTime())
				.setAutoCancel(true)
				.setContentIntent(pending);
		manager.notify(NOTIFY_ID, builder.build());
	}
}
