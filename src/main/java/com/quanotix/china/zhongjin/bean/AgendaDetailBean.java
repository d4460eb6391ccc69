/*
 * One agenda item's detail reply. It holds the agenda record, participant entries, text flags that
 * decide which meeting and voting buttons appear, and four lists: related companies,
 * preconditions, management requirements and attachments. Every value is a String, so codes such
 * as votResult or viewAuthority must be compared as "1" or "0", not as numbers. All nested types
 * are Serializable inner classes, so serializing one also writes its enclosing AgendaDetailBean.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

public class AgendaDetailBean implements Serializable{
	public AgendaDetailData agenda;
	public List<PartListItem> partList;
	/**
	 * Text state code for the agenda as a whole, separate from status below.
	 */
	public String state;
	
//	1	有，0	无
	public String votResult;	// 表决结果
//	1	公开 0 保密
	public String viewAuthority;
	
	public String status;
	
	public String ty;//是否同意
	
	// 是否进入会议，如果此议题是本机构关联议题，则显示进入会议投票按鈕
	public String bty;
	
	// 是否进入会议，如果此议题是项目议题，则显示进入会议投票按鈕
	public String qq;
	
//	如果当前存在会议，门户标题栏则显示进入会议按鈕且自带该标识：type=1
//	如果存在该标识，则门户标题栏显示进入项目按鈕：type=0
//	如果存在该标识，则门户标题栏显示进入环境卫生按鈕：type=2.
	public String meetingType;
	
	// 参会人员数量
	public String ytjty;
	
//	所属机构--人员出席情况确定的机构名称，用来判断是否进入会议 
	public String zy;
	
	public List<Rlc> relatCompanyList;	// 关联公司
	public List<Ptl> preconditionList;	// 前置条件
	public List<Mrl> manageRequirementList;// 管理要求
	public List<Ath> attachmentList;	// 附件配置
	
	/**
	 * The core agenda record. Amounts, terms, dates and enableFlag are all text, so any arithmetic
	 * or date handling needs parsing by the caller first.
	 */
	public class AgendaDetailData implements Serializable{
		public String periodDate;		// 会议期次
		public String projectName;		// 项目名称
		public String maxCommission;	// 最高佣金
		public String projectClassify;	// 项目分类
		public String startDate;
		public String id;
		public String projectType;		// 项目类型
		public String consideration;	// 审议内容
		public String status;
		public String participants;
		public String maxLeaseTerm;
		public String minimumPay;
		public String projectId;
		public String projectCurrency;	// 币种
		public String applicationTime;	// 申报日期
		public String currency;
		public String reviewConclusion;
		public String voteResult;
		public String reportDeclaration;
		public String projectAgendaName;
		public String minimumReturn;
		public String projectOrganizationName;// 所属投资机构
		public String createDate;
		public String projectTaxType;	// 稅种
		public String minimumMargin;
		public String enableFlag;		// 只有在该字段为1（即开关开启时），才显示计算器.0为关.
		public String projectCustomerName;// 投资客户
		public String reportOrganizationName;// 项目申报机构
		public String appOrganizationName;	// 申报机构
		public String votingSituation;
		public String amount;			// 交易金额
		public String projectLeaseNature;
		public String projectLeaseMethod;
		public String projectArea;		// 面积
	}

	/**
	 * Carries only the abstention reason of a participant entry.
	 */
	public class PartListItem implements Serializable {
		public String reason;			// 弃权原因
	}
	
	/**
	 * A company linked to the agenda, identified by id, with its name, industry and identity as
	 * text.
	 */
	public class Rlc implements Serializable{
		public String id;
		public String companyName;
		public String industryName;
		public String companyIdentity;
	}
	/**
	 * A precondition entry. indexNumber and ifImplemented are kept as text rather than int or
	 * boolean.
	 */
	public class Ptl implements Serializable{
		public String indexNumber;
		public String id;
		public String preconditionType;
		public String content;
		public String implementation;
		public String ifImplemented;
	}
	/**
	 * A management requirement with its index number and content text.
	 */
	public class Mrl implements Serializable{
		public String id;
		public String indexNumber;
		public String content;
	}
	/**
	 * Attachment metadata. fileSize is text, and ext holds the file extension separately from
	 * originalFileName.
	 */
	public class Ath implements Serializable{
		public String createDate;
		public String fileSize;
		public String originalFileName;
		public String id;
		public String ownerName;// ProjectAgenda
		public String ext;
		public String attachmentMemo;
	}
}
