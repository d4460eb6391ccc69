/*
 * Lets the user pick handlers for a workflow task from an organization's departments or positions,
 * then either hands the choice back or submits a delegation. On create it fetches the department
 * list into the static App.infoList and shows it. Tapping a department fetches that department's
 * users into postUsers and shows them in a popup with a select-all row. Choices are kept in the
 * shared static lists App.list (user ids) and, for flags 1, 2 and 5, App.userList (user paired
 * with its department). The popup and its listeners are built once in initUserPop, which must run
 * after informFlag is read and before any department is tapped.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.InformAdapter;
import com.quanotix.china.zhongjin.adapter.PopInformDepartmentAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CodeBean;
import com.quanotix.china.zhongjin.bean.InformDepartmentBean;
import com.quanotix.china.zhongjin.bean.InformUserBean;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.quanotix.china.zhongjin.bean.PostUserBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.Utils;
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

import java.util.List;

/**
 * 知会/加签中部门选择(职位选择)值保存在App.infoList
 */
public class InformDepartmentActivity extends BaseActivity {

    @ViewInject(R.id.nav_back)
    private ImageView nav_back;

    /**
     * Bound to App.informAdapter over App.infoList, so a row position is also an index into
     * App.infoList.
     */
    @ViewInject(R.id.lv_inform)
    private ListView lv_inform;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;

    /**
     * Carries the task's process fields (executionId, processId, actId, processKey, taskId,
     * taskName) that are sent with each submission, and is forwarded to InformPostActivity when
     * from is "detail".
     */
    private JSObjBean jsObj;
    /**
     * Holds the InformUserBean built most recently; each selection creates a new one pairing the
     * user with the current department's tempId and tempName.
     */
    private InformUserBean userObj;

    private ListView lv_pop_inform_dp;

    /**
     * Users of the department tapped last, parsed from queryUserL.json; popup row positions index
     * this list directly.
     */
    private List<PostUserBean.PostUser> postUsers;
    private PopInformDepartmentAdapter popInformDepartmentAdapter;

    private RelativeLayout rl_pop_inform_dp_all;
    private ImageView iv_pop_inform_dp_all;
    private TextView tv_pop_inform_dp_all;

    private Button btn_pop_inform_dp_cancel;
    private Button btn_pop_inform_dp_submit;
    private PopupWindow popupWindow;

    private PostUserBean postUserBean;

    /**
     * informFlag picks the mode: 1 and 5 show 知会, 2 shows 加签, 3 shows 转授权 and allows a single
     * user; from equal to "detail" sends confirmation on to InformPostActivity instead of
     * returning a result.
     */
    private String id, informFlag, informType, from;
    /**
     * Name and id of the department tapped last, copied into each InformUserBean as pName and pid.
     */
    private String tempName, tempId;

