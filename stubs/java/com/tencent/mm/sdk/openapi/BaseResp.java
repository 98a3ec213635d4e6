/*
 * Stand-in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had here: WeChat is a
 * sign-in and share service of its own. This plain stand-in keeps only the members the app calls and records what is
 * sent (WXAPIFactory.SENT) instead of handing it to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request, delivered through IWXAPI.handleIntent. */
public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
