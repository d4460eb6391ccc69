/*
 * Company list reply: rows of companies, each with id, name, type (for example 控股) and creation
 * time as text.
 */
package com.quanotix.china.zhongjin.bean;

import java.util.List;

public class CompanyBean {
//	{"rows":[{"type":"控股","id":"69560195b7094b58b0903dc9d7231ab0","name":"第一公司","createDate":"2016-11-17 19:02:04"},{"type":"控股","id":"e8ead69d6d814dc092493c1421a972d1","name":"第二公司","createDate":"2016-11-17 19:02:11"}]}
	public List<Rows> rows;
	
	public class Rows{
		public String id;
		public String name;
		public String type;
		public String createDate;
	}
	
}
