/*
 * Stand-in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had here: WeChat is a
 * sign-in and share service of its own. This plain stand-in keeps only the members the app calls and records what is
 * sent (WXAPIFactory.SENT) instead of handing it to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

/** A request the app sends to WeChat. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
