/*
 * Stand-in for the WeChat open SDK (libammsdk, com.tencent.mm.sdk.openapi), which can't be had here: WeChat is a
 * sign-in and share service of its own. This plain stand-in keeps only the members the app calls and records what is
 * sent (WXAPIFactory.SENT) instead of handing it to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
	/** Every request sent through any IWXAPI, in order (what WeChat would have been handed). */
	public static final List<BaseReq> SENT = new CopyOnWriteArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(appId);
	}

	private static class StandInApi implements IWXAPI {
		private String appId;
		private boolean registered;

		StandInApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			registered = appId != null && appId.equals(this.appId);
			return registered;
		}

		/** WeChat answers by starting the entry activity with these extras, as the SDK does. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered) {
				return false;
			}
			SENT.add(req);
			return true;
		}
	}
}
