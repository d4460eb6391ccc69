/*
 * Address-book reply: an error code, a message, and a list of users, each with name, id, gender,
 * email, phone numbers and organization as text.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class AddressBookBean {
	public String errorCode;
	public String msg;

	public List<User> userlist;

	public class User {
		public String name;
		public String id;
		public String gender;
		public String email;
		public String mobile;
		public String telephone;
		public String organizationName;
	}
}
