package com.quanotix.china.zhongjin.util;

/**
 * 环境配置：服务器地址与推送 key
 */
public class Config {

	// 服务器地址（末尾不带 "/"，接口路径直接拼接在后面）
	public static String URL;

	// 百度推送 API key
	public static String KEY_PUSH = "YOUR_BAIDU_PUSH_KEY";

	/**
	 * Every environment points at the stand-in OA server's default address on this machine; the
	 * "hostip" setting (LoginSettingActivity) overrides it.
	 */
	public static void init(int environment) {
		URL = "http://127.0.0.1:8787";
	}
}
