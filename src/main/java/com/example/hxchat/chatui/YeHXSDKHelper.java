package com.example.hxchat.chatui;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * The app's hold on the chat SDK: starts it with the application context and logs out of it.
 */
public class YeHXSDKHelper {
	private static YeHXSDKHelper instance = new YeHXSDKHelper();

	public static YeHXSDKHelper getInstance() {
		return instance;
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
	}

	/** Logs out of the chat service; callback may be null. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
