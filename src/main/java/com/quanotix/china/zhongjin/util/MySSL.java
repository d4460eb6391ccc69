package com.quanotix.china.zhongjin.util;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 连接：HttpUtils 为 https 注册的 SSLSocketFactory
 */
public class MySSL {

	/**
	 * 按系统信任的证书校验服务器的 SSLSocketFactory
	 */
	public static SSLSocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
