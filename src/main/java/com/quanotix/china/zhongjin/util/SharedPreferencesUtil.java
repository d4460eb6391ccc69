/*
 * Reads, writes and removes string values in the app-private "config" preferences file. Writes use
 * commit, which saves to disk before returning, so a value saved here can be read back right away.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存工具类：所有键值存在同一个配置文件中
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveStringData(Context context, String key, String value) {
		// commit is synchronous, so each save blocks the calling thread until the file is written.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getStringData(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void removeStringData(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
