/*
 * Collects a list of position-and-user entries and submits them to the workflow server as a
 * notify, add-sign or processed-task notify request, with the informFlag extra choosing the title,
 * the picker flags and the submit method. The add button opens a department or person picker for a
 * result. Picked people return through onActivityResult, or through the starting intent when it
 * carries from="detail". Department picks come back in the shared App.userList rather than in the
 * intent. Row removal uses the shared App.selectMode flag and App.list of selected positions.
 * Add-sign first asks for a connection type in a popup, then calls inform().
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.AddSignPostAdapter;
import com.quanotix.china.zhongjin.adapter.InformPostAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.InformUserBean;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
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

/**
 * 知会人员
 */
public class InformPostActivity extends BaseActivity {

    /**
     * These fields are filled by ViewUtils.inject(this) in onCreate, so they stay null until the
     * layout has been set and injection has run.
     */
    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.lv_activity_infrom_post)
    private ListView lv_activity_infrom_post;
    @ViewInject(R.id.btn_activity_inform_post_no)
    private Button btn_activity_inform_post_no;
    @ViewInject(R.id.btn_activity_inform_post_ok)
    private Button btn_activity_inform_post_ok;
    @ViewInject(R.id.ll_activity_inform_post_btns)
    private LinearLayout ll_activity_inform_post_btns;
    @ViewInject(R.id.tv_activity_inform_post_nodata)
    private TextView tv_activity_inform_post_nodata;
    @ViewInject(R.id.nav_iv_right)
    private ImageView nav_iv_right;
    /**
     * This view toggles App.selectMode through onClick, which swaps the confirm buttons for the
     * remove button.
     */
    @ViewInject(R.id.nav_select_all)
    private ImageView mav_select_all;
    @ViewInject(R.id.btn_activity_inform_post_remove)
    private Button btn_activity_inform_post_remove;

    /**
     * onResult1 rebuilds this on each call, so it only ever holds the most recently picked person.
     */
    private InformUserBean informUserBean;
    /**
     * removeItem fills this with the selected beans before removing any of them, so removal by
     * object is not disturbed by indices shifting.
     */
    private List<InformUserBean> tempUserList = new ArrayList<>();//临时存放需要删除的数据
    /**
     * Both adapters are constructed on this same list instance, so adding or removing entries here
     * and then calling notifyDataSetChanged is enough to refresh the rows.
     */
    private List<InformUserBean> informUserList = new ArrayList<>();//人员列表
    private Intent intent;
    private InformPostAdapter adapter;
    private AddSignPostAdapter addSignPostAdapter;
    /**
     * This carries the task identifiers, processKey, taskName and selectType. addData treats
     * selectType "0" as department selection and "1" as person selection.
     */
    private JSObjBean jsObj;
    /**
     * Per the inline comments, this is 1 for notify, 2 for add-sign, 3 for transfer-authorization
     * and 4 to 7 for processed-task notify variants. It drives the title, the picker flag and the
     * submit path.
     */
    private String informFlag;
    private String informType;
    private String from;//上个页面是来自哪个页面，从详情页返回，还携带有结果码过来
    private String result;//上个页面返回是结果码
    private String instId;//流程实例id(已办，知会，即现在办、参与、没参与的实例id)
    private String id;//待办id

    /**
     * These popup widgets are created once by initConnTypePop during onCreate.
     */
    private Button btn_pop_conn_type_cancel, btn_pop_conn_type_ok;
    private ImageView iv_pop_conn_type_1, iv_pop_conn_type_2;
    private LinearLayout ll_pop_conn_type_1, ll_pop_conn_type_2;
    private PopupWindow popupConnWindow;
    /**
     * This stays null until a popup row is tapped. The confirm button resets it before each popup
     * display, so every add-sign submit needs a fresh choice.
     */
    private String connType;
    /**
     * Only inform() sets this to true, and both of its callbacks set it back to false. The two
     * processed-task submit methods do not use it.
     */
    private boolean hasSubmit;// 是否已经提交

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inform_post);
        // Injection has to run after setContentView, because the annotated ids are looked up in
        // the inflated layout.
        ViewUtils.inject(this);
        App.getInstance().addActivity(InformPostActivity.this);
        waitDialog = new WaitDialog(InformPostActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        mav_select_all.setVisibility(View.VISIBLE);
        nav_iv_right.setVisibility(View.VISIBLE);
        nav_iv_right.setBackgroundResource(R.drawable.bg_add_more);
        // A missing extra gives null. Title selection, submission and picker launching all compare
        // informFlag and jsObj fields directly.
        try {
            jsObj = (JSObjBean) getIntent().getSerializableExtra("jsObj");
            id = getIntent().getStringExtra("id");
            informFlag = getIntent().getStringExtra("informFlag");
            informType = getIntent().getStringExtra("informType");
            from = getIntent().getStringExtra("from");
            result = getIntent().getStringExtra("result");
            instId = getIntent().getStringExtra("instId");
        } catch (Exception e) {
        }
        if (informFlag.equals("1")) {//知会
            nav_title.setText("知会");
        } else if (informFlag.equals("2")) {//加签
            nav_title.setText("加签");
        } else if (informFlag.equals("3")) {//转授权
            nav_title.setText("转授权");
        } else if (informFlag.equals("4")) {//已办参与，知会
            nav_title.setText("知会");
        } else if (informFlag.equals("5")) {//已办参与，知会
            nav_title.setText("知会");
        }
        // App.selectMode and App.list are static and shared across screens, so they are cleared
        // before this screen's rows can be selected.
        App.selectMode = false;
        App.list.clear();
        lv_activity_infrom_post.setOnItemClickListener(onItemClickListener);
        initConnTypePop();
        // When the screen is started from the detail page, the result code arrives as an extra
        // instead of through onActivityResult. Result "1" reads the person extras from the
        // starting intent, and "2" reads App.userList. The from field is nulled after use.
        if (!TextUtils.isEmpty(from) && from.equals("detail") && !TextUtils.isEmpty(result)) {//从详情页返回时，按结果码添加人员
            from = null;
            if (result.equals("1")) {//个人
                onResult1(getIntent());
            } else if (result.equals("2")) {//部门
                onResult2();
            }
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * 发起知会
     */
    private void inform() {
        // The flag is set before the request is sent, so a second tap on confirm is turned away
        // with a toast while this request is in flight.
        hasSubmit = true;
        waitDialog.show();
        String url = null;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // Notify posts to saveNotify.json. Add-sign posts to saveNodeList.json and also sends the
        // chosen connType and the current task name.
        if (informFlag.equals("1")) {//知会
            url = App.APPHOST + App.processPath + "/saveNotify.json";
        } else if (informFlag.equals("2")) {//加签
            url = App.APPHOST + App.processPath + "/saveNodeList.json";
            params.addBodyParameter("nodeType1", connType);
            params.addBodyParameter("nodeName", jsObj.taskName);
        }
        LogUtils.e("知会/加签url:" + url);
        params.addBodyParameter("executionId", jsObj.executionId);
        params.addBodyParameter("processId", jsObj.processId);
        params.addBodyParameter("taskId", jsObj.taskId);
        params.addBodyParameter("actId", jsObj.actId);
        // The flag parameter is only sent when the informType extra was supplied.
        if (!TextUtils.isEmpty(informType)) {
            params.addBodyParameter("flag", informType);//已办list,现办参与的时候用到，标识
        }
        params.addBodyParameter("processKey", jsObj.processKey);
        // For department selection, the uids are joined with commas and the trailing comma is cut
        // off. For example, uids a and b become "a,b," and then "a,b". The confirm button only
        // calls this method when the list is non-empty, so the substring always has at least one
        // character to drop.
        if (jsObj.selectType.equals("0")) {
            String userIds = "";
            for (int i = 0; i < informUserList.size(); i++) {
                userIds = userIds + informUserList.get(i).uid + ",";
            }
            userIds = userIds.substring(0, userIds.length() - 1);
            params.addBodyParameter("userId", userIds);
        } else if (jsObj.selectType.equals("1")) {
            for (int i = 0; i < informUserList.size(); i++) {
                if (informFlag.equals("2")) {//加签
                    // An entry without its own nodeName falls back to the task name from jsObj.
                    params.addBodyParameter("nodeList[" + i + "].nodeName", TextUtils.isEmpty(informUserList.get(i).nodeName) ? jsObj.taskName : informUserList.get(i).nodeName);
                }
                params.addBodyParameter("nodeList[" + i + "].positionId", informUserList.get(i).pid);
                params.addBodyParameter("nodeList[" + i + "].userId", informUserList.get(i).uid);
                // The per-entry order number is only sent for add-sign when the first popup row
                // (connType "2") was chosen.
                if (informFlag.equals("2") && connType.equals("2")) {//加签且串并联类型为"2"时带上顺序
                    params.addBodyParameter("nodeList[" + i + "].num", informUserList.get(i).signOrder);
                }
            }
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hasSubmit = false;
                LogUtils.d("批量知会请求成功:" + responseInfo.result);
                waitDialog.dismiss();
                // Any response text containing "exception" is treated as an error and closes the
                // screen without being parsed.
                if (responseInfo.result.contains("exception")) {
                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    CodeBean code = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
                    // A msg of "0" means success. Any other msg is shown to the user as-is. Both
                    // branches then close the screen.
                    if (code.msg.equals("0")) {
                        Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                        if (informFlag.equals("2")) {//发送加签广播告知待办刷新数据
                            // Only add-sign sends the "sign_success" local broadcast.
                            LocalBroadcastUtil.send(new Intent("sign_success"));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), code.msg, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("批量知会请求失败:" + msg);
                // On failure the screen stays open and the flag is cleared, so the user can tap
                // confirm again.
                hasSubmit = false;
                waitDialog.dismiss();
            }
        });
    }

    /**
     * 已办-知会
     */
    private void submitProcessedInform() {
        // This is the same endpoint as the department variant below. The person variant sends
        // indexed nodeList pairs, while the department variant sends a single userId string plus
        // nodeType1.
        String url = App.APPHOST + "/baseFlow/saveNotifyBatch";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        if (informFlag.equals("4")) {//已办-参与-知会
            params.addBodyParameter("flag", "participate");
            params.addBodyParameter("instId", id);
        } else if (informFlag.equals("7")) {// 已办-知会
            params.addBodyParameter("flag", "do");
            params.addBodyParameter("instId", instId);
        }
        for (int i = 0; i < informUserList.size(); i++) {
            params.addBodyParameter("nodeList[" + i + "].positionId", informUserList.get(i).pid);
            params.addBodyParameter("nodeList[" + i + "].userId", informUserList.get(i).uid);
        }
        // No wait dialog or submit guard is used here. Any successful HTTP response toasts success
        // and closes the screen, and a failure is only logged.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("已处理-知会提交成功:" + responseInfo.result);
                Toast.makeText(InformPostActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("error:" + msg);
            }
        });
    }

    /**
     * 已办-知会 -部门
     */
    private void submitProcessedDepartmentInform() {
        String url = App.APPHOST + "/baseFlow/saveNotifyBatch";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // nodeType1 "2" is sent with every department-style processed notify.
        params.addBodyParameter("nodeType1", "2");
        if (informFlag.equals("5")) {//已办-参与-知会
            params.addBodyParameter("flag", "participate");
            params.addBodyParameter("instId", id);
        } else if (informFlag.equals("6")) {// 已办-知会
            params.addBodyParameter("flag", "do");
            params.addBodyParameter("instId", instId);
        }
        String userId = "";
        // The uids are comma-joined here and the trailing comma is kept. For example, a and b
        // become "a,b,".
        for (InformUserBean inf : informUserList) {
            userId = userId + inf.uid + ",";
        }
        LogUtils.e("userId:" + userId);
        params.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("已处理-知会提交成功:" + responseInfo.result);
                Toast.makeText(InformPostActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("error:" + msg);
            }
        });
    }

    /**
     * 初始化串并联的选择菜单
     */
    private void initConnTypePop() {
        // The popup is inflated once. The two rows act as a radio pair, and each tap swaps the
        // checked icon and sets connType.
        View v = View.inflate(getApplicationContext(), R.layout.pop_conn_type, null);
        ll_pop_conn_type_1 = (LinearLayout) v.findViewById(R.id.ll_pop_conn_type_1);
        iv_pop_conn_type_1 = (ImageView) v.findViewById(R.id.iv_pop_conn_type_1);
        ll_pop_conn_type_2 = (LinearLayout) v.findViewById(R.id.ll_pop_conn_type_2);
        iv_pop_conn_type_2 = (ImageView) v.findViewById(R.id.iv_pop_conn_type_2);
        btn_pop_conn_type_cancel = (Button) v.findViewById(R.id.btn_pop_conn_type_cancel);
        btn_pop_conn_type_ok = (Button) v.findViewById(R.id.btn_pop_conn_type_ok);
        // Choosing the first row sets connType to "2", which makes inform() send a num order for
        // every entry.
        ll_pop_conn_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_pop_conn_type_1.setBackgroundResource(R.mipmap.item_review_checked);
                iv_pop_conn_type_2.setBackgroundResource(R.mipmap.item_review_unchecked);
                connType = "2";
            }
        });
        ll_pop_conn_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_pop_conn_type_1.setBackgroundResource(R.mipmap.item_review_unchecked);
                iv_pop_conn_type_2.setBackgroundResource(R.mipmap.item_review_checked);
                connType = "1";
            }
        });
        btn_pop_conn_type_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupConnWindow.dismiss();
            }
        });
        // Confirm refuses to proceed while connType is empty. Otherwise it closes the popup before
        // sending the add-sign request.
        btn_pop_conn_type_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(connType)) {
                    Toast.makeText(getApplicationContext(), "请选择串并联", Toast.LENGTH_SHORT).show();
                } else {
                    popupConnWindow.dismiss();
                    inform();
                }
            }
        });
        // Passing true for focusable lets the popup take touches. The transparent background
        // drawable is what lets taps outside the popup dismiss it.
        popupConnWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupConnWindow.setOutsideTouchable(true);
        popupConnWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every dismissal path, whether cancel, confirm, outside touch or a toggle, goes through
        // this listener and restores full window opacity.
        popupConnWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGroiundAlpha(1f);
            }
        });
    }

    /**
     * 显示串并联选择框
     */
    private void showConnTypePop() {
        // Calling this while the popup is open closes it. Opening it clears both check icons to
        // match the connType that the caller has just nulled.
        if (popupConnWindow.isShowing()) {
            popupConnWindow.dismiss();
        } else {
            iv_pop_conn_type_1.setBackgroundResource(R.mipmap.item_review_unchecked);
            iv_pop_conn_type_2.setBackgroundResource(R.mipmap.item_review_unchecked);
            // The button bar only supplies a window token here; the popup itself is centred on the
            // screen.
            popupConnWindow.showAtLocation(ll_activity_inform_post_btns, Gravity.CENTER, 0, 0);
            setBackGroiundAlpha(0.8f);
        }
    }

    /**
     * 改变activity背景透明度
     */
    private void setBackGroiundAlpha(float bgAlpha) {
        // This sets the alpha of the whole activity window. Showing the popup passes 0.8 to dim
        // the screen behind it, and dismissal passes 1 to restore it.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = bgAlpha;
        getWindow().setAttributes(attributes);
    }

    /**
     * 添加部门或个人
     */
    private void addData() {
        // Department selection opens the department picker with request code 2, and person
        // selection opens the person picker with request code 1. onActivityResult switches on the
        // result code, though, so the pickers must return 1 or 2 as their result code.
        if (jsObj.selectType.equals("0")) {//部门
            intent = new Intent(getApplicationContext(), InformDepartmentActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("informFlag", informFlag);//为了在已处理知会页面获取实例id
            Bundle bundle = new Bundle();
            bundle.putSerializable("jsObj", jsObj);
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        } else if (jsObj.selectType.equals("1")) {//个人
            intent = new Intent(getApplicationContext(), DelegationActivity.class);
            // informFlag is mapped to the picker's flag extra: 1 becomes "2", 2 becomes "3", and
            // 3, 4 and 7 all become "4". Flags 5 and 6 send no flag.
            if (informFlag.equals("1")) {//知会
                intent.putExtra("flag", "2");
            } else if (informFlag.equals("2")) {//加签
                intent.putExtra("flag", "3");
            } else if (informFlag.equals("3")) {//转授权
                intent.putExtra("flag", "4");
            } else if (informFlag.equals("4")) {//已办参与知会
                intent.putExtra("flag", "4");
            } else if (informFlag.equals("7")) {//已办知会
                intent.putExtra("flag", "4");
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("jsObj", jsObj);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * xUtils binds this private method to the listed view ids during ViewUtils.inject.
     */
    @OnClick({R.id.nav_back, R.id.btn_activity_inform_post_ok, R.id.btn_activity_inform_post_no, R.id.nav_iv_right, R.id.nav_select_all, R.id.btn_activity_inform_post_remove})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back:
            case R.id.btn_activity_inform_post_no:
                finish();
                break;
            case R.id.nav_select_all:
                // The mode flips on every tap, but the bottom buttons only swap once an adapter
                // exists, which happens after the first entry is added.
                App.selectMode = !App.selectMode;
                if (adapter != null) {
                    if (App.selectMode) {//显示删除按钮
                        ll_activity_inform_post_btns.setVisibility(View.GONE);
                        btn_activity_inform_post_remove.setVisibility(View.VISIBLE);
                    } else {
                        ll_activity_inform_post_btns.setVisibility(View.VISIBLE);
                        btn_activity_inform_post_remove.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.nav_iv_right:
                addData();
                break;
            case R.id.btn_activity_inform_post_remove: //点击删除
                // App.list holds the selected row positions as strings, and it is filled by
                // onItemClickListener.
                if (App.list.size() == 0) {
                    Toast.makeText(getApplicationContext(), "请选择要移除的项", Toast.LENGTH_SHORT).show();
                } else {
                    removeItem();
                }
                break;
            case R.id.btn_activity_inform_post_ok:// 确认
                if (hasSubmit) {
                    Toast.makeText(getApplicationContext(), "正在提交,请稍后", Toast.LENGTH_SHORT).show();
                   break;
                }
                // Every submit path requires at least one entry. inform() depends on this when it
                // trims the trailing comma.
                if (informUserList.size() > 0) {
                    if (informFlag.equals("1")) {//知会
                        inform();
                    } else if (informFlag.equals("2")) {//加签
                        // connType is cleared so that the popup's confirm button demands a fresh
                        // choice on every add-sign attempt.
                        connType = null;
                        showConnTypePop();
                    } else if (informFlag.equals("3")) {//转授权
                    } else if (informFlag.equals("4") || informFlag.equals("7")) {//已办参与知会
                        submitProcessedInform();
                    } else if (informFlag.equals("5") || informFlag.equals("6")) {//已办参与知会(部门）
                        submitProcessedDepartmentInform();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请添加处理人信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 移除数据
     */
    private void removeItem() {
        // The selected beans are collected first and then removed by object, so earlier removals
        // cannot shift the indices of later ones. For example, selecting positions 0 and 2 of
        // [A,B,C] collects A and C and leaves [B].
        for (String s : App.list) {
            tempUserList.add(informUserList.get(Integer.parseInt(s)));
        }
        for (int i = 0; i < tempUserList.size(); i++) {
            informUserList.remove(tempUserList.get(i));
        }
        // Clearing the selection and leaving select mode returns the screen to its confirm and
        // cancel state.
        App.list.clear();
        App.selectMode = false;
        setAdapter();
        btn_activity_inform_post_remove.setVisibility(View.GONE);
        ll_activity_inform_post_btns.setVisibility(View.VISIBLE);
        // The remove button goes back to the colour it has when nothing is selected.
        btn_activity_inform_post_remove.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
        for (InformUserBean ii : informUserList) {
            LogUtils.e("xxxxx:" + ii.pName);
        }
    }

    /**
     * item点击
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps only matter in select mode, where each tap toggles the tapped position's string
            // in App.list.
            if (App.selectMode) {
                LogUtils.e("click----------------------------");
                if (App.list.contains("" + position)) {
                    App.list.remove("" + position);
                } else {
                    App.list.add("" + position);
                }
                adapter.notifyDataSetChanged();
                // The remove button takes the highlight colour while at least one row is selected,
                // and the idle colour otherwise.
                if (App.list.size() > 0) {
                    btn_activity_inform_post_remove.setBackgroundColor(getResources().getColor(R.color.informRemove));
                } else {
                    btn_activity_inform_post_remove.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
                }
            }
        }
    };

    /**
     * The adapter is created only on the first non-empty list and is only notified after that.
     * When the list empties, the placeholder text is shown and the existing adapter is notified so
     * its rows disappear.
     */
    private void setAdapter() {
        if (informUserList.size() > 0) {
            tv_activity_inform_post_nodata.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new InformPostAdapter(getApplicationContext(), informUserList);
                lv_activity_infrom_post.setAdapter(adapter);
            }
        } else {
            tv_activity_inform_post_nodata.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This follows the same create-once-then-notify pattern as setAdapter, but uses
     * AddSignPostAdapter over the same informUserList.
     */
    private void setAddsignAdapter() {
        if (informUserList.size() > 0) {
            tv_activity_inform_post_nodata.setVisibility(View.GONE);
            if (addSignPostAdapter == null) {
                addSignPostAdapter = new AddSignPostAdapter(getApplicationContext(), informUserList);
                lv_activity_infrom_post.setAdapter(addSignPostAdapter);
            }
        } else {
            tv_activity_inform_post_nodata.setVisibility(View.VISIBLE);
        }
        if (addSignPostAdapter != null) {
            addSignPostAdapter.notifyDataSetChanged();
        }
    }

    private void onResult1(Intent data) {
        // The loop resets the flag to false on every non-match and breaks on the first match, so
        // the flag ends true exactly when a duplicate exists.
        boolean b = false;
        LogUtils.e("data:" + data);
        if (data != null) {
            informUserBean = new InformUserBean();
            // The extras map as follows: pId and pName are the position, and hId and hName are the
            // user.
            informUserBean.pid = data.getStringExtra("pId");
            informUserBean.pName = data.getStringExtra("pName");
            informUserBean.uid = data.getStringExtra("hId");
            informUserBean.uName = data.getStringExtra("hName");
            // For add-sign, the shared App.addSignOrder counter is incremented, and the picker's
            // signOrder and nodeName are stored on the bean. onDestroy resets the counter to 1.
            if (informFlag.equals("2")) {
                App.addSignOrder++;
                informUserBean.signOrder = data.getStringExtra("signOrder");
                informUserBean.nodeName = data.getStringExtra("nodeName");
            }
            LogUtils.e("pid:" + informUserBean.pid + "--pname:" + informUserBean.pName + "--uid:" + informUserBean.uid + "--uname:" + informUserBean.uName + "--signOrder:" + informUserBean.signOrder);
            for (InformUserBean iub : informUserList) {
                // An entry is a duplicate only when both pid and uid match, so the same user under
                // a different position is added again.
                if (iub.pid.equals(informUserBean.pid) && iub.uid.equals(informUserBean.uid)) {
                    LogUtils.e("数据重复");
                    b = true;
                    break;
                } else {
                    b = false;
                }
            }
            if (b) {
                Toast.makeText(getApplicationContext(), "数据重复", Toast.LENGTH_SHORT).show();
            } else {
                informUserList.add(informUserBean);
            }
            // The list is refreshed even when a duplicate was rejected.
            setAdapter();
        }
    }

    /**
     * 选择部门 返回数据－－存在重复数据
     */
    private void onResult2 () {
        boolean b2 = false;
        // The department picker hands its selection over through the static App.userList, not
        // through the result intent.
        if (App.userList.size() > 0) {
            for (InformUserBean inf1 : informUserList) {
                // Any picked user whose uid is already in the list is removed by uid alone, unlike
                // onResult1, which compares pid as well. The i-- keeps the loop from skipping the
                // element that shifts into slot i after a removal.
                for (int i = 0; i < App.userList.size(); i++) {
                    if (App.userList.get(i).uid.equals(inf1.uid)) {
                        b2 = true;
                        App.userList.remove(App.userList.get(i));
                        i--;
                    }
                }
            }
            if (b2) {
                Toast.makeText(getApplicationContext(), "已去除重复数据", Toast.LENGTH_SHORT).show();
            }
            // The bean references are copied into the screen's list. App.userList itself is left
            // as it is.
            informUserList.addAll(App.userList);
            LogUtils.e("informList:" + informUserList.size());
            setAdapter();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:" + requestCode + "--resultCode:" + resultCode);
        // The branch is chosen by result code, with 1 for a person and 2 for a department. The
        // request code is only logged.
        switch (resultCode) {
            case 1://个人
                onResult1(data);
                break;
            case 2://部门
                onResult2();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The static selection state and the add-sign order counter are reset so that the next
        // screen using them starts from a clean state.
        super.onDestroy();
        App.selectMode = false;
        App.list.clear();
        App.addSignOrder = 1;
    }
}
