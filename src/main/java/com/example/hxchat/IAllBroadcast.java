package com.example.hxchat;

/**
 * 想要使用全局广播的Activity实现该Interface
 * 在 onCreate 中 registerAllBroadcast,
 * 在 onDestroy 中 unregisterAllBroadcast。
 */
public interface IAllBroadcast {

	/**
	 * 注册全局广播
	 */
	public void registerAllBroadcast();
			
	/**
	 * 注销全局广播
	 */
	public void unregisterAllBroadcast();
}
