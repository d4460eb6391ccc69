/*
 * Login reply: update info (version, change text, ifUpdate), the outcome message and loginSuccess
 * flag, the logged-in user with permissions, and company settings whose ConfigMap values are all
 * text.
 */
package com.quanotix.china.zhongjin.bean;

public class LoginBean {

	public String versionNo;// 1.2.3.0.2
	public String versionContent;
	// false表示需要更新
	public String ifUpdate;

	public String message;
	public boolean loginSuccess;

	public User user;

	public CompanyConfig companyConfig;

	public class User {
		public String id, name, mobile, isDriver, email, userName, organizationName, password;
		/**
		 * Primitive booleans, so each reads false when the reply omits it.
		 */
		public boolean isAdmin, enableFlag, isLocked;

		/**
		 * Permission codes as a plain array; null when absent.
		 */
		public String[] permissionList;
	}

	public class CompanyConfig {
		public String companyCode, companyName, processPath;
		public ConfigMap configMap;
	}

	public class ConfigMap {
// MobileLoginNumber : 2 表示项目中有两个公司 AndroidUpdateUrl : 表示点击更新按钮的跳转地址
		public String CompanyCode, MobileMaxLoginNumber, AndroidUpdateUrl, MobileLoginNumber, MobileVersionNo,
				LoginRetryTimes, MandatoryUpdate, roomAdminFlag;
	}
}
