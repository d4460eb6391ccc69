/*
 * Contact list reply: a total count plus rows, each a person with title, department, company and
 * contact details. The sample carries only title, id, department, company, gender and status. The
 * other String fields have no initializer, so they stay null unless the reply supplies them.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class ContactsBean implements Serializable {
// {"rows":[{"title":"测试用户","id":"a00d867af04644a79b89021aad1b36a7","department":"综合办公管理部门","companyName":"测试公司602797","companyType":"控股","gender":"1","status":true}],"total":1}
	
	public int total;
	public List<ContactsList> rows;

	public class ContactsList implements Serializable {
		
		public String title;
		public String id;
		public String department;
		
		public String companyName;
		public String companyType;
		public String gender;

		/**
		 * A primitive boolean, so it reads false when absent.
		 */
		public boolean status;//参会状态
		
		public String address;//地址
		public String paperType;//证件类型
		public String cellphone;//手机
		public String name;
		public String paperNumber;//证件号码 
		public String email;//邮箱
		public String companyId;//公司id
		public String telphone;
		public String fax;//传真
		public String birthDay;//生日
		
	}
}
