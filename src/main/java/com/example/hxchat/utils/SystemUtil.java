/*
 * Wraps a Context and asks its PackageManager whether a package is installed.
 */
package com.example.hxchat.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统相关的查询
 */
public class SystemUtil {
	private Context context;

	public SystemUtil(Context context) {
		this.context = context;
	}

	/**
	 * 是否安装了指定包名的应用（微信为 com.tencent.mm）
	 */
	public boolean isInstallWx(String packageName) {
		try {
			// An absent package throws NameNotFoundException, which is turned into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
