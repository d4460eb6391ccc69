package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 试题详情
 */
public class PaperBean implements Serializable {

//	{
//		  "systime": 1476925126646,
//		  "list": [
//		    {
//		      "questionClassify": "选择题",
//		      "optionList": [
//		        {"preStr": "A","optionName": "test"},
//		        {"preStr": "B","optionName": "testtest"},
//		        {"preStr": "C","optionName": "testtesttest"},
//		        {"preStr": "D","optionName": "testtesttesttest"}
//		      ],
//		      "id": "113f3f3e9e5447a79cd4e5228cab1833",
//		      "questionNo": "001",
//		      "questionMemo": "说明",
//		      "questionName": "test"
//		    }
//		  ]
//	}
	public List<Item> questionList;
	public String time;

	/**
	 * Server time in milliseconds, such as the sample's 1476925126646. As a Long, it may be null.
	 */
	public Long systime;

	public class Item implements Serializable {

		// rightSelectId string - 正确选项ID,例如:24f3a86588c54434bf03e6f0df5a108a,当isAll等于1的时候有效
		public String id, questionName, questionNo, questionType, questionClassify, questionMemo, rightSelectId;
		// ifUse string - 题目是否被试卷使用,例如:存在
		// selectedId string - 选择的ID
		public String ifUse, selectedId;
		/**
		 * Boolean object, so it may be null; unboxing a null throws.
		 */
		public Boolean enableFlag;

		// 选择题集合
		public List<AnswerItem> optionList;

		public String createDate, createUserId, createUserName, lastUpdateDate;
		public String ifDone, ifExist;
	}

	public class AnswerItem implements Serializable {
		public String id, optionName, optionNo, preStr;
		/**
		 * Primitive booleans, so both read false unless set.
		 */
		public boolean ifRight, slt;// 选中和正确

		public String createDate, createUserId, createUserName;
		public String enableFlag, ifExist;
		public String lastUpdateDate, lastUpdateUserId;

	}
}
