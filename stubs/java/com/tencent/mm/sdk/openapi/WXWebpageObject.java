/*
 * Stand-in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had here: WeChat is a
 * sign-in and share service of its own. This plain stand-in keeps only the members the app calls and records what is
 * sent (WXAPIFactory.SENT) instead of handing it to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

/** A web page to share: WeChat shows it as a link card. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}