    private InformDepartmentBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inform);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        // These lists are static and outlive earlier screens, so they are emptied before this
        // screen starts collecting a new selection.
        App.userList.clear();
        App.idsList.clear();
        try {
            jsObj = (JSObjBean) getIntent().getSerializableExtra("jsObj");
            id = getIntent().getStringExtra("id");
            informFlag = getIntent().getStringExtra("informFlag");
            informType = getIntent().getStringExtra("informType");
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {
        }

        // Must follow the extras, because it reads informFlag to hide the select-all row for
        // delegation.
        initUserPop();

        switch (informFlag) {
            case "1":
                nav_title.setText("知会");
                break;
            case "2":
                nav_title.setText("加签");
                break;
            case "3":
                nav_title.setText("转授权");
                break;
            case "5":
                nav_title.setText("知会");
                break;
        }

        // The department list arrives asynchronously; rows can only be tapped after processData
        // fills the adapter.
        getData();
        lv_inform.setOnItemClickListener(onItemClickListener);

        // Starts with no users selected.
        App.list.clear();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * 通知父activity关闭
     */
    private void parentFinish() {
        // Writes "1" under the "pfinish" key in shared preferences; called only after a delegation
        // response, just before this activity finishes.
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "pfinish", "1");
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Keeps the tapped department's name and id so that users selected next are tagged
            // with it.
            tempName = App.infoList.get(i).name;
            tempId = App.infoList.get(i).id;
            // A new department replaces the popup's users, so earlier id choices and the
            // select-all label are reset; showUserListPop clears App.userList the same way.
            App.list.clear();

            tv_pop_inform_dp_all.setText("全选");
            iv_pop_inform_dp_all.setBackgroundResource(R.mipmap.item_review_unchecked);

            getUserByPostId(App.infoList.get(i).id);
        }
    };

    private void getUserByPostId(String id) {
        // On success the JSON body goes to processUserList; a failure is only logged, so no popup
        // opens.
        String url = App.APPHOST + App.processPath + "/queryUserL.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("organId", id);
        LogUtils.e("organId:" + id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("部门人员列表请求成功:" + responseInfo.result);
                processUserList(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("部门人员列表请求失败:" + s);
            }
        });
    }

    /**
     * 解析部门下人员
     */
    private void processUserList(String result) {
        Gson gson = new Gson();
        // Expects a JSON array of PostUser; an empty array shows a toast instead of the popup.
        postUsers = gson.fromJson(result, new TypeToken<List<PostUserBean.PostUser>>() {
        }.getType());
        if (postUsers.size() > 0) {
            showUserListPop();
        } else {
            Toast.makeText(getApplicationContext(), "该部门下没有处理人", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示部门下用户弹窗
     */
    private void showUserListPop() {
        // Acts as a toggle: an open popup is dismissed rather than refreshed; otherwise it is
        // shown centered over the department list with a new adapter over postUsers and the window
        // dimmed to 0.8 alpha, which the dismiss listener restores to 1.0.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            App.userList.clear();
            popupWindow.showAtLocation(lv_inform, Gravity.CENTER, 0, 0);

            popInformDepartmentAdapter = new PopInformDepartmentAdapter(
                    getApplicationContext(), postUsers);
            lv_pop_inform_dp.setAdapter(popInformDepartmentAdapter);
            setBackGroundAlpha(0.8f);
        }
    }

    /**
     * 用户弹窗初始化
     */
    private void initUserPop() {
        // Inflated once; later department taps only swap the adapter on lv_pop_inform_dp.
        View view = View.inflate(getApplicationContext(), R.layout.pop_inform_dp, null);
        lv_pop_inform_dp = (ListView) view.findViewById(R.id.lv_pop_inform_dp);
        rl_pop_inform_dp_all = (RelativeLayout) view.findViewById(R.id.rl_pop_inform_dp_all);
        iv_pop_inform_dp_all = (ImageView) view.findViewById(R.id.iv_pop_inform_dp_all);
        tv_pop_inform_dp_all = (TextView) view.findViewById(R.id.tv_pop_inform_dp_all);

        btn_pop_inform_dp_cancel = (Button) view.findViewById(R.id.btn_pop_inform_dp_cancel);
        btn_pop_inform_dp_submit = (Button) view.findViewById(R.id.btn_pop_inform_dp_submit);

        // Delegation takes exactly one user, so the select-all row is hidden for flag 3.
        if (informFlag.equals("3")) {
            rl_pop_inform_dp_all.setVisibility(View.GONE);
        }

        lv_pop_inform_dp.setOnItemClickListener(onPopItemClickListener);
        rl_pop_inform_dp_all.setOnClickListener(onAllClickListener);
        btn_pop_inform_dp_cancel.setOnClickListener(onCancelClickListener);
        btn_pop_inform_dp_submit.setOnClickListener(onOkClickListener);

        // The popup is the screen size minus 300 px in width and 400 px in height, e.g. a 1080 x
        // 1920 screen gives 780 x 1520; the true argument makes it focusable.
        Point p = Utils.getWindowXY(this);
        int width = p.x - 300;
        int height = p.y - 400;
        popupWindow = new PopupWindow(view, width, height, true);

        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup; transparent keeps the layout's own look.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGroundAlpha(1.0f);
            }
        });
    }

    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Confirming with no user chosen only shows a toast and leaves the popup open.
            if (App.list.size() == 0) {
                Toast.makeText(getApplicationContext(), "请选择处理人", Toast.LENGTH_SHORT).show();
            } else {
                // For a flag ending in 1, or equal to 2 or 5, nothing is submitted here; the
                // selection stays in App.list and App.userList rather than in the intent.
                if (informFlag.endsWith("1") || informFlag.equals("2") || informFlag.equals("5")) {
                    popupWindow.dismiss();
                    // From the detail screen, InformPostActivity is started with result "2", the
                    // same id, flags and jsObj, and this activity finishes; otherwise result code
                    // 2 goes back to the starting activity.
                    if (!TextUtils.isEmpty(from) && from.equals("detail")) {
                        Intent intent = new Intent(getApplicationContext(), InformPostActivity.class);
                        intent.putExtra("from", "detail");
                        intent.putExtra("result", "2");
                        intent.putExtra("id", id);
                        intent.putExtra("informFlag", informFlag);
                        intent.putExtra("informType", informType);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("jsObj", jsObj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        setResult(2);
                        finish();
                    }
                } else if (informFlag.equals("3")) {
                    // Rechecks the single-user rule before the delegation request is sent.
                    if (App.list.size() > 1) {
                        Toast.makeText(getApplicationContext(), "只能选择一个处理人", Toast.LENGTH_SHORT).show();
                    } else {
                        submitDelegation();
                    }
                }
            }
        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupWindow.dismiss();
        }
    };

    /**
     * True after select-all is tapped and false after it is undone; while true, any tap on a
     * single user resets the row's label and icon to the unselected look.
     */
    private boolean selectAll = false;
    View.OnClickListener onAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The label text doubles as the state: "全选" means not everything is selected yet.
            if (tv_pop_inform_dp_all.getText().toString().trim().equals("全选")) {
                selectAll = true;
                tv_pop_inform_dp_all.setText("取消全选");
                iv_pop_inform_dp_all.setBackgroundResource(R.mipmap.item_review_checked);

                // Both lists are rebuilt from empty, so tapping select-all repeatedly never
                // duplicates ids; only flags 1, 2 and 5 also get InformUserBean entries tagged
                // with the current department.
                App.list.clear();
                App.userList.clear();
                for (int i = 0; i < postUsers.size(); i++) {
                    App.list.add(postUsers.get(i).id);
                    if (informFlag.equals("1") || informFlag.equals("2") || informFlag.equals("5")) {
                        userObj = new InformUserBean();
                        userObj.uid = postUsers.get(i).id;
                        userObj.uName = postUsers.get(i).name;
                        userObj.pid = tempId;
                        userObj.pName = tempName;
                        App.userList.add(userObj);
                    }//知会加签部门人员选择；
                }
            } else {
                selectAll = false;
                tv_pop_inform_dp_all.setText("全选");
                iv_pop_inform_dp_all.setBackgroundResource(R.mipmap.item_review_unchecked);

                App.list.clear();
                App.userList.clear();
            }

            // Redraws the popup rows after the shared lists change.
            popInformDepartmentAdapter.notifyDataSetChanged();
        }
    };

    AdapterView.OnItemClickListener onPopItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            LogUtils.e("------:" + postUsers.get(i).id);
            if (selectAll) {
                tv_pop_inform_dp_all.setText("全选");
                iv_pop_inform_dp_all.setBackgroundResource(R.mipmap.item_review_unchecked);
            }

            // Each tap toggles the tapped user's id in App.list, and for flags 1, 2 and 5 the
            // matching entry in App.userList.
            if (App.list.contains(postUsers.get(i).id)) {
                App.list.remove(postUsers.get(i).id);
                if (informFlag.equals("1") || informFlag.equals("2") || informFlag.equals("5")) {
                    // The break is needed: removing from App.userList inside the for-each and
                    // continuing would throw ConcurrentModificationException; only the first entry
                    // with that uid is removed.
                    for (InformUserBean user : App.userList) {
                        if (user.uid.equals(postUsers.get(i).id)) {
                            App.userList.remove(user);
                            break;
                        }
                    }
                }
                LogUtils.e("userlist:" + App.userList.size());
            } else {
                // For delegation a new tap replaces the earlier choice, so App.list holds at most
                // one id.
                if (informFlag.equals("3")) {
                    App.list.clear();
                }
                App.list.add(postUsers.get(i).id);
                if (informFlag.equals("1") || informFlag.equals("2") || informFlag.equals("5")) {
                    LogUtils.e("add user---------");
                    userObj = new InformUserBean();
                    userObj.uid = postUsers.get(i).id;
                    userObj.uName = postUsers.get(i).name;
                    userObj.pid = tempId;
                    userObj.pName = tempName;
                    App.userList.add(userObj);
                }
            }

            popInformDepartmentAdapter.notifyDataSetChanged();
            LogUtils.e("users:" + App.list.size());
        }
    };

    /**
     * 知会提交请求
     */
    private void submitData() {
        // The URL depends on the flag: 1 posts to saveNotify.json, 2 to saveNodeList.json with the
        // task name as nodeName; any other flag leaves the URL empty.
        String url = "";
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        if (informFlag.equals("1")) {
            url = App.APPHOST + App.processPath + "/saveNotify.json";
        } else if (informFlag.equals("2")) {
            url = App.APPHOST + App.processPath + "/saveNodeList.json";
            params.addBodyParameter("nodeName", jsObj.taskName);
        }

        LogUtils.e("url :" + url);

        // Joins the selected ids with commas and cuts the trailing one, e.g. ids a and b give
        // "a,b," and then "a,b".
        String users = "";
        for (String s : App.list) {
            users += s + ",";
        }
        users = users.substring(0, users.length() - 1);

        httpUtils.configCookieStore(App.cookieStore);
        params.addBodyParameter("executionId", jsObj.executionId);
        params.addBodyParameter("processId", jsObj.processId);
        params.addBodyParameter("actId", jsObj.actId);
        params.addBodyParameter("processKey", jsObj.processKey);
        params.addBodyParameter("mobileFlag", "m");
        params.addBodyParameter("taskId", jsObj.taskId);
        params.addBodyParameter("userId", users);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("知会/加签-部门-提交请求成功:" + responseInfo.result);

                // Success is judged by msg equal to "0"; either way the popup closes and the
                // activity finishes, while a network failure keeps the activity open so the user
                // can retry.
                CodeBean codeBean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
                if (codeBean.msg.equals("0")) {
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "错误", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("知会/加签-部门-提交请求失败:" + s);
                popupWindow.dismiss();
                Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 转授权提交请求
     */
    private void submitDelegation() {
        // Sends only the first selected id, or null when App.list is empty, together with the task
        // id.
        String url = App.APPHOST + "/m/activiti/saveDelegation.json";
        String users = null;
        if (App.list.size() > 0) {
            users = App.list.get(0);
        }
        LogUtils.e("userid:" + users + "--list size:" + App.list.size());
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.configCookieStore(App.cookieStore);
        params.addBodyParameter("taskId", jsObj.taskId);
        params.addBodyParameter("userId", users);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("转授权-提交请求成功:" + responseInfo.result);

                CodeBean codeBean = GsonUtil.jsonToBean(responseInfo.result, CodeBean.class);
                // Unlike submitData, this endpoint's success is judged by code equal to "true";
                // whatever the answer, the pfinish flag is set and the activity finishes.
                if (codeBean.code.equals("true")) {
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "错误", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
                parentFinish();
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("知会/加签-部门-提交请求失败:" + s);
                popupWindow.dismiss();
                Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置背景透明度
     */
    private void setBackGroundAlpha(float alpha) {
        // Changing the window's alpha dims the whole activity behind the popup; 1.0 is fully
        // opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void getData() {
        // Loads the departments of organization id; a failure is only logged, leaving the list
        // empty.
        String url = App.APPHOST + "/organization/organizationForm.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("知会--部门数据请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("知会--部门数据请求失败:" + s);
            }
        });
    }

    private void processData(String s) {
        Gson gson = new Gson();
        // Replaces App.infoList with the parsed array and sets each entry's lv to 0 before
        // display.
        App.infoList = gson.fromJson(s, new TypeToken<List<InformDepartmentBean>>() {
        }.getType());
        for (InformDepartmentBean indb : App.infoList) {
            indb.lv = 0;
        }
        // A shared adapter is created once and bound to this ListView; if one already exists it is
        // only notified, so onDestroy nulls it to make the next instance create its own.
        if (App.informAdapter == null) {
            App.informAdapter = new InformAdapter(getApplicationContext(), App.infoList);
            lv_inform.setAdapter(App.informAdapter);
        } else {
            App.informAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.nav_back})
    private void onClick(final View view) {
        switch (view.getId()) {
            case R.id.nav_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static state this screen filled, so the next instance starts with no
        // departments, no adapter and no selected ids.
        super.onDestroy();
        App.informAdapter = null;
        if (App.infoList != null) {
            App.infoList.clear();
        }
        App.list.clear();
    }
}
