/*
 * Stand-in for the EaseMob (环信) chat SDK, which can't be had here: its group manager. The app
 * uses no groups, so there are none to load.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
