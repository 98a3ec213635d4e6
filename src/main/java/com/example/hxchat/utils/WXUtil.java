/*
 * Shares a web page link through the given IWXAPI. Both public methods build the same request in
 * send and differ only in the target scene. The message title is the app's name, the description
 * is the given text, and the return value is sendReq's result.
 */
package com.example.hxchat.utils;

import android.content.Context;

import com.example.hxchat.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 通过微信分享网页
 */
public class WXUtil {
	private Context context;
	private IWXAPI api;

	public WXUtil(Context context, IWXAPI api) {
		this.context = context;
		this.api = api;
	}

	/**
	 * 分享到朋友圈
	 */
	public boolean updateWXStatus(String text, String url) {
		return send(text, url, SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * 分享给好友
	 */
	public boolean shareToWXFriend(String text, String url) {
		return send(text, url, SendMessageToWX.Req.WXSceneSession);
	}

	private boolean send(String text, String url, int scene) {
		// The page object carries the link; the message around it carries the title and text.
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = context.getString(R.string.app_name);
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time in milliseconds gives each call its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}
}
