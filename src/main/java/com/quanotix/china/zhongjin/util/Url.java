/*
 * Holds the relative server paths the app requests, one public static final String per remote
 * action, each beginning with a slash. Callers put the host in front themselves:
 * BookMeetingRoomPop builds its request as App.APPHOST + Url.BOOK_MEETING_ROOM and posts form
 * fields to it. The class keeps no state and has no methods, so these strings are the whole
 * contract. Several names share one path, a few carry a query string, and some paths end in .json
 * while others do not. Each value must match its server path character for character.
 */
package com.quanotix.china.zhongjin.util;

/**
 * Only constants. Changing a value affects every caller of that name. Two names with equal values
 * stay independent, so an edit to one alias does not carry over to the other.
 */
public class Url {

	public static final String LOGIN = "/base/loginCheck";//登录

	public static final String LOG_OUT = "/base/logout.json";//登出

	public static final String INDEX_MANAGER = "/targetApp/queryAppTarget";//指标管理

	public static final String INDEX_MANAGER_DETAIL = "/targetApp/getAppTargetDetail";//指标管理详情

	public static final String AGENDA_DETAIL = "/meetting/agendaManageForm.json";//会议分享议程详情

	public static final String MEETING_UNREAD_NUM = "/meetting/getStartedMeetingCount.json";//会议通知数量

	public static final String UN_READ_NUM = "/m/activiti/searchMobileTaskCount.json";//获取待处理数量

	/**
	 * Unlike the module-prefixed paths above, this path and many of the workflow paths below sit
	 * directly under the host root. They are appended to the host with no module segment.
	 */
	public static final String PENDING_LIST = "/getProcessList.json";//待处理列表

	public static final String APPROVE_DETAIL = "/gotoForm";//审核详情

	public static final String GET_SIGN_INFO = "/attendance/isSign.json";//查询签到状态

	public static final String SIGN_IN_OUT = "/attendance/siginMobileAttendance.json";//签到

	public static final String SIGN_COMPLAINT = "/explaination/submitMobileExplaination.json";//提交考勤异常

	public static final String EXAM_LIST = "/examination/getTestPaperList";//获取考试列表

	public static final String GET_EXAM_BY_SHAREID = "/examination/getTestPaper";//获取试卷

	public static final String SUBMIT_ANSWER = "/examination/startExamination";//提交试卷

	public static final String REDO_EXAM = "/examination/startExaminationAgain";//重新考试

	public static final String TASK_RECORD = "/getTaskList.json";//流程追踪

	public static final String PAPER_LIST = "/examination/getTestPaperInfo";//试卷列表

	public static final String CONTACTS_LIST = "/contact/queryContact";//通讯录

	/**
	 * The list path uses the /m/meeting/ segment, while the detail and agenda paths use
	 * /meetting/. These are distinct server paths and are kept exactly as written.
	 */
	public static final String MEETING_LIST = "/m/meeting/queryMeeting";//会议通知列表

	public static final String MEETING_DETAIL = "/meetting/meettingForm.json";//会议通知详情

	/**
	 * Same value as CLOUD_SEARCH below.
	 */
	public static final String ENTERPRISE_CLOUD_LIST = "/diskApp/queryAllMyDisk";//企业网盘列表

	/**
	 * Ends in the open query "?id=", so the caller appends the attachment id directly:
	 * DOWNLOAD_FILE + "42" gives /base/downloadAttachment?id=42. CLOUD_DOWNLOAD holds the same
	 * path without the query.
	 */
	public static final String DOWNLOAD_FILE = "/base/downloadAttachment?id=";//下载文件

	public static final String MY_CAR_RESERVATION = "/carApp/queryMyCarReservation";//我的车辆预约

	public static final String MY_CAR_FINISH = "/carApp/queryMyCarFashion";//我的完结车辆预约

	/**
	 * Car paths span three prefixes: /carApp/ for queries and cancellation, /CarApply/ for the
	 * application form and its submission, and /carReservation/ for SAVE_ALLOCATE_CAR.
	 */
	public static final String CAR_FORM = "/CarApply/applyOA.json";//填写用车预约信息

	public static final String CAR_BOOK = "/CarApply/appStartExecution";//预约车辆提交

	public static final String CANCEL_CAR_RESERVATION = "/carApp/cancelCarReservation";//取消车辆预约

