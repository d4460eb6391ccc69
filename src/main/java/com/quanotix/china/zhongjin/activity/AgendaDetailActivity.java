/*
 * Shows one meeting agenda's details and lets the current user vote on it. getData posts the
 * agenda, config and meeting ids from the launching intent, and processData parses the JSON reply
 * into an AgendaDetailBean that fills the text views and four lists. A vote popup collects a
 * result code and a reason, and Avote posts them, updates the local counts, then empties
 * voteUserList and calls getData again so the screen is rebuilt from the server. A second popup
 * lists each participant, parsed from the agenda's comma-separated participants string. The
 * company code stored in shared preferences changes the re-vote label and, for two codes, whether
 * users see everyone's votes or only their own.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.AgendaAthAdapter;
import com.quanotix.china.zhongjin.adapter.AgendaMrAdapter;
import com.quanotix.china.zhongjin.adapter.AgendaPcAdapter;
import com.quanotix.china.zhongjin.adapter.RlcAdapter;
import com.quanotix.china.zhongjin.adapter.VoteListPopAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.AgendaDetailBean;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.quanotix.china.zhongjin.bean.VoteUserBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.view.NewListView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AgendaDetailActivity extends BaseActivity {

	/**
	 * Rebuilt by processData from the participants string and shared with the vote-list popup
	 * adapter; processData only appends, so Avote empties it before each refetch.
	 */
	private List<VoteUserBean> voteUserList = new ArrayList<>();
	private List<AgendaDetailBean.Rlc> rlcList = new ArrayList<>();
	private List<AgendaDetailBean.Ath> athList = new ArrayList<>();
	private List<AgendaDetailBean.Ptl> ptlList = new ArrayList<>();
	private List<AgendaDetailBean.Mrl> mrlList = new ArrayList<>();
	@ViewInject(R.id.nav_back)
	private ImageView nav_back;
	@ViewInject(R.id.nav_title)
	private TextView nav_title;
	@SuppressWarnings("unused")
	@ViewInject(R.id.nav_iv_filelist)
	private ImageView nav_iv_filelist;
	
	@ViewInject(R.id.tv_agenda_detail_basic_namec)
	private TextView tv_agenda_detail_basic_namec;
	@ViewInject(R.id.tv_agenda_detail_basic_typec)
	private TextView tv_agenda_detail_basic_typec;
	
	@ViewInject(R.id.tv_agenda_detail_basic_apf_nanec)
	private TextView tv_agenda_detail_basic_apf_nanec;
	@ViewInject(R.id.tv_agenda_detail_basic_apf_timec)
	private TextView tv_agenda_detail_basic_apf_timec;
	@ViewInject(R.id.tv_agenda_detail_basic_rpo_namec)
	private TextView tv_agenda_detail_basic_rpo_namec;
	@ViewInject(R.id.tv_agenda_detail_basic_rpo_typec)
	private TextView tv_agenda_detail_basic_rpo_typec;
	@ViewInject(R.id.tv_agenda_detail_review_item_info_c)
	private TextView tv_agenda_detail_review_item_info_c;
	@ViewInject(R.id.tv_agenda_detail_basic_customerc)
	private TextView tv_agenda_detail_basic_customerc;
	@ViewInject(R.id.tv_agenda_detail_basic_dpc)
	private TextView tv_agenda_detail_basic_dpc;
	
	@ViewInject(R.id.tv_agenda_detail_rr_datec)
	private TextView tv_agenda_detail_rr_datec;//起投时长
	@ViewInject(R.id.tv_agenda_detail_rr_vdc)
	private TextView tv_agenda_detail_rr_vdc;//有效期
	@ViewInject(R.id.tv_agenda_detail_rr_crctc)
	private TextView tv_agenda_detail_rr_crctc;//币种
	@ViewInject(R.id.tv_agenda_detail_rr_crct_countc)
	private TextView tv_agenda_detail_rr_crct_countc;//总规模
	@ViewInject(R.id.tv_agenda_detail_rr_dpc)
	private TextView tv_agenda_detail_rr_dpc;//首付比例
	@ViewInject(R.id.tv_agenda_detail_rr_lpc)
	private TextView tv_agenda_detail_rr_lpc;//租赁期数
	@ViewInject(R.id.tv_agenda_detail_rr_tpc)
	private TextView tv_agenda_detail_rr_tpc;//各期租赁利率
	@ViewInject(R.id.tv_agenda_detail_rr_pdc)
	private TextView tv_agenda_detail_rr_pdc;//放款手续费
	@ViewInject(R.id.tv_agenda_detail_rr_mgc)
	private TextView tv_agenda_detail_rr_mgc;//风险保证金
	@ViewInject(R.id.tv_agenda_detail_rcs)
	private TextView tv_agenda_detail_rcs;//评审结论
	@ViewInject(R.id.tv_agenda_detail_vt)
	private TextView tv_agenda_detail_vt;//投票情况
	//参考企业
	@ViewInject(R.id.lv_agenda_detail_rlt_ep)
	private NewListView lv_agenda_detail_rlt_ep;
	//附件
	@ViewInject(R.id.lv_agenda_detail_file)
	private NewListView lv_agenda_detail_file;
	//管理要求
	@ViewInject(R.id.lv_agenda_detail_mr)
	private NewListView lv_agenda_detail_mr;
	//决议事项清单
	@ViewInject(R.id.lv_agenda_detail_pc)
	private NewListView lv_agenda_detail_pc;
	private SqlUtil sqlUtil;
	private AgendaAthAdapter athAdapter;
	private AgendaMrAdapter mrAdapter;
	private RlcAdapter rlcAdapter;
	private AgendaPcAdapter pcAdapter;
	@ViewInject(R.id.rl_agenda_detail_voteresult)
	private RelativeLayout rl_agenda_detail_voteresult;
	@ViewInject(R.id.rl_agenda_detail_voteresult_content)
	private RelativeLayout rl_agenda_detail_voteresult_content;
	@ViewInject(R.id.tv_agenda_detail_voteresult_progress)
	private TextView tv_agenda_detail_voteresult_progress;
	@ViewInject(R.id.rl_agenda_detail_voteresult_item)
	private RelativeLayout rl_agenda_detail_voteresult_item;
	@ViewInject(R.id.tv_agenda_detail_voteresult_vote)
	private TextView tv_agenda_detail_voteresult_vote;
	@ViewInject(R.id.tv_agenda_detail_vote_againc)
	private TextView tv_agenda_detail_vote_againc;
	@ViewInject(R.id.tv_agenda_detail_vote_disagreec)
	private TextView tv_agenda_detail_vote_disagreec;
	@ViewInject(R.id.tv_agenda_detail_vote_condition_agreec)
	private TextView tv_agenda_detail_vote_condition_agreec;
	@ViewInject(R.id.tv_agenda_detail_vote_again)
	private TextView tv_agenda_detail_vote_again;
	@ViewInject(R.id.tv_agenda_detail_vote_agreec)
	private TextView tv_agenda_detail_vote_agreec;
	private AgendaDetailBean agendaDetailBean;
	/**
	 * agendaId is set only when processData finds the current user's not-yet-voted entry, and is
	 * used only in a log line; userid comes from the local database in onCreate and is matched
	 * against participant uids.
	 */
	private String agendaId, userid,companyCode;
	
	@ViewInject(R.id.rl_agenda_detail_vote_self)
	private RelativeLayout rl_agenda_detail_vote_self;
	@ViewInject(R.id.tv_agenda_detail_vote_self_user)
	private TextView tv_agenda_detail_vote_self_user;
	@ViewInject(R.id.tv_agenda_detail_vote_self_opinion)
	private TextView tv_agenda_detail_vote_self_opinion;
	@ViewInject(R.id.tv_agenda_detail_vote_self_result)
	private TextView tv_agenda_detail_vote_self_result;
	
	/**
	 * voteListPop shows every participant's result; votePop is the ballot form. Both are built
	 * once in onCreate and toggled by their show methods.
	 */
	private PopupWindow voteListPop,votePop;
	private ListView lv_pop_vote_list;
	private ImageView iv_pop_vote_list_close,iv_pop_av_agree,iv_pop_av_condition_agree,iv_pop_av_disagree,iv_pop_av_again;
	private TextView tv_pop_vote_list_close,tv_pop_av_again;
	private VoteListPopAdapter voteListPopAdapter;
	private String loginname;
	private VoteUserBean voteUser;
	private String voteReson;
	/**
	 * Result code chosen in the vote popup: "1" disagree, "2" agree, "3" re-discuss, "5"
	 * conditional agree. It stays null until an option is tapped, so the OK button can tell
	 * "nothing picked" apart, and it keeps its value between popup openings.
	 */
	private String voteResult;
	private RelativeLayout rl_pop_av_agree,rl_pop_av_condition_agree,rl_pop_av_disagree,rl_pop_av_again;
	private EditText et_pop_av;
	private Button btn_pop_av_cancel,btn_pop_av_ok;
	
	/**
	 * Agenda id from the intent; getData sends it as "id" and Avote sends it as "agendaId".
	 */
	private String id;
	
	/**
	 * meetingId and configId go to getData; projectId is used only when opening the file list.
	 */
	private String meetingId,configId,projectId;
	
	/**
	 * Shown at the start of getData and dismissed by processData or the request failure callback.
	 */
	private WaitDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_agenda_detail);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);
		dialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		
		companyCode = SharedPreferencesUtil.getStringData(AgendaDetailActivity.this, "companyCode", "");
		loginname = SharedPreferencesUtil.getStringData(AgendaDetailActivity.this, "loginname", "");
		if ("hy".equals(companyCode)) {
			tv_agenda_detail_vote_again.setText("续议");
		}
		nav_title.setText("议程详情");
		
		// getStringExtra returns null for a missing key, so any of these ids can be null and is
		// then sent to the server as such.
		try {
			id = getIntent().getStringExtra("id");
			meetingId = getIntent().getStringExtra("meetingId");
			configId = getIntent().getStringExtra("configId");
			projectId = getIntent().getStringExtra("projectId");
		} catch (Exception e) { }
		
		sqlUtil = new SqlUtil(getApplicationContext());
		userid = sqlUtil.selectUserId();
		getData();
		initVotePop();
		initVoteListPop();
		
	}
	
	@Override
	public void initView() {
		
	}
	
	@Override
	public void initData() {
		
	}
	
	/**
	 * Toggles the voter list. On each opening it builds a new adapter over the current
	 * voteUserList, so it reflects the latest processData run, and it dims the window to 0.8 alpha
	 * until the dismiss listener restores it.
	 */
	private void showVoteListPop(){
		if (voteListPop.isShowing()) {
			voteListPop.dismiss();
		}else{
			LogUtils.e("============");
			    voteListPopAdapter = new VoteListPopAdapter(getApplicationContext(),voteUserList);
				lv_pop_vote_list.setAdapter(voteListPopAdapter);
				voteListPop.showAtLocation(rl_agenda_detail_voteresult_item, Gravity.CENTER, 0, 0);
				setBackGroundAlpha(0.8f);
		}
	}
	
	/**
	 * Builds the voter-list popup once; both the close icon and the close text dismiss it, and
	 * dismissal also resets the window alpha.
	 */
	private void initVoteListPop(){
		View v = View.inflate(getApplicationContext(), R.layout.pop_vote_list, null);
		lv_pop_vote_list = (ListView)v.findViewById(R.id.lv_pop_vote_list);
		iv_pop_vote_list_close = (ImageView)v.findViewById(R.id.iv_pop_vote_list_close);
		tv_pop_vote_list_close = (TextView)v.findViewById(R.id.tv_pop_vote_list_close);
		iv_pop_vote_list_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				voteListPop.dismiss();
			}
		});
		tv_pop_vote_list_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				voteListPop.dismiss();
			}
		});
		// Fixed 750 by 960 pixel size. The transparent ColorDrawable background is what lets the
		// outside touch dismiss the popup on older Android versions.
		voteListPop = new PopupWindow(v, 750, 960);
		voteListPop.setFocusable(true);
		voteListPop.setOutsideTouchable(true);
		voteListPop.setBackgroundDrawable(new ColorDrawable(0));
		voteListPop.setAnimationStyle(android.R.style.Animation_Dialog);
		voteListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setBackGroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Toggles the ballot popup centred over the vote button and dims the window while it is open.
	 */
	private void showVotePop(){
		if (votePop.isShowing()) {
			votePop.dismiss();
		}else{
			votePop.showAtLocation(tv_agenda_detail_voteresult_vote, Gravity.CENTER, 0, 0);
			setBackGroundAlpha(0.8f);
		}
	}
	
	/**
	 * Builds the ballot popup. Each choice marks its own icon as checked, clears the other three,
	 * and sets voteResult. The agree and conditional-agree choices prefill the reason field, while
	 * disagree and re-discuss clear it and ask for input.
	 */
	private void initVotePop(){
		View v = View.inflate(getApplicationContext(), R.layout.pop_agenda_vote, null);
		rl_pop_av_agree = (RelativeLayout)v.findViewById(R.id.rl_pop_av_agree);
		rl_pop_av_condition_agree = (RelativeLayout)v.findViewById(R.id.rl_pop_av_condition_agree);
		rl_pop_av_disagree = (RelativeLayout)v.findViewById(R.id.rl_pop_av_disagree);
		rl_pop_av_again = (RelativeLayout)v.findViewById(R.id.rl_pop_av_again);
		
		iv_pop_av_agree = (ImageView)v.findViewById(R.id.iv_pop_av_agree);
		iv_pop_av_condition_agree = (ImageView)v.findViewById(R.id.iv_pop_av_condition_agree);
		tv_pop_av_again = (TextView)v.findViewById(R.id.tv_pop_av_again);
		iv_pop_av_disagree = (ImageView)v.findViewById(R.id.iv_pop_av_disagree);
		iv_pop_av_again = (ImageView)v.findViewById(R.id.iv_pop_av_again);
		et_pop_av = (EditText)v.findViewById(R.id.et_pop_av);
		btn_pop_av_cancel = (Button) v.findViewById(R.id.btn_pop_av_cancel);
		btn_pop_av_ok = (Button) v.findViewById(R.id.btn_pop_av_ok);
		/*hy 时 tv_pop_av_again 改为 续议*/
		if ("hy".equals(companyCode)) {
			tv_pop_av_again.setText("续议");
		}
		
		// The conditional-agree choice reacts to taps on its icon, while the other three react to
		// taps on their whole row.
		iv_pop_av_condition_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_pop_av_condition_agree.setBackgroundResource(R.mipmap.item_review_checked);
				iv_pop_av_agree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_disagree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_again.setBackgroundResource(R.mipmap.item_review_unchecked);
				// The prefilled text means the reason check in the OK handler passes without
				// typing, for example picking agree leaves reason "同意".
				et_pop_av.setText("有条件同意");
				voteResult = "5";
			}
		});
		
		rl_pop_av_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_pop_av_agree.setBackgroundResource(R.mipmap.item_review_checked);
				iv_pop_av_disagree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_again.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_condition_agree.setBackgroundResource(R.mipmap.item_review_unchecked);
				et_pop_av.setText("同意");
				voteResult = "2";
			}
		});
		rl_pop_av_disagree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_pop_av_agree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_disagree.setBackgroundResource(R.mipmap.item_review_checked);
				iv_pop_av_again.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_condition_agree.setBackgroundResource(R.mipmap.item_review_unchecked);
				et_pop_av.setText("");
				et_pop_av.setHint("请输入意见");
				voteResult = "1";
			}
		});
		rl_pop_av_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_pop_av_agree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_disagree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_condition_agree.setBackgroundResource(R.mipmap.item_review_unchecked);
				iv_pop_av_again.setBackgroundResource(R.mipmap.item_review_checked);
				et_pop_av.setText("");
				et_pop_av.setHint("请输入意见");
				voteResult = "3";
			}
		});
		btn_pop_av_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				votePop.dismiss();
			}
		});
		// Checks run in a fixed order: no choice gives the "please vote" toast, then an empty
		// trimmed reason gives the "enter a reason" toast, and only when both are present is Avote
		// sent.
		btn_pop_av_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voteReson = et_pop_av.getText().toString().trim();
				LogUtils.e("voteresult:"+voteResult);
				if (TextUtils.isEmpty(voteResult)) {
					Toast.makeText(getApplicationContext(), "请投票", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(voteReson)) {
						Toast.makeText(getApplicationContext(), "请输入原因", Toast.LENGTH_SHORT).show();
					} else {
						Avote();
					}
				}
				
			}
		});
		
		// The fourth argument makes the popup focusable so the reason EditText can take keyboard
		// input; the width is 750 pixels and the height wraps the content.
		votePop = new PopupWindow(v, 750, WindowManager.LayoutParams.WRAP_CONTENT, true);
		votePop.setOutsideTouchable(true);
		votePop.setBackgroundDrawable(new ColorDrawable(0));
		votePop.setAnimationStyle(android.R.style.Animation_Dialog);
		votePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setBackGroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Posts the vote as agendaId (the intent id), userId, voteResult and reason, using the shared
	 * App.cookieStore so the logged-in session goes with the request. On failure the popup closes
	 * and a retry toast is shown, and nothing local changes.
	 */
	private void Avote(){
		String url = App.APPHOST+"/meetting/saveAppResult";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.configCookieStore(App.cookieStore);
		
		params.addBodyParameter("agendaId", id);
		params.addBodyParameter("userId", userid);
		params.addBodyParameter("voteResult", voteResult);
		params.addBodyParameter("reason", voteReson);
		
		LogUtils.e("agendaid:"+agendaId+"--userid:"+userid+"--voteresult:"+voteResult+"--reson:"+voteReson);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("投票请求成功:"+responseInfo.result);
				votePop.dismiss();
				//viewAuthority 非空时显示投票结果列表
				if (!TextUtils.isEmpty(agendaDetailBean.viewAuthority)) {
					rl_agenda_detail_voteresult_item.setVisibility(View.VISIBLE);
					tv_agenda_detail_voteresult_vote.setVisibility(View.GONE);
					switch (voteResult) {
					case "1":
						agendaDetailBean.bty = (Integer.parseInt(agendaDetailBean.bty) + 1)+"";
						break;
					case "2":
						agendaDetailBean.ty = (Integer.parseInt(agendaDetailBean.ty) + 1)+"";
						break;
					case "3":
						agendaDetailBean.zy = (Integer.parseInt(agendaDetailBean.zy) + 1)+"";
						break;
					case "5":
						agendaDetailBean.ytjty = (Integer.parseInt(agendaDetailBean.ytjty) + 1)+"";
						break;
					}
					tv_agenda_detail_vote_againc.setText(String.format("%s票", agendaDetailBean.zy));
					tv_agenda_detail_vote_agreec.setText(String.format("%s票", agendaDetailBean.ty));
					tv_agenda_detail_vote_disagreec.setText(String.format("%s票", agendaDetailBean.bty));
					tv_agenda_detail_vote_condition_agreec.setText(String.format("%s票", agendaDetailBean.ytjty));
					// The local voter entry is updated, then voteUserList is emptied so that
					// getData can refill it without duplicates.
					for (VoteUserBean v : voteUserList) {
						if (v.uid.equals(userid)) {
							v.result = voteResult;
							break;
						}
					}
					voteUserList.clear();
					getData();
				}else {
					rl_agenda_detail_voteresult_item.setVisibility(View.GONE);
					tv_agenda_detail_voteresult_vote.setVisibility(View.GONE);
					switch (voteResult) {
					case "1":
						agendaDetailBean.bty = (Integer.parseInt(agendaDetailBean.bty) + 1)+"";
						break;
					case "2":
						agendaDetailBean.ty = (Integer.parseInt(agendaDetailBean.ty) + 1)+"";
						break;
					case "3":
						agendaDetailBean.zy = (Integer.parseInt(agendaDetailBean.zy) + 1)+"";
						break;
					case "5":
						agendaDetailBean.ytjty = (Integer.parseInt(agendaDetailBean.ytjty) + 1)+"";
						break;
					}
					agendaDetailBean.votResult = voteResult;
					voteUserList.clear();
					getData();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("投票请求失败:"+msg);
				votePop.dismiss();
				Toast.makeText(getApplicationContext(), "投票失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Sets the alpha of the whole activity window, from 0 to 1: the popups pass 0.8 to dim the
	 * screen behind them and 1 on dismiss.
	 */
	private void setBackGroundAlpha(float alpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Starts the asynchronous details request. Success hands the raw body to processData, which
	 * closes the wait dialog. Failure only logs the error and closes the dialog, leaving the views
	 * as they were.
	 */
	private void getData(){
		dialog.show();
		String url = App.APPHOST+"/meetting/agendaManageForm.json";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("configId", configId);
		params.addBodyParameter("meetingId", meetingId);
		params.addBodyParameter("mobileFlag", "m");
		LogUtils.e("url:"+url+"?id="+id+"&configId="+configId+"&meetingId="+meetingId+"&mobileFlag=m");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("议程详情请求成功:"+responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("议程详情请求失败:"+msg);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The dialog is dismissed first so every exit path closes it. If parsing fails and the body
	 * contains the server-exception text, the user is sent to LoginActivity and this screen
	 * finishes; any other parse failure just returns.
	 */
	private void processData(String result){

		dialog.dismiss();
		try {
			agendaDetailBean = GsonUtil.jsonToBean(result, AgendaDetailBean.class);
		} catch (Exception e) {
			if (result.contains("服务器端异常")) {
				LogUtils.e("服务器端异常------------------------");
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
				return;
		}
		
		// These two lists sit outside the try below, so relatCompanyList and attachmentList must
		// be non-null. Each list is cleared, and a new adapter is attached only when there are
		// items.
		rlcList.clear();
		if (agendaDetailBean.relatCompanyList.size()>0) {
			rlcList.addAll(agendaDetailBean.relatCompanyList);
			rlcAdapter = new RlcAdapter(this, rlcList);
			lv_agenda_detail_rlt_ep.setAdapter(rlcAdapter);
		}
		LogUtils.e("rlcList size :"+rlcList.size());
		
		athList.clear();
		if (agendaDetailBean.attachmentList.size()>0) {
			athList.addAll(agendaDetailBean.attachmentList);
			athAdapter = new AgendaAthAdapter(this, athList);
			lv_agenda_detail_file.setAdapter(athAdapter);
		}
		// Everything below shares one catch that logs errors, so one bad field stops all views
		// after it from being filled.
		try {
			tv_agenda_detail_rr_datec.setText(agendaDetailBean.agenda.startDate);//起投时长
			// A unit is appended only to non-empty values, so a missing field shows blank instead
			// of a bare unit; for example periodDate "3" shows "3年".
			tv_agenda_detail_rr_vdc.setText(TextUtils.isEmpty(agendaDetailBean.agenda.periodDate)?"":agendaDetailBean.agenda.periodDate+"年");//有效期
			// selectStaticName turns the currency code into display text, using lookup type "6".
			tv_agenda_detail_rr_crctc.setText(SqlUtil.getInstance().selectStaticName(agendaDetailBean.agenda.currency, "6"));//币种
			tv_agenda_detail_rr_crct_countc.setText(agendaDetailBean.agenda.amount);//总规模
			tv_agenda_detail_rr_dpc.setText(TextUtils.isEmpty(agendaDetailBean.agenda.minimumPay)?"":agendaDetailBean.agenda.minimumPay+"%");//首付比例
			tv_agenda_detail_rr_lpc.setText(TextUtils.isEmpty(agendaDetailBean.agenda.maxLeaseTerm)?"":agendaDetailBean.agenda.maxLeaseTerm+"期");//租赁期数
			tv_agenda_detail_rr_tpc.setText(TextUtils.isEmpty(agendaDetailBean.agenda.minimumReturn)?"":agendaDetailBean.agenda.minimumReturn+"%");//各期租赁利率
			tv_agenda_detail_rr_pdc.setText(TextUtils.isEmpty(agendaDetailBean.agenda.maxCommission)?"":agendaDetailBean.agenda.maxCommission+"%");//放款手续费
			tv_agenda_detail_rr_mgc.setText(TextUtils.isEmpty(agendaDetailBean.agenda.minimumMargin)?"":agendaDetailBean.agenda.minimumMargin+"%");//风险保证金
			tv_agenda_detail_rcs.setText(agendaDetailBean.agenda.reviewConclusion);//评审结论
			tv_agenda_detail_vt.setText(agendaDetailBean.agenda.votingSituation);//投票情况
			// A tapped precondition is passed whole as the Serializable extra "data" to
			// AgendaPcDetailActivity, so Ptl must be Serializable.
			ptlList.clear();
			if (agendaDetailBean.preconditionList.size()>0) {
				ptlList.addAll(agendaDetailBean.preconditionList);
				pcAdapter = new AgendaPcAdapter(this, ptlList);
				lv_agenda_detail_pc.setAdapter(pcAdapter);
				lv_agenda_detail_pc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(AgendaDetailActivity.this, AgendaPcDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", ptlList.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			mrlList.clear();
			if (agendaDetailBean.manageRequirementList.size()>0) {
				mrlList.addAll(agendaDetailBean.manageRequirementList);
				mrAdapter = new AgendaMrAdapter(this, mrlList);
				lv_agenda_detail_mr.setAdapter(mrAdapter);
			}
			
			// Reused one-element list: each tap copies the tapped attachment's fields into a
			// FileInfo, which is an inner class and so needs a FileListBean instance to create,
			// and sends the list as the "file" extra to DownloadFileActivity.
			final List<FileListBean.FileInfo> flist = new ArrayList<>();
			lv_agenda_detail_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					FileListBean.FileInfo fileInfo = new FileListBean().new FileInfo();
					fileInfo.file_id = athList.get(position).id;
					fileInfo.file_ext = athList.get(position).ext;
					fileInfo.file_name = athList.get(position).originalFileName;
					fileInfo.file_time = athList.get(position).createDate;
					fileInfo.file_owner = athList.get(position).ownerName;
					flist.clear();
					flist.add(fileInfo);
					
					Intent intent = new Intent(AgendaDetailActivity.this, DownloadFileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("file", (Serializable)flist);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
				
			// Each comma-separated entry must have at least four colon-separated fields,
			// name:result:uid:aid, for example "A:2:u7:a9". partList must be index-aligned with
			// the entries and at least as long. Otherwise the split or get call throws into the
			// shared catch.
			if (!TextUtils.isEmpty(agendaDetailBean.agenda.participants)) {
				String[] voteUserArr = agendaDetailBean.agenda.participants.split(",");
				for (int i = 0; i < voteUserArr.length; i++) {
					String[] split = voteUserArr[i].split(":");
					voteUser = new VoteUserBean();
					voteUser.name = split[0];
					voteUser.result = split[1];
					if (agendaDetailBean.partList.get(i) != null) {
						voteUser.opinion = agendaDetailBean.partList.get(i).reason;
					}
					voteUser.uid = split[2];
					voteUser.aid = split[3];
					voteUserList.add(voteUser);
				}
			}
			
			// Agendas without a projectId show their own agenda name; project agendas show the
			// project name.
			String namec = "";
			if (TextUtils.isEmpty(agendaDetailBean.agenda.projectId)) {
				namec = agendaDetailBean.agenda.projectAgendaName;
			}else {
				namec = agendaDetailBean.agenda.projectName;
			}
			
			tv_agenda_detail_basic_namec.setText(namec);
			// Lookup type "5" maps the project classification code to its label. Report
			// declaration codes "01" to "04" map to fixed labels, and any other code leaves the
			// field blank.
			String typec = sqlUtil.selectStaticName(agendaDetailBean.agenda.projectClassify, "5");
			String rpo_typec = "";
			if (!TextUtils.isEmpty(agendaDetailBean.agenda.reportDeclaration)) {
				switch (agendaDetailBean.agenda.reportDeclaration) {
				case "01":
					rpo_typec = "初次申请";
					break;
				case "02":
					rpo_typec = "再次申请";
					break;
				case "03":
					rpo_typec = "申请补议";
					break;
				case "04":
					rpo_typec = "申请复议";
					break;
				}
			}
			tv_agenda_detail_basic_typec.setText(typec);
			
			tv_agenda_detail_basic_apf_nanec.setText(agendaDetailBean.agenda.appOrganizationName);
			tv_agenda_detail_basic_apf_timec.setText(agendaDetailBean.agenda.applicationTime);
			tv_agenda_detail_basic_rpo_namec.setText(agendaDetailBean.agenda.reportOrganizationName);
			tv_agenda_detail_basic_rpo_typec.setText(rpo_typec);
			tv_agenda_detail_review_item_info_c.setText(agendaDetailBean.agenda.consideration);
			
			tv_agenda_detail_basic_customerc.setText(agendaDetailBean.agenda.projectCustomerName);
			tv_agenda_detail_basic_dpc.setText(agendaDetailBean.agenda.projectOrganizationName);
			
			// With no participants, the vote button becomes a "no voting members" label. With
			// participants and status "01", it reads "voting not started". Otherwise both views
			// keep their current visibility.
			if (TextUtils.isEmpty(agendaDetailBean.agenda.participants)) {
				rl_agenda_detail_voteresult_item.setVisibility(View.GONE);
				tv_agenda_detail_voteresult_vote.setVisibility(View.VISIBLE);
				tv_agenda_detail_voteresult_vote.setText("暂无投票委员");
			}else {
				if (!TextUtils.isEmpty(agendaDetailBean.agenda.status)&&agendaDetailBean.agenda.status.equals("01")) {
					rl_agenda_detail_voteresult_item.setVisibility(View.GONE);
					tv_agenda_detail_voteresult_vote.setVisibility(View.VISIBLE);
					tv_agenda_detail_voteresult_vote.setText("投票尚未开始");
				}
			}

			// A result of the literal text "null" in the participant entry means this user has not
			// voted, for example "A:null:u7:a9" with userid "u7". The vote button is shown and a9
			// becomes agendaId.
			for (VoteUserBean v : voteUserList) {
				if (v.uid.equals(userid) && v.result.equals("null")) {
					rl_agenda_detail_voteresult_item.setVisibility(View.GONE);
					tv_agenda_detail_voteresult_vote.setVisibility(View.VISIBLE);
					agendaId = v.aid;
					break;
				}
			}
			
			/**viewAuthority 为空时只显示本人的投票结果**/
			if ("gongyin".equals(companyCode) || "zhongjin".equals(companyCode)) {
				// Only for these two company codes: with no viewAuthority, the own-result panel
				// shows votResult mapped to a label ("4" is abstain). The opinion is taken from
				// partList at the index whose participant name equals loginname, so matching here
				// is by name, not uid.
				if (TextUtils.isEmpty(agendaDetailBean.viewAuthority)) {
					rl_agenda_detail_voteresult_item.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(agendaDetailBean.votResult)){
						rl_agenda_detail_vote_self.setVisibility(View.VISIBLE);
						String svr="";
						switch (agendaDetailBean.votResult) {
						case "1":
							svr = "不同意";
							break;
						case "2":
							svr = "同意";
							break;
						case "3":
							svr = "再议";
							break;
						case "4":
							svr = "放弃";
							break;
						case "5":
							svr = "有条件同意";
							break;
						}
						tv_agenda_detail_vote_self_user.setText(String.format("%s: %s","投票人",loginname));
						tv_agenda_detail_vote_self_opinion.setText(String.format("%s: %s","投票结果",svr));
						if (!TextUtils.isEmpty(agendaDetailBean.agenda.participants)) {
							String[] voteUserArr = agendaDetailBean.agenda.participants.split(",");
							for (int i = 0; i < voteUserArr.length; i++) {
								String split = voteUserArr[i].split(":")[0];
								if (loginname.equals(split)) {
									String opinion = agendaDetailBean.partList.get(i).reason;
									tv_agenda_detail_vote_self_result.setText(String.format("%s: %s","投票意见",opinion));
									break;
								}
							}
						}
					}
				}else {
					// With viewAuthority, the full result content is revealed. Other company codes
					// skip both branches and keep the layout's visibility.
					rl_agenda_detail_voteresult_content.setVisibility(View.VISIBLE);
				}
			}
			
			// The four counts are shown as received with "票" appended, for example zy "2" shows
			// "2票".
			String szy = agendaDetailBean.zy+"票";
			String sty = agendaDetailBean.ty+"票";
			String sbty = agendaDetailBean.bty+"票";
			String sytjsty = agendaDetailBean.ytjty+"票";
			tv_agenda_detail_vote_againc.setText(szy);
			tv_agenda_detail_vote_agreec.setText(sty);
			tv_agenda_detail_vote_condition_agreec.setText(sytjsty);
			tv_agenda_detail_vote_disagreec.setText(sbty);
			// Status "01" and "03" get fixed not-started and ended labels. An empty or any other
			// status falls back to looking up agendaDetailBean.state with type "3".
			if (TextUtils.isEmpty(agendaDetailBean.agenda.status)) {
				tv_agenda_detail_voteresult_progress.setText(sqlUtil.selectStaticName(agendaDetailBean.state, "3"));
			}else {
				if (agendaDetailBean.agenda.status.equals("01")) {
					//未开始
					tv_agenda_detail_voteresult_progress.setText("未开始");
				}else if (agendaDetailBean.agenda.status.equals("03")) {
					//已结束
					tv_agenda_detail_voteresult_progress.setText("已结束");
				}else {
					tv_agenda_detail_voteresult_progress.setText(sqlUtil.selectStaticName(agendaDetailBean.state, "3"));
				}
			}
			
		} catch (Exception e) {
			LogUtils.e("议程详情解析失败:"+e.getMessage());
		}
		
		
	}
	
	/**
	 * Bound by xUtils to these four view ids when ViewUtils.inject runs. The vote button needs
	 * agendaDetailBean, so it only works after the first successful processData.
	 */
	@OnClick({R.id.nav_back,R.id.rl_agenda_detail_voteresult_item,R.id.tv_agenda_detail_voteresult_vote,R.id.nav_iv_filelist})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.rl_agenda_detail_voteresult_item:
			showVoteListPop();
			break;
		case R.id.tv_agenda_detail_voteresult_vote:
			// Voting opens only when there are participants and the status is set and not "01".
			// Membership is a substring check of userid on the raw participants string.
			if (!TextUtils.isEmpty(agendaDetailBean.agenda.participants)) {
				//投票已开始且本人在投票委员中才可投票
				if (!TextUtils.isEmpty(agendaDetailBean.agenda.status)&&!agendaDetailBean.agenda.status.equals("01")) {
					if (agendaDetailBean.agenda.participants.contains(userid)) {
						showVotePop();
					}
				}
			}
			break;
		case R.id.nav_iv_filelist:
			// Opens the project's file list with flag "2".
			Intent intnet = new Intent(getApplicationContext(),FileListActivity.class);
			intnet.putExtra("projectId", projectId);
			intnet.putExtra("flag", "2");
			startActivity(intnet);
			break;
		}
	}
	
	
}
