/*
 * Shows a paged, pull-to-refresh list of contacts loaded by POST from the server's queryContact
 * endpoint. It also lets the user search by contact name or company, pick rows in a selection mode
 * and delete them, open a contact's detail or add screen, and place a phone call requested by a
 * local broadcast. getData sends the page request and processData merges the reply into `list`,
 * which backs the adapter; the fields `current`, `isDown` and `refresh` decide whether a reply
 * replaces or extends the list. The selection mode flag and the chosen ids live in the static
 * fields App.flagB and App.list. onResume reloads from page 1, while searchContacts sends a single
 * unpaged query.
 */
package com.quanotix.china.zhongjin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ContactsAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ContactsBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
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

/**
 * Implements the permission-result callback so the outcome of the CALL_PHONE request made in
 * getPermission arrives in onRequestPermissionsResult.
 */
public class ContactsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.nav_select_all)
    private ImageView mav_select_all;
    @ViewInject(R.id.nav_iv_right)
    private ImageView nav_iv_right;
    @ViewInject(R.id.et_contacts_search)
    private EditText et_contacts_search;
    @ViewInject(R.id.btn_contacts_search)
    private Button btnSearch;
    @ViewInject(R.id.plv_contacts)
    private PullToRefreshListView plv_contacts;
    @ViewInject(R.id.rl_contacts_nodata)
    private RelativeLayout rl_contacts_nodata;
    @ViewInject(R.id.tv_contacts_nodata)
    private TextView tv_contacts_nodata;
    @ViewInject(R.id.btn_contacts_del)
    private Button btn_contacts_del;
    @ViewInject(R.id.iv_contacts_search_more)
    private ImageView iv_contacts_search_more;
    @ViewInject(R.id.rl_contacts_search)
    private RelativeLayout rl_contacts_search;
    /**
     * Created only the first time a load returns rows, always over the same `list` instance; later
     * loads just notify it.
     */
    private ContactsAdapter adapter;
    /**
     * Holds the most recently parsed reply from either getData or searchContacts.
     */
    private ContactsBean bean;
    private WaitDialog waitDialog;
    /**
     * Sent as the "name" filter on every paged request in getData.
     */
    private String name = "";
    private String phone; // the number a confirmed call waits on while CALL_PHONE is asked for
    /**
     * 1-based page number sent to the server; pull-up raises it and a failed pull-up lowers it
     * back.
     */
    private int current = 1;
    private int rowCount = 20;
    /**
     * Rows shown by the adapter; every load mutates this same list rather than replacing it.
     */
    private List<ContactsBean.ContactsList> list = new ArrayList<>();
    /**
     * When true, processData clears the list before adding the new page.
     */
    private boolean isDown;//是否是下拉刷新
    /**
     * One-shot flag: the next non-empty reply replaces the list instead of appending, and
     * processData clears the flag afterwards.
     */
    private boolean refresh;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    private PopupWindow popupWindow;
    private TextView tv_uname, tv_cname;
    /**
     * Only afterTextChanged acts: once the search box is emptied, searchContacts takes its
     * empty-text branch and restores the full paged list.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtils.e("beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtils.e("onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.e("afterTextChanged");
            if (TextUtils.isEmpty(s)) {
                searchContacts();
            }
        }
    };
    /**
     * Positions, as strings, of rows toggled in selection mode; cleared after a successful delete.
     */
    private List<String> checkedList = new ArrayList<String>();
    /**
     * Click positions are one higher than list indexes, so clicking position 3 acts on list index
     * 2.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.d("click position:" + position);
            // In selection mode a click toggles the row instead of opening it; a second click on
            // the same row removes both its position and its id again.
            if (App.flagB) {
                int pos = position - 1;
                String posStr = String.valueOf(position - 1);
                if (checkedList.contains(posStr)) {
                    checkedList.remove(posStr);
                } else {
                    checkedList.add(posStr);
                }
                sid = list.get(pos).id;
                if (App.list.contains(sid)) {
                    App.list.remove(sid);
                } else {
                    App.list.add(sid);
                }
                // The delete button's colour shows whether at least one id is selected.
                if (App.list.size() > 0) {
                    btn_contacts_del.setBackgroundColor(getResources().getColor(R.color.colorAgree));
                } else {
                    btn_contacts_del.setBackgroundColor(getResources().getColor(R.color.colorAgree1));
                }
                adapter.notifyDataSetChanged();
            } else {
                // Outside selection mode the row is opened in the detail screen with request code
                // 2, which onActivityResult handles.
                Intent intent = new Intent(getApplicationContext(), ContactsDetailActivity.class);
                intent.putExtra("flag", "detail");
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", list.get(position - 1));
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }

        }
    };
    /**
     * Id of the row last clicked in selection mode.
     */
    String sid;
    /**
     * Pull-down starts again from page 1 and marks the reply to replace the list; pull-up asks for
     * the next page to append.
     */
    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            current = 1;
            isDown = true;

            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            current++;
            isDown = false;
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be injected before any field such as nav_title is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);
        nav_title.setText("联系人");
        mav_select_all.setVisibility(View.VISIBLE);
        nav_iv_right.setBackgroundResource(R.drawable.bg_add_contacts);
        nav_iv_right.setVisibility(View.VISIBLE);
        plv_contacts.setMode(PullToRefreshBase.Mode.BOTH);
        plv_contacts.setOnRefreshListener(onRefreshListener2);
        plv_contacts.setOnItemClickListener(onItemClickListener);
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        // Selection state is static, so it is reset here to keep a fresh screen from inheriting
        // earlier selections.
        App.list.clear();
        App.flagB = false;
        initSearchPop();
        et_contacts_search.addTextChangedListener(textWatcher);
        // The receiver registered here is unregistered in onDestroy.
        getReceiver();

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    //请求拨打电话
    private void getPermission() {
        // Asks only when CALL_PHONE is not yet granted; request code 2 matches the case in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.CALL_PHONE, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2, the CALL_PHONE request, is handled.
        switch (requestCode) {
            case 2:
                if (!PermissionUtil.vertifyPermission(grantResults)) {
                    // A rationale is offered after a plain denial: the hasExp marker is stored and
                    // a dialog offers to ask again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        SharedPreferencesUtil.saveStringData(this, "hasExp", "1");
                        new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话").setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPermission();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    } else {
                        // No rationale means the system will no longer show the prompt, or it has
                        // not yet been shown. If either marker shows the user already went through
                        // the dialog, they are sent to this app's system settings page instead.
                        if (SharedPreferencesUtil.getStringData(this, "hasExp", "0").equals("1")) {
                            // The settings page is opened only on Android 6.0 and later, where
                            // runtime permissions exist; request code 1 gets no handling in
                            // onActivityResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                localIntent.setData(uri);
                                startActivityForResult(localIntent, 1);
                            }
                        } else {
                            if (SharedPreferencesUtil.getStringData(this, "callphone_agree", "0").equals("1")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    localIntent.setData(uri);
                                    startActivityForResult(localIntent, 1);
                                }
                            } else {
                                // First time through this path: accepting stores callphone_agree
                                // so a later denial goes to the settings page instead of this
                                // dialog.
                                new AlertDialog.Builder(this).setTitle("提示").setMessage("授权后才可拨打电话").setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferencesUtil.saveStringData(ContactsActivity.this, "callphone_agree", "1");
                                        getPermission();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                            }
                        }


                    }

                } else {
                    // Granted: the call confirmed before the request is placed now; a screen
                    // made anew meanwhile has no number to call.
                    if (phone != null) {
                        Utils.callPhone(phone, this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Each return to the screen, including from the detail or add screen, reloads page 1 into
        // an emptied list.
        super.onResume();
        list.clear();
        current = 1;
        getData();
    }


    /**
     * Sends the selected ids joined with a trailing comma; for ids "5" and "9" the body is "5,9,".
     */
    private void deleteContacts() {
        String url = App.APPHOST + "/contact/deleteContact";
        String ids = "";

        for (String string : App.list) {
            ids = ids + string + ",";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", ids);
        LogUtils.e("ids:" + ids);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("删除联系人请求成功:" + responseInfo.result);
                // On success the selection mode is left and the reload from page 1 replaces the
                // list, because `refresh` is set.
                refresh = true;
                current = 1;
                App.list.clear();
                checkedList.clear();
                App.flagB = false;
                btn_contacts_del.setVisibility(View.GONE);
                getData();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("删除联系人请求失败:" + s);
                // On failure only a message is shown, so the selection and the delete button stay
                // as they were.
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the wait dialog and posts name, page and page size with the shared App.cookieStore, so
     * the server sees the same session as other requests.
     */
    private void getData() {
        waitDialog.show();
        String url = App.APPHOST + "/contact/queryContact";
        LogUtils.e("url:" + url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("current", current + "");
        params.addBodyParameter("rowCount", rowCount + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("联系人列表请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("联系人列表请求失败:" + s);
                waitDialog.dismiss();
                plv_contacts.onRefreshComplete();
                // Undoes the pull-up increment so the same page is asked for again; for example, a
                // failed request for page 3 sets current back to 2.
                if (!isDown && current > 1) {
                    current--;
                }
            }
        });
    }

    /**
     * Dismisses the dialog and ends the pull animation before parsing, so both finish even when
     * parsing fails.
     */
    private void processData(String result) {
        waitDialog.dismiss();
        rl_contacts_nodata.setVisibility(View.GONE);
        plv_contacts.onRefreshComplete();
        try {
            bean = GsonUtil.jsonToBean(result, ContactsBean.class);
        } catch (Exception e) {
            // An unparsable reply containing the server-error text sends the user to LoginActivity
            // and closes this screen; other parse failures are ignored.
            if (result.contains("服务器端异常")) {
                LogUtils.e("服务器端异常------------------------");
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        }
        if (isDown) {
            list.clear();
        }
        // Pages are appended only while fewer rows are held than the server's total. With total 45
        // and rowCount 20, pages bring the list to 20, 40 and 45. A further pull-up finds 45 not
        // below 45 and shows "no more data".
        if (bean.total > 0) {
            if(refresh){
                refresh = false;
                list.clear();
                list.addAll(bean.rows);
            }else{
                if (list.size() < bean.total) {
                    list.addAll(bean.rows);
                } else {
                    Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }
            if (adapter == null) {
                adapter = new ContactsAdapter(getApplicationContext(), list);
                plv_contacts.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // A total of zero empties the list and shows the no-data view; the adapter is notified
            // only if it already exists.
            refresh = false;
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            rl_contacts_nodata.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Listens on the app-local broadcast manager for "contacts_callphone", whose "phone" extra is
     * stored in `phone`. The call is attempted at once, and the permission result places it again
     * if the grant comes later.
     */
    private void getReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("contacts_callphone");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "contacts_callphone":
                        getPermission();
                        phone = intent.getStringExtra("phone");
                        Utils.callPhone(phone, ContactsActivity.this);
                        break;

                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:" + requestCode + "--resultCode:" + resultCode);
        // Only request code 2 changes state; other codes are only logged.
        switch (requestCode) {
            // Code 2 is the detail screen started from a row click. When no search text is entered,
            // the reload that onResume makes next replaces the list, from page 1.
            case 2:
                if (TextUtils.isEmpty(et_contacts_search.getText().toString().trim())) {
                    refresh = true;
                    current = 1;
                }
                break;
        }
    }

    /**
     * An empty selection only shows a message; otherwise the delete runs after the user confirms.
     */
    private void del() {
        if (App.list.size() == 0) {
            Toast.makeText(getApplicationContext(), "请选择要删除的联系人", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(this).setTitle("确定删除吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteContacts();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    /**
     * 1 selects the company name; searchContacts maps the two values to the request fields "name"
     * and "mobileCompanyName".
     */
    private int searchType = 0;//0:联系人姓名

    /**
     * Changes the whole window's alpha: 0.8 dims it while the search popup is shown, and the
     * dismiss listener restores it to 1.
     */
    public void setBackGroundAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Each option sets searchType and the matching hint and re-runs the search only if text is
     * already entered, then closes the popup.
     */
    private void initSearchPop() {
        View v = View.inflate(getApplicationContext(), R.layout.pop_search_contacts, null);
        tv_uname = (TextView) v.findViewById(R.id.tv_pop_search_contacts_uname);
        tv_cname = (TextView) v.findViewById(R.id.tv_pop_search_contacts_cname);
        tv_uname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = 0;
                et_contacts_search.setHint("按联系人姓名查找");
                if (!TextUtils.isEmpty(et_contacts_search.getText().toString().trim())) {
                    searchContacts();
                }
                popupWindow.dismiss();
            }
        });
        tv_cname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchType = 1;
                et_contacts_search.setHint("按企业名称查找");
                if (!TextUtils.isEmpty(et_contacts_search.getText().toString().trim())) {
                    searchContacts();
                }
                popupWindow.dismiss();
            }
        });
        // A fixed 600 by 300 pixel focusable popup. A background drawable is set together with
        // outside-touchable so that a tap outside closes it.
        popupWindow = new PopupWindow(v, 600, 300, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackGroundAlpha(1f);
            }
        });
    }

    /**
     * Toggles the popup: a second tap on the icon closes it.
     */
    private void showSearchPop() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(rl_contacts_search, 30, 0);
            setBackGroundAlpha(0.8f);
        }
    }

    private void searchContacts() {
        String url = App.APPHOST + "/contact/queryContact";
        String text = et_contacts_search.getText().toString().trim();
        // Empty text restores pull-to-refresh and reloads through getData with the present page
        // number into an emptied list.
        if (TextUtils.isEmpty(text)) {
            plv_contacts.setMode(PullToRefreshBase.Mode.BOTH);
            list.clear();
            getData();
        } else {
            // Pulling is disabled while results are shown, because this request sends only the one
            // search field and no page number or size.
            plv_contacts.setMode(PullToRefreshBase.Mode.DISABLED);
            String param = "";
            if (searchType == 0) {
                param = "name";
            } else {
                param = "mobileCompanyName";
            }
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configCookieStore(App.cookieStore);
            RequestParams params = new RequestParams();
            params.addBodyParameter(param, text);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e("搜索联系人请求成功:" + responseInfo.result);
                    // Results always replace the list; an empty result shows the no-data view with
                    // a hint to change the search.
                    list.clear();
                    try {
                        bean = GsonUtil.jsonToBean(responseInfo.result, ContactsBean.class);
                        if (bean.rows.size() > 0) {
                            rl_contacts_nodata.setVisibility(View.GONE);
                            list.addAll(bean.rows);
                        } else {
                            LogUtils.e("没有搜索到符合条件的联系人");
                            rl_contacts_nodata.setVisibility(View.VISIBLE);
                            tv_contacts_nodata.setText("搜索内容为空，请更换搜索条件重试!");
                        }
                        if (adapter == null) {
                            adapter = new ContactsAdapter(getApplicationContext(), list);
                            plv_contacts.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed closes the screen after a message.
                        Toast.makeText(ContactsActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        finish();
                    }


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed search only logs; the list keeps what it showed before.
                    LogUtils.e("搜索联系人请求失败:" + s);
                }
            });
        }
    }


    /**
     * xUtils binds these view ids to this handler through the annotation.
     */
    @OnClick({R.id.nav_back, R.id.nav_select_all, R.id.nav_iv_right, R.id.btn_contacts_search, R.id.iv_contacts_search_more, R.id.btn_contacts_del})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                finish();
                break;
            case R.id.iv_contacts_search_more:
                showSearchPop();
                break;
            case R.id.nav_select_all:
                // Selection mode can only be toggled when rows are shown, which also means the
                // adapter exists, since rows are only added where the adapter is created or
                // notified.
                if (list.size() > 0) {
                    App.flagB = !App.flagB;
                    if(App.flagB){
                        btn_contacts_del.setVisibility(View.VISIBLE);
                    }else{
                        btn_contacts_del.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.nav_iv_right:
                // Selection mode is left before opening the add screen, so no stale selection
                // remains when onResume reloads.
                if (App.flagB) {
                    App.list.clear();
                    App.flagB = false;
                    adapter.notifyDataSetChanged();
                    btn_contacts_del.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getApplicationContext(), ContactsDetailActivity.class);
                intent.putExtra("flag", "add");
                startActivity(intent);
                break;
            case R.id.btn_contacts_search:
                String text = et_contacts_search.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this, "请输入搜索条件", Toast.LENGTH_SHORT).show();
                } else {
                    searchContacts();
                }
                break;
            case R.id.btn_contacts_del:
                del();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
}
