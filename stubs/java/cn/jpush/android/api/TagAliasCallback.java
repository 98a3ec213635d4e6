/*
 * Stand-in for the JPush push service SDK, which can't be had here: the callback that answers setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
