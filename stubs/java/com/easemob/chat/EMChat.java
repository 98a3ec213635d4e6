/*
 * Stand-in for the EaseMob (环信) chat SDK, which can't be had here: the SDK entry. init(Context)
 * gives the in-process chat service the context it announces new messages with.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * A new application is a new process: its chat service starts with no stored messages (a test
	 * runner keeps these classes loaded from one application to the next).
	 */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		if (app != appContext) {
			appContext = app;
			EMChatManager.getInstance().clearConversations();
		}
	}

	Context getAppContext() {
		return appContext;
	}

	/** The app's UI is ready. The stand-in announces every message as it comes, so nothing waits. */
	public void setAppInited() {
	}
}
