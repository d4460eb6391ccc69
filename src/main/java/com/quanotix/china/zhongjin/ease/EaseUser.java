/*
 * Holds one contact's fields and derives an upper-case group letter from the first character of
 * the nick.
 */
package com.quanotix.china.zhongjin.ease;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 通讯录中的一个人：姓名（nick）与联系方式，按姓名首字母分组
 */
public class EaseUser {

	public String id;
	public String gender;
	public String email;
	public String mobile;
	public String telephone;
	public String organizationName;

	private String nick;

	public EaseUser(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	/**
	 * 姓名首字母（大写，汉字取拼音首字母）；不以字母开头的为 "#"
	 */
	public String getInitialLetter() {
		if (TextUtils.isEmpty(nick)) {
			return "#";
		}
		char first = nick.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		// A Chinese character takes the first letter of its first pinyin reading, and any other
		// character is used as it is. Anything that is not A–Z after uppercasing, such as a digit,
		// becomes "#".
		String letter = (pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : String.valueOf(first)).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
