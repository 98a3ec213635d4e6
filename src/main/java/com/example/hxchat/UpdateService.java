/*
 * Singleton that runs a Umeng update check whenever a local broadcast with its update action
 * arrives. init(context) must be called before registerAllBroadcast, because LocalBroadcastManager
 * is obtained from the stored context. Without it, registration throws and only an error is
 * logged.
 */
package com.example.hxchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.umeng.update.UmengUpdateAgent;

public class UpdateService implements IAllBroadcast{
	private Context mContext;
	private static UpdateService service;
	private UpdateReceiver updateReceiver = new UpdateReceiver();
	private UpdateService() {
	}

	/**
	 * The instance is created on the first call and reused afterwards, so every caller shares one
	 * receiver and one context.
	 */
	public static UpdateService getInstance() {
		if (service == null) {
			service = new UpdateService();
		}
		return service;
	}
	@Override
	public void registerAllBroadcast() {
		IntentFilter filter = new IntentFilter("com.jiuye.pigeon.Parent.update");
		try {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(updateReceiver, filter);
		} catch (Exception e) {
			Log.e("UpdateService", "UpdateService registerReceiver maybe context was NULL,Use init(context) " +
					"or private Context context = PigeonApplication.getInstance() method");
		}
	}

	@Override
	public void unregisterAllBroadcast() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(updateReceiver);
	}

	/**
	 * 设置注册广播所用的Context
	 */
	@Deprecated
	public void init(Context context){
		this.mContext = context;
	}
	/**
	 * 升级公告是否有新版本
	 *
	 */
	private void initUpdate(Context context){
		UmengUpdateAgent.update(context);
	}
	/**
	 * The update check uses the context delivered with the broadcast, not mContext.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//调用版本更新
			initUpdate(context);

		}
	}
}
