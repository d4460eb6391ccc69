/*
 * Shows the approval screen for one workflow step and sends the user's decision, with the
 * behaviour chosen by the "flag" intent extra. onCreate copies intent extras into fields, then
 * runs several passes of visibility rules in which later passes override earlier ones. Those
 * passes end by deciding whether the handler list is shown and which handler id (sid) is
 * preselected. On submit, onClick checks the handler choice and then either posts to the server
 * with App.cookieStore or builds a JSON object for a JavaScript function in App.webView; the
 * WebView route reports back through the "doAct" local broadcast handled in initReceiver. The
 * hasSubmit field blocks a second submit until a response handler or a failed check clears it.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ApproverAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.DistributeBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.bean.ShowApproveBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 审核界面
 * 
 */
public class ApproveActivity extends BaseActivity{
	/**
	 * Views bound by ViewUtils.inject in onCreate; they stay null until that call, so no view may
	 * be touched before it.
	 */
	@ViewInject(R.id.btn_review_cancel)
	private Button btn_review_cancel;
	@ViewInject(R.id.btn_review_submit)
	private Button btn_review_submit;
	@ViewInject(R.id.lv_review_user)
	private ListView lv_review_user;
	@ViewInject(R.id.et_opinion)
	private EditText et_opinion;
	@ViewInject(R.id.rl_review_time)
	private RelativeLayout rl_review_time;
	@ViewInject(R.id.btn_review_time)
	private Button btn_review_time;
	@ViewInject(R.id.tv_approve_next)
	private TextView tv_approve_next;
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	@ViewInject(R.id.tv_next_review_user)
	private TextView tv_next_review_user;
	@ViewInject(R.id.et_opinion_next_nodename)
	private EditText et_opinion_next_nodename;
	@ViewInject(R.id.tv_opinion_next_nodename)
	private TextView tv_opinion_next_nodename;
	@ViewInject(R.id.tv_opinion)
	private TextView tv_opinion;
	@ViewInject(R.id.tv_review_time)
	private TextView tv_review_time;

	/**
	 * Raw intent extras; comment is replaced with the trimmed opinion text when submit is pressed,
	 * so payloads built after that send the edited text.
	 */
	private String comment, flag, id, url, actionName, processId, processFlag,
			instId, taskId, executionId, actId, processKey, formId, invoiceNo,
			receivedYear, receivedMonth, receivedDay, receivedAmount,
			btnFlag,webId,btnText,isNeedMeetingTip;
	/**
	 * Car-booking extras, read only by bookCar when flag is "carForm".
	 */
	private String carId, carNo, carType, personCount, reason, validFlag,
			useCarType, carDate, startPlace, destination, number, isLeader;
	/**
	 * Set on submit and cleared by HTTP callbacks, the broadcast receiver or a failed handler
	 * check; while true, further submit taps only show a wait toast.
	 */
	private boolean hasSubmit;
	private WaitDialog waitDialog;
	/**
	 * companyCode comes from shared preferences in onCreate; the value "hy" skips the lastJointly
	 * rules that would otherwise hide the handler list and set sid to "0".
	 */
	private String companyCode,readFlag;
	/**
	 * Payload rebuilt from scratch by each WebView submit path and passed through toJsString.
	 */
	JSONObject obj;
	private DistributeBean distributeBean;
	/**
	 * Node data for the current step; its ffrFlag, ownerCreateType, nodeFlag, nodeName and
	 * lastJointly drive most visibility and assignee choices.
	 */
	private ShowApproveBean showApproveBean;
	private ApproverAdapter adapter;
	private boolean showNextUser;

