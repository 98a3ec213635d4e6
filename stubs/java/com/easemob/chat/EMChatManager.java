/*
 * Stand-in for the EaseMob (环信) chat SDK, which can't be had here: its chat manager, run as an
 * in-process chat service. It keeps every user's conversations in memory; a sent text message is
 * stored on the sender's side and handed to the receiver's side; a message that arrives for the
 * logged-in user is stored, counted unread and announced by the ordered broadcast
 * getNewMessageBroadcastAction() with the extras "from" and "msgid". receiveMessage(from, text) is
 * how a test or a run hands the service a message from another user (the server's push).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	/** EMError.INVALID_PASSWORD_USERNAME of the SDK. */
	public static final int ERROR_INVALID_USER = -1005;
	/** EMError.CONNECTION_INIT_FAILED of the SDK: not logged in. */
	public static final int ERROR_NOT_LOGGED_IN = -1003;

	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			callback.onError(ERROR_INVALID_USER, "username or password is empty");
			return;
		}
		synchronized (this) {
			currentUser = username;
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The conversations are held in memory from the start: nothing to load. */
	public void loadAllConversations() {
	}

	/** The SDK tells the app's own notifier to stop; the stand-in has none. */
	public void activityResumed() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	synchronized void clearConversations() {
		store.clear();
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> c = store.get(user);
		if (c == null) {
			c = new Hashtable<String, EMConversation>();
			store.put(user, c);
		}
		return c;
	}

	private EMConversation conversation(String user, String peer) {
		Hashtable<String, EMConversation> c = conversationsOf(user);
		EMConversation conversation = c.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			c.put(peer, conversation);
		}
		return conversation;
	}

	/** The logged-in user's conversation with username (made when there is none). */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	/** The logged-in user's conversations, by peer. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		if (currentUser == null) {
			return new Hashtable<String, EMConversation>();
		}
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	public synchronized EMMessage getMessage(String msgId) {
		if (currentUser == null) {
			return null;
		}
		for (EMConversation c : conversationsOf(currentUser).values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		if (currentUser != null) {
			for (EMConversation c : conversationsOf(currentUser).values()) {
				count += c.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** Sends a message from the logged-in user to message.getTo(). */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
				return;
			}
			message.setFrom(currentUser);
			conversation(currentUser, message.getTo()).addMessage(message, false);
			if (!message.getTo().equals(currentUser)) {
				conversation(message.getTo(), currentUser).addMessage(message.receivedCopy(), true);
			}
		}
		callback.onSuccess();
	}

	/**
	 * The server's push: a text message from the user from to the logged-in user arrives. It is
	 * stored, counted unread and announced; the message is returned.
	 */
	public EMMessage receiveMessage(String from, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		synchronized (this) {
			if (currentUser == null) {
				throw new IllegalStateException("no user is logged in to the chat service");
			}
			message.setFrom(from);
			message.setTo(currentUser);
			conversation(currentUser, from).addMessage(message, true);
		}
		Context context = EMChat.getInstance().getAppContext();
		if (context != null) {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("from", from);
			intent.putExtra("msgid", message.getMsgId());
			context.sendOrderedBroadcast(intent, null);
		}
		return message;
	}
}
