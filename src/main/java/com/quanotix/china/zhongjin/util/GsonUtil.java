/*
 * Parses JSON into the requested class through one static Gson, which Gson allows to be shared
 * across threads.
 */
package com.quanotix.china.zhongjin.util;

import com.google.gson.Gson;

/**
 * json 解析工具类
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