	public static final String MEETING_ROOM_DETAIL = "/roomApp/roomForm";//会议室详情

	public static final String CLOUD_UPLOAD = "/diskApp/uploadFile";//上传网盘文件

	public static final String CLOUD_DELETE = "/diskApp/deleteFolderAndFile";//删除网盘文件

	public static final String CLOUD_SEARCH = "/diskApp/queryAllMyDisk";//查询网盘文件

	/**
	 * Same value as APPROVE_RECORD. PROCESSED_APPROVE_RECORD, PROCESSED_OTHER and
	 * APPROVE_RECORD_DO likewise all share /getYclApprovedAgreeAndRecord.json.
	 */
	public static final String APPROVE_PROCESS = "/getApprovedAgreeAndRecord.json";//办理流程

	public static final String FILE_LIST = "/projectData.json";//文件列表

	public static final String FLOW_CHART = "/activiti/followFlow";//流程图

	public static final String DISTRIBUTE = "/distribute.json";//分发

	public static final String MY_INFORM = "/activiti/searchJsTimeTask.json";//我的通知

	public static final String INFORM_TYPE = "/addNotify.json";//通知类型

	public static final String INFORM_DEPARTMENT = "/organization/organizationForm.json";//内设部门数据

	public static final String SHOW_APPROVE = "/showApprove.json";//启动审批

	public static final String APPROVE = "/approve.json";//审批任务

	public static final String INFORM = "/saveNotify.json";//通知某人

	public static final String DISAGREE = "/stop";//不同意、驳回

	public static final String GET_USER_BY_POST = "/queryUserL.json";//选择岗位分发获取人员

	public static final String DELEGATION_HANDLER = "/getUserL.json";//获取被委托人

	public static final String ADD_SIGN = "/saveNodeList.json";//加签

	public static final String REVOKE_APPROVE = "/cancel";//撤回

	public static final String APPROVE_RECORD = "/getApprovedAgreeAndRecord.json";//审批记录

	public static final String SHOW_SUBMIT = "/showSubmit.json";//启动发文

	public static final String SHOW_STOP = "/showStop.json";//启动请示报告

	public static final String GET_SHOW_BTNS = "/getFlowBtns.json";//启动流程前获取按钮

	public static final String MY_INFORM_LIST = "/activiti/queryDo";//我的通知列表

	public static final String MY_INFORM_SUBMIT = "/readTask";//我的通知-已读

	public static final String GET_HANDLER = "/selectAssignee.json";//获取处理人

	public static final String SAVE_DISTRIBUTE = "/saveDistribute.json";//分发

	public static final String FLOW_FORM = "/flowdsoa/OAaddApp.json";//公文申请

	public static final String SUBMIT_APPROVE = "/batchApprove.json";//批量审核

	public static final String APPROVE_VALID = "/batchApproveValid";//批量审核校验

	public static final String MEETING_ROOM_LIST = "/roomApp/queryAllRoom";//会议室列表

	public static final String MEETING_ROOM_MY_APT = "/roomApp/queryMyRoomReservation";//我的会议室预约

	/**
	 * Posted by BookMeetingRoomPop with the form fields bookedDate, startHour, startMinute,
	 * endHour, endMinute, contactInfo, mome and room.id. A reply whose errorCode is "1" counts as
	 * booked.
	 */
	public static final String BOOK_MEETING_ROOM = "/roomApp/saveRoomReservation";//预约会议室

	public static final String QUERY_CUSTOMER = "/customer/queryCustomer";//查询客户

	public static final String QUERY_POCUSTOMER = "/poCustomer/queryPoCustomer";//查询项目

	public static final String PROCESSED_APPROVE_RECORD = "/getYclApprovedAgreeAndRecord.json";//已处理任务-办理记录

	public static final String DRIVER_TASK = "/carApp/getDriverCarReservationList";//司机任务

	public static final String SUBMIT_PROCESSED_INFORM = "/baseFlow/saveNotifyBatch";//已处理任务-通知某人

	public static final String PROCESSED_DETAIL = "/pdfForm";//已处理任务-查看

	public static final String PROCESSED = "/queryParticipate";//已处理任务

	public static final String PROCESSED_OTHER = "/getYclApprovedAgreeAndRecord.json";//已处理任务-办理记录-印厂历

