package com.quanotix.china.zhongjin.bean;

/**
 * One channel entry: an icon resource id, a title and the unread count as text.
 */
public class ChannelBean {

	// 资源ID
	public int resId;
	
	// 标题
	public String title;
	
	// 未读消息
	public String unRead;
}
