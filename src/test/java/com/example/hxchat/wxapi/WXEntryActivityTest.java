/*
 * Tests the share-to-WeChat entry screen. Without a com.tencent.mm package it shows a toast and
 * stays open. Once that package is installed, it sends one moments request and finishes. That
 * request is read back from WXAPIFactory.SENT. A relaunch carrying WeChat's answer extras must
 * show the cancel toast.
 */
package com.example.hxchat.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.example.hxchat.AppTestBase;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing the invitation through WeChat. */
public class WXEntryActivityTest extends AppTestBase {

	/**
	 * The url and text extras are what the test later finds in the request's web page object and
	 * description.
	 */
	private Intent share(String id) {
		return new Intent().putExtra("url", "http://app.school.example").putExtra("text", "邀请您加入").putExtra("id", id);
	}

	@Test
	public void sharesToMomentsOnlyWithWeChatInstalled() {
		WXEntryActivity none = Robolectric.buildActivity(WXEntryActivity.class, share("1")).setup().get();
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// Nothing could be sent, so the activity is expected to stay open.
		assertFalse(none.isFinishing());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		// Registering the package with the shadow package manager makes the next launch behave as
		// if WeChat is installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		// Cleared so SENT.get(0) is this launch's request and not one left from an earlier test.
		WXAPIFactory.SENT.clear();
		final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, share("1")).setup().get();
		// Finishing is the sign the request was handed off.
		waitUntil("share sent", () -> entry.isFinishing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("邀请您加入", req.message.description);
		assertEquals("http://app.school.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// WeChat comes back to the entry activity with its answer.
		Intent back = new Intent().putExtra("_wxapi_command_type", SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX)
				.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
		// These extras mimic the intent WeChat starts the entry screen with: a send-message
		// command answered with user cancel (-2).
		Robolectric.buildActivity(WXEntryActivity.class, back).setup();
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
	}
}