	public static final String CAR_DETAIL = "/carApp/carForm";//车辆预约信息详情

	/**
	 * Same value as CONTACTS_LIST.
	 */
	public static final String SEARCH_CONTACTS = "/contact/queryContact";//搜索联系人

	public static final String ADD_NODE = "/baseFlow/addNode.json";//已处理任务-办理记录-加签

	public static final String REVOKE_MEETING_ROOM_BOOK = "/roomApp/cancelRoomReservation";//撤销会议室预约

	public static final String DELEGATION_SUBMIT = "/saveDelegation.json";//流程委托

	public static final String ADDRESS_BOOK_SEARCH = "/user/getAddressUserList.json";//搜索通讯录人名

	public static final String H5_ANNOUNCE = "/announcement/announcementMainApp";//h5公告

	public static final String H5_MEMO = "/memo/memoMainHomeApp";//h5备忘录

	public static final String H5_MAIN_LINE = "/mainline/myMainlineApp";//h5重点工作梳理

	public static final String H5_TASK = "/task/taskMainFormApp";//h5个人待办

	public static final String H5_JOURNAL = "/journalApp/journalMainFormApp";//h5工作日志

	public static final String H5_PLAN = "/plan/planMainFormApp";//h5工作计划

	/**
	 * Same value as DRIVER_LIST.
	 */
	public static final String DRIVER_INFO = "/carApp/getCarDriverList";//司机信息

	public static final String APPROVE_RECORD_DO = "/getYclApprovedAgreeAndRecord.json";//审批记录-印厂历

	public static final String DELEGATION_POST = "/delegation.json";//岗位委托

	public static final String TO_APPROVE_UNREAD_NUM = "/searchPending.json";//待审批任务未读数量

	public static final String TO_APPROVE_LIST = "/queryPendingAudit";//待审批任务列表

	public static final String AGENDA_VOTE = "/meetting/saveAppResult";//会议投票

	public static final String PROCESSED_INFORM = "/baseFlow/addNotifyBatch.json";//已处理任务-批量通知某人

	public static final String QUERY_SUPPLIER = "/supplier/querySupplier";//供应商

	public static final String QUERY_AGENCY = "/agency/queryAgency";//代理机构

	public static final String APPROVE_VALIDATE = "/baseFlow/approveValid";//审核校验

	public static final String ADDRESS_BOOK = "/user/getMobileUserList.json";//通讯录

	/**
	 * Differs from CAR_LIST only by the missing .json suffix, so the two are separate strings.
	 */
	public static final String CAR_INFO = "/carApp/queryCar";//车辆信息

	public static final String CAR_LIST = "/carApp/queryCar.json";//车辆列表

	public static final String DRIVER_LIST = "/carApp/getCarDriverList";//司机列表

	public static final String TO_ALLOCATE_CAR = "/carApp/queryCarReservation";//待排车列表

	public static final String ARRANGE_CAR = "/carApp/arrangeCar";//排车

	public static final String CAR_ORDER_DETAIL = "/carApp/queryMyCarFashionDetail";//车辆预约详情

	/**
	 * Already carries the query parameters=leaderType, so any further parameter added to this
	 * string must start with & rather than ?.
	 */
	public static final String MEETING_ROOM_LEADER = "/base/getParameters?parameters=leaderType";//参会领导

	public static final String MEETING_ROOM_ORDER_DETAIL = "/roomApp/queryReservationById";//会议室预约详情

	public static final String IMAGE_URL = "/servlet/imageServlet";//头像连接

	public static final String UPDATE_LOGIN_STATE = "/updateMobileLogingTime.json";//更新登陆状态

	public static final String SAVE_ALLOCATE_CAR = "/carReservation/saveArrangeCar";//保存排车信息

	public static final String DRIVER_DETAIL = "/carApp/getReservationListByDriver";//司机详情

	public static final String DRIVER_TASK_DEAL = "/carApp/updateCarReservation";//司机任务--处理

	public static final String SAVE_CONTACTS = "/contact/saveContact";//保存联系人

	public static final String DELETE_CONTACTS = "/contact/deleteContact";//删除联系人

	public static final String CLOUD_DOWNLOAD = "/base/downloadAttachment";//下载网盘文件



}
