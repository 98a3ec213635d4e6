/*
 * Stand-in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had here: WeChat is a
 * sign-in and share service of its own. This plain stand-in keeps only the members the app calls and records what is
 * sent (WXAPIFactory.SENT) instead of handing it to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

	/** Shares a message to a friend (WXSceneSession) or to the moments (WXSceneTimeline). */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
