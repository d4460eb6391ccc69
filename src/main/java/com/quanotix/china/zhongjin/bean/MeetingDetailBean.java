/*
 * Meeting detail reply: the meeting record, its agenda items and attachments, and isOpenVote. The
 * nested types are inner classes, so serializing one also writes its enclosing MeetingDetailBean.
 */
package com.quanotix.china.zhongjin.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Meeting detail. The bean and its inner classes are Serializable.
 */
public class MeetingDetailBean implements Serializable {

//	{"agendaList":[],"attachmentList":[]}
	
	public List<AgendaData> agendaList;
	/**
	 * The sample reply sends both lists empty, so callers must handle zero items.
	 */
	public List<AttachmentData> attachmentList;

	public Meeting meeting;

	public String isOpenVote;// 是否打开投票   1--是   else--否
	
	/**
	 * One agenda entry in the meeting. Its status codes are text values listed in the note at the
	 * end of the class.
	 */
	public class AgendaData implements Serializable {
		
		public String enableFlag;
		public String agendaName;
		public String projectId;
		public String meetingConfigId;
		public String projectType;
		public String createUserId;
		public String projectClassify;
		public String agendaType;
		public String considerationState;
		public String voteResult;
		/**
		 * participants is a single text value, not a list.
		 */
		public String id, status, participants, createDate;
		public String projectCustomerName, projectOrganizationName, projectAgendaName;
		/**
          status:
          0 -- 未决议需要开始
          2   -- 正在决议需要开始 显示为黑色
          4  --已经结束 显示为灰色
		 */

	}

	/**
	 * Attachment record. fileSize is text, and filePath is kept apart from fileName and
	 * originalFileName.
	 */
	public class AttachmentData implements Serializable {
		public String createUserId;
		public String enableFlag;
		public String filePath;
		public String originalFileName;
		public String fileSize;
		public String id;
		public String ownerName;
		public String ext;
		public String fileName;
		public String createDate;
	}


	/**
	 * The meeting itself. meetingTime holds a whole time range in one string, and configId ties it
	 * to a meeting configuration.
	 */
	public class Meeting implements Serializable {
		public String enableFlag;
		public String name, id, time, organizationName, meetingType, owerId, meetingOrganizationName;
		public String meetingName, meetingOwnerName, updatePermission, ownerDepartmentId;
		public String viewCommissionerListPermission, meetingTime;
// meetingStatus: 0--未开始 显示为灰色 1--已经结束 显示为灰色
// 2--当前会议 显示颜色鲜亮的会议图表 > 跳转html
		public String meetingStatus, configId;
		/**
		 * A separate text code from meetingStatus; the two are not interchangeable.
		 */
		public String status;
	}
}
