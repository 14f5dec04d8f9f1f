// Stand-in for the JPush push SDK (cn.jpush.android): only the members this app calls.
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名/标签的回调,code 0 = 成功
 */
public interface TagAliasCallback {
	public void gotResult(int code, String alias, Set<String> tags);
}