	/**
	 * Order matters here: the layout is set and views injected before any view is used, and the
	 * receiver is registered before any submit can lead to a broadcast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_approve);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		waitDialog = new WaitDialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);

		nav_title.setText("审批");
		// Cleared on entry and in onPause; only the joint-sign branches set it to true.
		App.flagB = false;
		companyCode = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "companyCode", "");
		// Any failure while reading extras is only logged, so every field not yet assigned keeps
		// its default (null for the strings).
		try {
			initReceiver();
			flag = getIntent().getStringExtra("flag");
			isNeedMeetingTip = getIntent().getStringExtra("isNeedMeetingTip");
			flagType = getIntent().getStringExtra("flagType");
			actionName = getIntent().getStringExtra("actionName");
			id = getIntent().getStringExtra("id");
			processId = getIntent().getStringExtra("processId");
			processFlag = getIntent().getStringExtra("processFlag");
			instId = getIntent().getStringExtra("instId");
			taskId = getIntent().getStringExtra("taskId");
			comment = getIntent().getStringExtra("comment");
			executionId = getIntent().getStringExtra("executionId");
			actId = getIntent().getStringExtra("actId");
			processKey = getIntent().getStringExtra("processKey");
			formId = getIntent().getStringExtra("formId");

			invoiceNo = getIntent().getStringExtra("invoiceNo");
			receivedYear = getIntent().getStringExtra("receivedYear");
			receivedMonth = getIntent().getStringExtra("receivedMonth");
			receivedDay = getIntent().getStringExtra("receivedDay");
			receivedAmount = getIntent().getStringExtra("receivedAmount");
			btnFlag = getIntent().getStringExtra("btnFlag");
			readFlag=getIntent().getStringExtra("readFlag");
			webId=getIntent().getStringExtra("webId");
			btnText=getIntent().getStringExtra("btnText");

			showApproveBean = (ShowApproveBean) getIntent().getSerializableExtra(
					"showApprove");
			distributeBean = (DistributeBean) getIntent().getSerializableExtra(
					"distribute");

			carId = getIntent().getStringExtra("carId");
			carNo = getIntent().getStringExtra("carNo");
			carType = getIntent().getStringExtra("carType");
			personCount = getIntent().getStringExtra("personCount");
			reason = getIntent().getStringExtra("reason");
			validFlag = getIntent().getStringExtra("validFlag");
			useCarType = getIntent().getStringExtra("useCarType");
			carDate = getIntent().getStringExtra("carDate");
			startPlace = getIntent().getStringExtra("startPlace");
			destination = getIntent().getStringExtra("destination");
			number = getIntent().getStringExtra("number");
			isLeader = getIntent().getStringExtra("isLeader");

			// Normalising null to "" keeps the later equals and TextUtils checks on
			// ownerCreateType consistent.
			if (showApproveBean.ownerCreateType == null) {
				showApproveBean.ownerCreateType = "";
			}
			LogUtils.e("---------------------:--instId:"+instId+"--taskId:"+taskId+"--comment:"+comment+"--executionId:"+executionId+"--webId:"+webId+"--processKey:"+processKey
					+"--formId:"+formId);
		} catch (Exception ex) {
			LogUtils.e("取参异常:" + ex.toString());
		}
		// For flags "1" and "4" the next node name is shown; an empty name means the current node
		// is the last one.
		if (flag.equals("1")||flag.equals("4")) {
			tv_opinion_next_nodename.setVisibility(View.VISIBLE);
			et_opinion_next_nodename.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(showApproveBean.nodeName)){
				et_opinion_next_nodename.setText("当前为最后一个节点");
			}else{
				et_opinion_next_nodename.setText(showApproveBean.nodeName);
			}
		}
		LogUtils.e("comment:"+App.commentStr);
		// The comment extra takes priority; App.commentStr fills the field only when the extra is
		// empty or missing.
		if(TextUtils.isEmpty(comment)){
			et_opinion.setText(App.commentStr);
		}else{
			et_opinion.setText(comment);
		}
		// Defaults to the current time; the time button lets the user change it, and every payload
		// reads the button text back.
		btn_review_time.setText(Utils.getCurrentTime());

		// url is set only for "0" and "1", and only the batch branch of submitReviewInfo posts to
		// it.
		if (flag.equals("0")) {
			url = App.APPHOST + App.processPath + "/batchApprove.json";
		} else if (flag.equals("1")) {
			url = App.APPHOST + App.processPath + "/approve.json";
		}

		if (flag.equals("1")||flag.equals("4")) {// 正常审批
			// 如果是会签
			if ("JOINTLY".equals(showApproveBean.ffrFlag)) {
				// Joint sign: the first user is preselected and at submit the whole list goes out
				// as userIds; this adapter gets no click listener.
				App.flagB = true;
				tv_next_review_user.setVisibility(View.VISIBLE);
				showNextUser = true;
				tv_next_review_user.setText("下个节点会签处理人: ");
				userList = showApproveBean.userList;
				if(userList.size()>0){
					sid=userList.get(0)[0];
				}
				adapter = new ApproverAdapter(getApplicationContext(), userList);
				lv_review_user.setAdapter(adapter);
			} else {
				// 如果是拉办
				if ("PULL".equals(showApproveBean.ownerCreateType)) {
					tv_next_review_user.setText("有权处理人：");
					tv_next_review_user.setVisibility(View.VISIBLE);
				}else if("1".equals(showApproveBean.lastJointly)){
					
				}

				// Return actions, identified by the button text, have no next handler, so the
				// handler row is shown only for other actions.
				if (!btnText.equals("退回上一级")&&!btnText.equals("退回申请人")) {
					tv_next_review_user.setVisibility(View.VISIBLE);
					tv_approve_next.setVisibility(View.VISIBLE);
				}
				if(btnText.equals("退回上一级")||btnText.equals("退回申请人")){
					tv_opinion_next_nodename.setVisibility(View.GONE);
					et_opinion_next_nodename.setVisibility(View.GONE);
				}
				// A nodeId containing "_sqr" makes the step's owner the next handler; otherwise
				// the ffr name and id are used.
				if(showApproveBean.nodeId.contains("_sqr")){
					tv_approve_next.setText(showApproveBean.owner.name);
					sid = showApproveBean.owner.id;
				}else{
					tv_approve_next.setText(showApproveBean.ffrName);
					sid = showApproveBean.ffrId;
				}
			}
		} else if (flag.equals("2")) {// 打回修改
			tv_next_review_user.setVisibility(View.GONE);
			lv_review_user.setVisibility(View.GONE);
		} else if (flag.equals("3")) {// 签收分发
			tv_opinion.setText("分发意见 :");
			tv_review_time.setText("分发时间 :");
		} else if(!TextUtils.isEmpty(btnFlag)&&(btnFlag.equals("N")||btnFlag.equals("R"))){
			// Reached only for flags outside "0" to "4", where userList is still the field's
			// initial empty list.
			userList.clear();
			tv_next_review_user.setVisibility(View.GONE);
			tv_approve_next.setVisibility(View.GONE);
			tv_opinion_next_nodename.setVisibility(View.GONE);
			et_opinion_next_nodename.setVisibility(View.GONE);
		}


		// Second pass: userList is taken from the source for each flag, so any list set above is
		// replaced; flags "2" and the form flags keep the earlier list.
		if (flag.equals("0")) {// 批量审批
			userList = App.listString;
		} else if (flag.equals("1")) {// 正常审批
			userList = showApproveBean.userList;

			// 如果是会签
			if ("JOINTLY".equals(showApproveBean.ffrFlag)) {
			} else {
				// 如果是拉办
				if ("PULL".equals(showApproveBean.ownerCreateType)) {
					tv_next_review_user.setVisibility(View.GONE);
					showUserList = false;
					// Pull handling: the first user is chosen silently while the list stays
					// hidden.
					if(userList.size()>0){
						sid=userList.get(0)[0];
					}
				}else if("hy".equals(companyCode)){
					
				}else if("1".equals(showApproveBean.lastJointly)){
					showUserList=true;
				}else{
					showUserList = false;
					// sid "0" means no explicit handler; being non-empty, it also passes the
					// empty-sid check in onClick.
					sid="0";
				}
			}
			if(!TextUtils.isEmpty(btnFlag)&&(btnFlag.equals("N")||btnFlag.equals("R"))){
				// clear empties whichever list userList refers to, which here is the bean's own
				// list.
				userList.clear();
				tv_next_review_user.setVisibility(View.GONE);
				tv_approve_next.setVisibility(View.GONE);
				tv_opinion_next_nodename.setVisibility(View.GONE);
				et_opinion_next_nodename.setVisibility(View.GONE);
			}
		} else if (flag.equals("3")) {// 签收分发
			userList = distributeBean.userList;
		}else if(flag.equals("4")){
			userList = showApproveBean.userList;
			if(!TextUtils.isEmpty(showApproveBean.nodeId)&&!showApproveBean.nodeId.contains("_sqr")){
				//如果是会签
				if("JOINTLY".equals(showApproveBean.ffrFlag)){
					
				}else{
					//如果是拉办
					if("PULL".equals(showApproveBean.ownerCreateType)){
						tv_next_review_user.setVisibility(View.GONE);
						showUserList=false;
						if(userList.size()>0){
							sid=userList.get(0)[0];
						}
					}
				}
			}
			if(!"JOINTLY".equals(showApproveBean.ffrFlag)&&!"PULL".equals(showApproveBean.ownerCreateType)){
				if("hy".equals(companyCode)){
					
				}else if("1".equals(showApproveBean.lastJointly)){
					showUserList=true;
				}else{
					showUserList = false;
					sid = "0";
				}
			}
		}
		// Third pass, skipped for car forms, which setCarForm handles on its own.
		if (showApproveBean != null) {
			if(!flag.equals("carForm")){
				//首先判断当前节点id与类型是否已提供
				if(!TextUtils.isEmpty(showApproveBean.nodeId)&&!TextUtils.isEmpty(showApproveBean.nodeFlag)){
					// 节点类型为00、21、22、41、42时显示处理人，其余隐藏
					if (!showApproveBean.nodeFlag.equals("00")&&!showApproveBean.nodeFlag.equals("21")
							&&!showApproveBean.nodeFlag.equals("22")&&!showApproveBean.nodeFlag.equals("41")
							&&!showApproveBean.nodeFlag.equals("42")) {
						// Example: nodeFlag "31" is not in the allowed set, so the list is cleared
						// and both handler views are hidden.
						showUserList = false;
						userList.clear();
						tv_next_review_user.setVisibility(View.GONE);
						tv_approve_next.setVisibility(View.GONE);
					} else {
						showUserList = true;
					}
				}
				//退回操作影藏处理人
				if(flag.equals("1")&&!TextUtils.isEmpty(btnText)&&(btnText.equals("退回申请人")||btnText.equals("退回上一级"))){
					// The same return texts as above hide the handler for flag "1" even when the
					// node type allowed it.
					showUserList=false;
					tv_next_review_user.setVisibility(View.GONE);
					tv_approve_next.setVisibility(View.GONE);
				}
				// 拉办且没有有权处理人时隐藏处理人
				if (!TextUtils.isEmpty(showApproveBean.ownerCreateType)&&showApproveBean.ownerCreateType.equals("PULL")&&TextUtils.isEmpty(showApproveBean.ffrId)) {
					// Pull without an authorized handler id leaves nothing to show.
					showUserList = false;
					tv_next_review_user.setVisibility(View.GONE);
					tv_approve_next.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(showApproveBean.ownerCreateType)&&showApproveBean.ownerCreateType.equals("PULL")) {
					showUserList = false;
				}
				// An empty nodeName marks the last node, which has no next handler.
				if(TextUtils.isEmpty(showApproveBean.nodeName)){
					showUserList = false;
					tv_next_review_user.setVisibility(View.GONE);
					tv_approve_next.setVisibility(View.GONE);
				}
			}
		}
		if (showApproveBean != null) {
			// Covers pull set on ffrFlag rather than ownerCreateType.
			if(TextUtils.isEmpty(showApproveBean.ffrId)&&"PULL".equals(showApproveBean.ffrFlag)){
				tv_next_review_user.setVisibility(View.GONE);
				showUserList = false;
			}
		}
		// Final pass for flags "1" and "4", run after the node-type check so it can undo it.
		// Example: nodeFlag "21", lastJointly "0", companyCode not "hy": showUserList becomes true
		// above, then false here, with sid "0".
		if(flag.equals("1")||flag.equals("4")){
			if (!"JOINTLY".equals(showApproveBean.ffrFlag)&&!"PULL".equals(showApproveBean.ownerCreateType)) {
				if("hy".equals(companyCode)){
					
				}else if("1".equals(showApproveBean.lastJointly)){
					showUserList = true;
				}else{
					showUserList = false;
					tv_next_review_user.setVisibility(View.GONE);
					tv_approve_next.setVisibility(View.GONE);
					sid = "0";
				}
			}
		}
		// Final decision: a non-empty list with showUserList true gets an adapter and click
		// listener; an empty list always turns showUserList off, which also lifts the handler
		// check in onClick.
		if (userList.size() > 0) {
			if (showUserList) {
				adapter = new ApproverAdapter(getApplicationContext(), userList);
				// A single candidate is selected automatically; App.position records the row the
				// same way onItemClick does.
				if (userList.size() == 1) {
					App.position = 0;
					sid = userList.get(0)[0];
				}
				lv_review_user.setAdapter(adapter);
				lv_review_user.setOnItemClickListener(onItemClickListener);
			} else {
				lv_review_user.setVisibility(View.GONE);
			}
		} else {
			showUserList = false;
		}
		// Form-specific setup runs last, so its view changes override everything above.
		if ("carForm".equals(flag)) {
			setCarForm();
		} else if ("addForm".equals(flag)) {
			setAddForm();
		}
		if ("informed_submit".equals(flag)) {
			setInformedSubmitForm();
		}
	}
	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		
	}
	private void setInformedSubmitForm() {
		// The time therefore stays at the value set in onCreate.
		btn_review_time.setClickable(false);
	}

	/**
	 * Car forms hide the opinion and time rows. Without an ffrId, pull preselects the first user
	 * silently, while any other type shows the list and auto-selects a single entry. With an ffrId
	 * only the authorized handler's name is shown and sid is left as it was.
	 */
	private void setCarForm() {
		tv_opinion_next_nodename.setVisibility(View.VISIBLE);
		et_opinion_next_nodename.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(showApproveBean.nodeName)){
			et_opinion_next_nodename.setText("当前是最后一个节点");
		}else{
			et_opinion_next_nodename.setText(showApproveBean.nodeName);
		}
		rl_review_time.setVisibility(View.GONE);
		tv_opinion.setVisibility(View.GONE);
		et_opinion.setVisibility(View.GONE);
		if(TextUtils.isEmpty(showApproveBean.ffrId)){
			userList=showApproveBean.userList;
			if("PULL".equals(showApproveBean.ffrFlag)){
				if(userList.size()>0){
					sid=userList.get(0)[0];
				}
				showUserList=false;
			}else{
				if(userList.size()==0){
					
				}else{
					tv_next_review_user.setVisibility(View.VISIBLE);
					adapter = new ApproverAdapter(getApplicationContext(), userList);
					if (userList.size() == 1) {
						App.position = 0;
						sid = userList.get(0)[0];
					}
					lv_review_user.setAdapter(adapter);
					lv_review_user.setOnItemClickListener(onItemClickListener);
				}
			}
		}else{
			userList = showApproveBean.userList;
			tv_next_review_user.setVisibility(View.VISIBLE);
			tv_approve_next.setVisibility(View.VISIBLE);
			tv_next_review_user.setText("有权处理人: ");
			tv_approve_next.setText(showApproveBean.ffrName);
		}
	}

	/**
	 * Add forms branch on ffrFlag: empty shows the full list for selection, pull shows the
	 * authorized handler or clears the list when there is no ffrId, and joint sign preselects the
	 * first user as in onCreate.
	 */
	private void setAddForm() {
		tv_opinion_next_nodename.setVisibility(View.VISIBLE);
		et_opinion_next_nodename.setVisibility(View.VISIBLE);
		et_opinion_next_nodename.setText(showApproveBean.nodeName);
		rl_review_time.setVisibility(View.GONE);
		tv_opinion.setVisibility(View.GONE);
		et_opinion.setVisibility(View.GONE);
		if(TextUtils.isEmpty(showApproveBean.ffrFlag)){
			tv_next_review_user.setVisibility(View.VISIBLE);
			userList = showApproveBean.userList;
			adapter = new ApproverAdapter(getApplicationContext(), userList);
			if (userList.size() == 1) {
				App.position = 0;
				sid = userList.get(0)[0];
			}
			lv_review_user.setAdapter(adapter);
			lv_review_user.setOnItemClickListener(onItemClickListener);
		}else if("PULL".equals(showApproveBean.ffrFlag)){
			if(TextUtils.isEmpty(showApproveBean.ffrId)){
				showUserList=false;
				// With no ffrId the list is emptied, so onClick sends empty userIds and
				// positionIds.
				userList.clear();
			}else{
				userList = showApproveBean.userList;
				tv_next_review_user.setVisibility(View.VISIBLE);
				tv_approve_next.setVisibility(View.VISIBLE);
				tv_next_review_user.setText("有权处理人: ");
				tv_approve_next.setText(showApproveBean.ffrName);
			}
		}else if("JOINTLY".equals(showApproveBean.ffrFlag)){
			App.flagB=true;
			tv_next_review_user.setVisibility(View.VISIBLE);
			tv_next_review_user.setText("下个节点会签处理人: ");
			userList = showApproveBean.userList;
			if(userList.size()>0){
				sid=userList.get(0)[0];
			}
			adapter = new ApproverAdapter(getApplicationContext(), userList);
			lv_review_user.setAdapter(adapter);
		}
	}

	BroadcastReceiver broadcastReceiver;
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Each user entry is a String array; element 0 is the id copied here and into userIds, and
	 * element 3 is sent as the position id.
	 */
	private String sid = null;// 选中的处理人id

	private List<String[]> userList = new ArrayList<String[]>();
	/**
	 * Starts true and is rewritten by each onCreate pass; onClick demands a non-empty sid only
	 * while it is true.
	 */
	private boolean showUserList=true;
	private boolean lastNode=false;//是否是最后一个节点

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position indexes userList directly, so the adapter must be built on the
			// same list.
			sid = userList.get(position)[0];
			LogUtils.e("position:" + position);
			App.position = position;
			// Redraws the list after App.position changes.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 初始化广播
	 */
	private void initReceiver() {
		// Registered on LocalBroadcastManager, so only in-process broadcasts with action "doAct"
		// reach it; onDestroy unregisters it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter("doAct");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The dialog is dismissed for every broadcast, including ignored ones.
				waitDialog.dismiss();
				LogUtils.e("收到广播");
				// A message containing "comment:" is ignored entirely and leaves hasSubmit set.
				if (!App.message.contains("comment:")) {
					// endsWith means any code with the suffix "true" counts as success; the
					// previous screen is marked to finish and this one closes.
					if (App.errorCode.endsWith("true")) {
						parentFinish();
						Toast.makeText(getApplicationContext(), App.message,
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (App.errorCode.equals("file")) {
						LogUtils.e("file");
					} else {
						Toast.makeText(getApplicationContext(), App.message,
								Toast.LENGTH_SHORT).show();
						finish();
					}
					hasSubmit = false;
					waitDialog.dismiss();
				}
			}
		};
		localBroadcastManager.registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * 打回修改
	 */
	private void disAgree() {
		// Return-for-changes path (flag "2"): sends the opinion, task and date through
		// androidStopForm; a JSON failure skips the loadUrl call and is swallowed silently.
		LogUtils.e("disAgeree");
		obj = new JSONObject();
		try {
			obj.put("companyCode", companyCode);
			obj.put("actionName", actionName);
			obj.put("comment", comment);
			obj.put("taskId", taskId);
			obj.put("approveDate", btn_review_time.getText().toString().trim());
			getPass();
			obj.put("userName", user);
			obj.put("passWord", pass);
			
			App.webView.loadUrl("javascript:androidStopForm(" + toJsString(obj) + ")");
			getResult();
		} catch (Exception ex) {
		}
	}

	/**
	 * 取结果
	 */
	private void getResult() {
	}

	/**
	 * 提交审批意见
	 */
	private void submitReviewInfo() {
		// Flag "0" posts directly to the batch endpoint and handles the reply here; flag "1" hands
		// a JSON object to the WebView and relies on the broadcast receiver for the outcome.
		waitDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("approveDate", btn_review_time.getText().toString().trim());
		if (flag.equals("0")) {
			// Ids are joined with a trailing comma that is not removed: App.list ["7","9"] gives
			// "7,9,".
			StringBuilder id = new StringBuilder();
			for (String s : App.list) {
				id.append(s).append(",");
			}
			LogUtils.e("id:"+id);
			params.addBodyParameter("id", id.toString());
			params.addBodyParameter("companyCode", companyCode);
			params.addBodyParameter("assignee", sid);
			params.addBodyParameter("comment", comment);
			params.addBodyParameter("msg", "Y");
			params.addBodyParameter("mobileFlag", "m");

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.d("审核请求成功:"+responseInfo.result);
							hasSubmit = false;
							waitDialog.dismiss();
							if (flag.equals("0")) {
								CodeBean bean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
								if (bean.code.equals("true")) {
									Toast.makeText(getApplicationContext(), "审核成功",
											Toast.LENGTH_SHORT).show();
									parentFinish();
									finish();
								} else if (bean.code.equals("addNode")) {
									Toast.makeText(getApplicationContext(), "当前处于评审会秘书节点，需要进行加签操作。添加风险控部门审批节点后，才能审核",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), "审核失败:"+bean.code,
											Toast.LENGTH_SHORT).show();
								}
							} else if (flag.equals("1")) {
								CodeBean bean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
								if (bean.code.equals("true")) {
									Toast.makeText(getApplicationContext(), "审核成功",
											Toast.LENGTH_SHORT).show();
									parentFinish();
									finish();
								} else {
									Toast.makeText(getApplicationContext(), "审核失败:"+bean.code,
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("审核请求失败:"+msg);
							// On network failure only the guard and dialog reset, so the user can
							// submit again.
							hasSubmit = false;
							waitDialog.dismiss();
						}
					});
		} else if (flag.equals("1")) {
			if ("JOINTLY".equals(showApproveBean.ffrFlag)) {
				try {
					obj = new JSONObject();
					obj.put("msg", btnFlag);
					obj.put("comment", comment);
					obj.put("ownerCreateType", "JOINTLY");
					StringBuilder ids = new StringBuilder();
					StringBuilder pds = new StringBuilder();
					// Joining then cutting the last comma: users [u1…p1] and [u2…p2] give userIds
					// "u1,u2" and positionIds "p1,p2"; an empty list sends empty strings.
					if (userList.size() > 0) {
						for (int i = 0; i < userList.size(); i++) {
							ids.append(userList.get(i)[0]).append(",");
							pds.append(userList.get(i)[3]).append(",");
						}
						ids = new StringBuilder(ids.substring(0, ids.length() - 1));
						pds = new StringBuilder(pds.substring(0, pds.length() - 1));
					}else{
						ids=new StringBuilder();
						pds=new StringBuilder();
					}
					obj.put("positionIds", pds.toString());
					obj.put("userIds", ids.toString());
					// lastJointly "0" forces assignee "0" whatever handler was selected.
					if("0".equals(showApproveBean.lastJointly)){
						obj.put("assignee", "0");
					}else{
						obj.put("assignee", sid);
					}
					obj.put("readFlag", readFlag);
					obj.put("taskId", taskId);
					getPass();
					obj.put("userName", user);
					obj.put("passWord", pass);
					App.webView.loadUrl("javascript:androidSetIndDetailParams("+toJsString(obj)+")");
				} catch (Exception ex) {
				}
			}else{
				// Non-joint approval also forwards the node's pull, ffr and forced-distribution
				// fields so the page can act on them.
				try {
					obj = new JSONObject();
					obj.put("comment", comment);
					obj.put("msg", btnFlag);
					if("0".equals(showApproveBean.lastJointly)){
						obj.put("assignee", "0");
					}else{
						obj.put("assignee", sid);
					}
					obj.put("approveDate", btn_review_time.getText().toString().trim());
					obj.put("readFlag", readFlag);
					obj.put("lastJointly",showApproveBean.lastJointly);
					obj.put("ownerCreateType",showApproveBean.ownerCreateType);
					obj.put("ffrName", showApproveBean.ffrName);
					obj.put("ffrId", showApproveBean.ffrId);
					obj.put("ifForceDistribute", showApproveBean.ifForceDistribute);
					StringBuilder ids = new StringBuilder();
					StringBuilder pds = new StringBuilder();
					if (userList.size() > 0) {
						for (int i = 0; i < userList.size(); i++) {
							ids.append(userList.get(i)[0]).append(",");
							pds.append(userList.get(i)[3]).append(",");
						}
						LogUtils.e("ids:"+ids);
						ids = new StringBuilder(ids.substring(0, ids.length() - 1));
						pds = new StringBuilder(pds.substring(0, pds.length() - 1));
						LogUtils.e("ids:"+ids);
					}else{
						ids=new StringBuilder();
						pds=new StringBuilder();
					}
					obj.put("positionIds", pds.toString());
					obj.put("userIds", ids.toString());				
					LogUtils.e("userids:"+ids);
					getPass();
					obj.put("userName", user);
					obj.put("passWord", pass);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// loadUrl sits outside the try, so a failure part-way still sends the partly
				// filled object.
				App.webView.loadUrl("javascript:androidSetIndDetailParams("+toJsString(obj)+")");
			}
			getResult();
		}
	}
	private String user,pass;
	/**
	 * Loads the credentials of the highest-id row of user_info into user and pass; with no row
	 * they keep their previous values, null at first, and any exception is only logged.
	 */
	private void getPass(){
		try {
			App.initDB();
			Cursor cursor=App.writableDatabase.rawQuery("select * from user_info order by id desc limit 1", null);
			if(cursor.moveToFirst()){
				user=cursor.getString(cursor.getColumnIndex("user_name"));
				pass=cursor.getString(cursor.getColumnIndex("user_pass"));
			}
			cursor.close();
		} catch (Exception ex) {
			LogUtils.e("ex:"+ex.toString());
		}
	}
	/**
	 * Distribution (flag "3"): actId comes from distributeBean.nodeId rather than the actId extra,
	 * and the opinion is read straight from the text field.
	 */
	private void saveDistribute() {
		try {
			obj=new JSONObject();
			obj.put("companyCode", companyCode);
			obj.put("executionId", executionId);
			obj.put("actId", distributeBean.nodeId);
			obj.put("approvecomment", et_opinion.getText().toString().trim());
			obj.put("appDate", btn_review_time.getText().toString().trim());
			obj.put("assignee", sid);
			obj.put("taskId", taskId);
			getPass();
			obj.put("userName", user);
			obj.put("passWord", pass);
		} catch (Exception ex) {
		}
		App.webView.loadUrl("javascript:androidSaveDistribute("+toJsString(obj)+")");
		getResult();
	}

	// 将JSON文本转为单引号包裹的JS字符串字面量
	static String toJsString(JSONObject json) {
		// String.valueOf yields "null" for a null object, which is still wrapped and sent.
		String s = String.valueOf(json);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	// 标记上一个页面需要结束
	private void parentFinish() {
		// Called before finish() on the success paths of the broadcast receiver, the batch and
		// normal HTTP replies and the informed-submit reply; bookCar does not call it.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "pfinish",
				"1");
	}

	private String flagType;

	/**
	 * Handles back, cancel, the time picker and submit; submit dispatches on flag after the
	 * hasSubmit guard and, for flags "0", "1", "3" and "4", the handler check.
	 */
	@OnClick({ R.id.btn_review_submit, R.id.btn_review_cancel,
			R.id.nav_back, R.id.btn_review_time })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.btn_review_submit:
			if (hasSubmit) {
				Toast.makeText(getApplicationContext(), "正在提交,请稍后",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Set before validation, so every early return must clear it again.
			hasSubmit = true;
			comment = et_opinion.getText().toString().trim();
			if (flag.equals("0") || flag.equals("1") || flag.equals("3")||flag.equals("4")) {
				// The check applies only while the list is shown; a hidden list, or sid "0" from
				// onCreate, lets the submit through.
				if (TextUtils.isEmpty(sid) && showUserList) {
					Toast.makeText(getApplicationContext(), "请选择处理人",
							Toast.LENGTH_SHORT).show();
					hasSubmit = false;
					return;
				}
				waitDialog.show();
				if (flag.equals("0") || flag.equals("1")) {
					submitReviewInfo();
				} else if (flag.equals("3")) {
					saveDistribute();
				} else if(flag.equals("4")){
					// Flag "4" starts the process through androidSubmitExamine and sends userIds
					// but no positionIds.
					getPass();
					try {
						obj=new JSONObject();
						obj.put("processId", processId);
						obj.put("companyCode", companyCode);
						obj.put("lastJointly", showApproveBean.lastJointly);
						obj.put("comment", comment);
						obj.put("approveDate", btn_review_time.getText().toString().trim());
						obj.put("taskId", taskId);
						obj.put("processFlag", processFlag);
						obj.put("ownerCreateType", showApproveBean.ownerCreateType);
						obj.put("ffrId", showApproveBean.ffrId);
						obj.put("ifForceDistribute", showApproveBean.ifForceDistribute);
						if (userList.size() > 0) {
							String ids = "";             
							for (int i = 0; i < userList.size(); i++) {
								// String concatenation followed by cutting the last character: ids
								// "a","b" give "a,b".
								ids = ids + userList.get(i)[0] + ",";
							}
							ids=ids.substring(0, ids.length() - 1);
							LogUtils.e("ids:"+ids);
							obj.put("userIds", ids);
						}else{
							obj.put("userIds", "");
						}
						obj.put("assignee", sid);
						obj.put("userName", user);
						obj.put("passWord", pass);
					} catch (Exception ex) {
					}
					App.webView.loadUrl("javascript:androidSubmitExamine("+toJsString(obj)+")");
					getResult();
				}
			} else if (flag.equals("2")) {
				waitDialog.show();
				disAgree();
			}else if(flag.equals("carForm")){
				// With an authorized handler id no selection is needed; otherwise a non-empty list
				// requires a chosen sid.
				if (!TextUtils.isEmpty(showApproveBean.ffrId)) {
					
				}else{
					if (userList.size() > 0&&TextUtils.isEmpty(sid)) {
						Toast.makeText(getApplicationContext(), "请选择处理人",
								Toast.LENGTH_SHORT).show();
						hasSubmit = false;
						return;
					}
				}
				waitDialog.show();
				bookCar();
			}else if(flag.equals("addForm")){
				waitDialog.show();
				getPass();
				try {
					obj = new JSONObject();
					obj.put("processId", processId);
					obj.put("processFlag", processFlag);
					// For add forms ownerCreateType is derived from ffrFlag ("JOINTLY", "PULL" or
					// ""), not from the bean's ownerCreateType.
					if ("JOINTLY".equals(showApproveBean.ffrFlag)) {
						obj.put("ownerCreateType", "JOINTLY");
					} else if ("PULL".equals(showApproveBean.ffrFlag)) {
						obj.put("ownerCreateType", "PULL");
					} else {
						obj.put("ownerCreateType", "");
					}
					obj.put("comment", comment);
					obj.put("approveDate",btn_review_time.getText().toString().trim());
					obj.put("ffrId", showApproveBean.ffrId);
					StringBuilder ids = new StringBuilder();
					StringBuilder pds = new StringBuilder();
					if (userList.size() > 0) {
						for (int i = 0; i < userList.size(); i++) {
							ids.append(userList.get(i)[0]).append(",");
							pds.append(userList.get(i)[3]).append(",");
						}
						ids = new StringBuilder(ids.substring(0,ids.length() - 1));
						pds = new StringBuilder(pds.substring(0, pds.length() - 1));
						LogUtils.e("ids:" + ids);
					}else{
						ids=new StringBuilder();
						pds=new StringBuilder();
					}
					obj.put("userIds", ids.toString());
					obj.put("positionIds", pds.toString());
					obj.put("assignee", sid);
					obj.put("userName", user);
					obj.put("passWord", pass);
					App.webView.loadUrl("javascript:androidStartExecution("+toJsString(obj)+")");
					getResult();
				} catch (Exception ex) {
					LogUtils.e("error:"+ex.getMessage());
				}
			}else if(flag.equals("informed_submit")){
				// Unlike the other branches, no wait dialog is shown here.
				myInformSubmit();
			}
			break;
		case R.id.btn_review_cancel:// 取消
			finish();
			break;
		case R.id.btn_review_time:// 提交时间
			Utils.getDate(this, btn_review_time,false,0);
			break;
		default:
			break;
		}
	}
	/**
	 * Posts to the action's readTask endpoint; "已阅" sends flag "3", "退回" sends flag "4", and any
	 * other button text sends no flag at all.
	 */
	private void myInformSubmit(){
		String url = App.APPHOST + "/"+actionName+"/readTask";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		if(btnText.equals("已阅")){
			params.addBodyParameter("flag", "3");
		}else if(btnText.equals("退回")){
			params.addBodyParameter("flag", "4");
		}
		// The task id here comes from the "id" extra, not from taskId.
		params.addBodyParameter("taskId", id);
		params.addBodyParameter("actionName", actionName);
		params.addBodyParameter("comment", et_opinion.getText().toString().trim());
		params.addBodyParameter("appDate", btn_review_time.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("我的知会请求成功:"+responseInfo.result);
				// Any HTTP success closes the screen without reading the reply body.
				parentFinish();
				finish();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("我的知会请求失败:"+msg);
				hasSubmit = false;
			}
		});
	}
	/**
	 * Starts a car application directly over HTTP, using the car extras and the node's pull
	 * fields.
	 */
	private void bookCar() {
		String url = App.APPHOST + "/CarApply/appStartExecution";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("carId", carId);
		params.addBodyParameter("processId", processId);
		params.addBodyParameter("reason", reason);
		params.addBodyParameter("validFlag", validFlag);
		params.addBodyParameter("useCarType", useCarType);
		params.addBodyParameter("carDate", carDate);
		params.addBodyParameter("startPlace", startPlace);
		params.addBodyParameter("destination", destination);
		params.addBodyParameter("numnber", number);
		params.addBodyParameter("carNo", carNo);
		params.addBodyParameter("carType", carType);
		params.addBodyParameter("personCount", personCount);
		params.addBodyParameter("assignee", sid);
		params.addBodyParameter("isLeader", isLeader);
		params.addBodyParameter("ownerCreateType", showApproveBean.ownerCreateType);
		params.addBodyParameter("ffrId", showApproveBean.ffrId);
		// userIds is joined the same way as above, without position ids; an empty list sends "".
		if (userList.size() > 0) {
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < userList.size(); i++) {
				ids.append(userList.get(i)[0]).append(",");
			}
			ids = new StringBuilder(ids.substring(0, ids.length() - 1));
			LogUtils.e("ids:"+ids);
			params.addBodyParameter("userIds", ids.toString());
		}else{
			params.addBodyParameter("userIds", "");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("提交用车申请成功:"+responseInfo.result);
						ResultBean bean=GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
						// Either error code shows the server's msg, and the screen closes after
						// success or failure alike.
						if(bean.errorCode.equals("1")){
							Toast.makeText(ApproveActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ApproveActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
						}
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("提交用车申请失败:"+msg);
						Toast.makeText(ApproveActivity.this, "申请提交失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the joint-sign marker whenever the screen leaves the foreground.
		App.flagB=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before initReceiver ran.
		if(localBroadcastManager!=null)
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		// -1 means no handler row is selected.
		App.position = -1;
	}
	

}
