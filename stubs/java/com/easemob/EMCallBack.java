/*
 * Stand-in for the EaseMob (环信) chat SDK, which can't be had here: the callback of its
 * asynchronous calls (login, send).
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
