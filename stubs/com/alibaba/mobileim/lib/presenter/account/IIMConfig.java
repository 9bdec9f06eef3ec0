// Stands in for the IM library's IIMConfig (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.account;

import android.content.Context;

/**
 * Settings kept per account, and common ones shared by all accounts.
 */
public interface IIMConfig {

	void setIntPrefs(Context context, String key, int value);

	void setLongPrefs(Context context, String key, long value);

	void setBooleanPrefs(Context context, String key, boolean value);

	void setStringPrefs(Context context, String key, String value);

	/** The value under key, or defaultValue. */
	int getIntPrefs(Context context, String key, int defaultValue);

	long getLongPrefs(Context context, String key, long defaultValue);

	boolean getBooleanPrefs(Context context, String key, boolean defaultValue);

	String getStringPrefs(Context context, String key, String defaultValue);

	void setCommonIntPrefs(Context context, String key, int value);

	void setCommonLongPrefs(Context context, String key, long value);

	void setCommonBooleanPrefs(Context context, String key, boolean value);

	void setCommonStringPrefs(Context context, String key, String value);

	int getCommonIntPrefs(Context context, String key);

	int getCommonIntPrefs(Context context, String key, int defaultValue);

	long getCommonLongPrefs(Context context, String key);

	boolean getCommonBooleanPrefs(Context context, String key);

	String getCommonStringPrefs(Context context, String key);

	void removeKey(Context context, String key);
}
