/*
 * Shows either one meeting room's details with its paged reservation list, or the user's own
 * reservations when the "flag" extra is "-1", and keeps that list in step with booking and
 * cancelling. getData posts the current page number and processData parses the reply into the
 * shared list that the adapter displays. Pull-down, onResume and the "booked_meeting_room"
 * broadcast reload page 1 and replace the list, while pull-up appends the next page. A
 * "booked_list" broadcast cancels the reservation in App.bookId and reloads only the page it came
 * from, so that one row is swapped in place. Tapping the header's phone number asks for CALL_PHONE
 * before dialing.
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
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.MeetingRoomDetailAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingRoomAptBean;
import com.quanotix.china.zhongjin.bean.MeetingRoomListBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.BookMeetingRoomPop;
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
 * @Description: 会议室详情
 */
public class MeetingRoomBookedListActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.rl_meeting_room_booked_list_root)
    private RelativeLayout rlRoot;
    @ViewInject(R.id.plv_meeting_room_booked_list)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.tv_title)
    private TextView title;
    @ViewInject(R.id.btn_meeting_room_order_list_order)
    private Button btnOrder;
    /**
     * Chosen anew on each getData call from flag; the room endpoint and the my-reservations
     * endpoint are both paged by "current".
     */
    private String url;
    /**
     * Comes from the "data" extra and is read only in detail mode; in "-1" mode it is never used,
     * so header and booking code must stay behind the flag check.
     */
    private MeetingRoomListBean.MeetingRoomItem item;
    private PopupWindow popupWindow;
    private WaitDialog waitDialog;
    private MeetingRoomDetailAdapter adapter;
    private View headerView;
    private TextView tvHeaderName;
    private TextView tvHeaderNo;
    private TextView tvHeaderStatus;
    private TextView tvHeaderPcount;
    private TextView tvHeaderDevices;
    private TextView tvHeaderAddress;
    private TextView tvHeaderPhone;
    private TextView tvHeaderOther;
    /**
     * True while a pull-down reload is in flight; processData uses it to clear the list before
     * adding rows, and onFailure uses it to leave the page number alone.
     */
    private boolean down = false;
    private ListView mListView;
    private SqlUtil sqlUtil;
    /**
     * Built up by appending in initHeaderView and never reset, so it is only correct while the
     * header is built once per instance.
     */
    private String devices = "";
    /**
     * Lives inside the detail header and is null in "-1" mode, which is why every no-data toggle
     * picks between this view and tvMyNoData by flag.
     */
    private TextView tvNoData;
    @ViewInject(R.id.tv_meeting_room_booked_list_nodata)
    private TextView tvMyNoData;
    /**
     * The "id" extra, passed on to the booking screen; the room request itself sends item.id
     * instead.
     */
    private String id;
    private String phone; // the number a confirmed call waits on while CALL_PHONE is asked for
    /**
     * "-1" selects the my-reservations mode: different title and endpoint, no header, no room
     * parameters, and one list position fewer before the first row.
     */
    private String flag;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;
    /**
     * Last parsed response, kept so the edit branch and the append branch of processData read the
     * same object.
     */
    private MeetingRoomAptBean bean;
    private String ifa;
    private String ifv;
    /**
     * Pull-down always restarts at page 1 and pull-up asks for the next page; both go through
     * getData, and processData decides from down whether to replace or append.
     */
    PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            LogUtils.e("down");
            down = true;
            current = 1;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            LogUtils.e("up");
            down = false;
            // Moved forward before the request; onFailure moves it back so a failed page can be
            // pulled again.
            current++;
            getData();
        }
    };
    /**
     * One-based page number sent as "current"; each appended row is stamped with it so a later
     * edit reload knows which page to fetch.
     */
    private int current = 1;
    @ViewInject(R.id.tv_title_right)
    private TextView tvBook;
    /**
     * The same list object is handed to the adapter once and afterwards only mutated in place, so
     * notifyDataSetChanged is enough; assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<MeetingRoomAptBean.MeetingRoomAptItem> list = new ArrayList<>();
    /**
     * Set by onResume and by the booking broadcast to make the next successful load replace the
     * list; processData resets it along with down.
     */
    private boolean clearList = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_meeting_room_order_list);
        ViewUtils.inject(this);
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        tvBook.setText("预约");
        // BOTH enables pull-down and pull-up, the two callbacks of onRefreshListener2.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(onRefreshListener2);
    }

    /**
     * Builds the room summary header from item and adds it above the rows; it is only called in
     * detail mode, so later code treats the header fields as possibly null.
     */
    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.header_meeting_room_detail, null);
        tvHeaderName = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_name);
        tvHeaderNo = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_no);
        tvHeaderStatus = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_status);
        tvHeaderPcount = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_pcount);
        tvHeaderDevices = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_devices);
        tvHeaderAddress = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_address);
        tvHeaderPhone = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_phone);
        tvHeaderOther = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_other);
        tvNoData = (TextView) headerView.findViewById(R.id.tv_header_meeting_room_detail_nodata);
        tvHeaderName.setText(item.name);
        tvHeaderNo.setText(item.roomNo);
        tvHeaderStatus.setText(item.roomStatusStr);
        tvHeaderPcount.setText(item.personCount);
        // With both flags set the text reads "视频会议 " plus " 投影仪", giving two spaces between the
        // words.
        if (item.ifSupportVedio) {
            devices += "视频会议 ";
        }
        if (item.ifSupportVoh) {
            devices += " 投影仪";
        }
        tvHeaderDevices.setText(devices);
        tvHeaderAddress.setText(item.location);
        tvHeaderPhone.setText(item.contactInfo);
        tvHeaderOther.setText(item.mome);
        tvHeaderPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no contact info the tap does nothing at all.
                if (!TextUtils.isEmpty(item.contactInfo)) {
                    new AlertDialog.Builder(MeetingRoomBookedListActivity.this)
                            .setTitle(item.ownerName)
                            .setMessage(item.contactInfo)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The number is stored before the permission request so the grant
                            // branch of onRequestPermissionsResult can dial it once the system
                            // dialog returns.
                            phone = item.contactInfo;
                            getPermission();
                            Utils.callPhone(item.contactInfo, MeetingRoomBookedListActivity.this);
                        }
                    }).show();
                }
            }
        });
        mListView = refreshListView.getRefreshableView();
        // After this the detail header sits ahead of the data rows, which onItemClickListener
        // accounts for by subtracting 2 from the position.
        mListView.addHeaderView(headerView);
    }

    @Override
    public void initData() {
        // Built before anything else here because getData, first reached from onResume, asks it
        // whether the user is a room admin.
        sqlUtil = new SqlUtil(this);
        try {
            id = getIntent().getStringExtra("id");
            flag = getIntent().getStringExtra("flag");
            item = (MeetingRoomListBean.MeetingRoomItem) getIntent().getSerializableExtra("data");
            // Relies on the views injected in initView; title and btnOrder would be null if this
            // ran first.
            if ("-1".equals(flag)) {
                title.setText("我的预约");
            } else {
                title.setText("会议室详情");
                btnOrder.setVisibility(View.VISIBLE);
                initHeaderView();
            }
            // The receiver is registered even when the extras are unusual, but anything thrown
            // above skips it, which is why onDestroy checks for null.
            getReceiver();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Asks only when CALL_PHONE is missing; request code 2 is the one onRequestPermissionsResult
     * listens for.
     */
    private void getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.CALL_PHONE, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            if (!PermissionUtil.vertifyPermission(grantResults)) {
                // A rationale is due, meaning the user denied once without blocking further
                // prompts; recording "hasExp" lets a later silent denial be read as a permanent
                // block.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    SharedPreferencesUtil.saveStringData(this, "hasExp", "1");
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("授权后才可拨打电话")
                            .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 用户同意授予相关权限时，直接获取当前所需权限，即原再次申请时同样直接获取权限，权限申请提示框由系统接管
                                    getPermission();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    // No rationale after "hasExp" was recorded means the prompt is blocked, so the
                    // only remaining route is the app's system settings page, opened on API 23 and
                    // up.
                    if (SharedPreferencesUtil.getStringData(this, "hasExp", "0").equals("1")) {
                        // 用户禁止权限且选择缺省时，直接跳转到Android系统应用信息界面，该界面用户可点击“权限”选择项，并可以直接进行开关操作
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                    } else if (SharedPreferencesUtil.getStringData(this, "callphone_agree", "0").equals("1")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        // First silent denial with neither flag set: the app explains once, and
                        // agreeing records "callphone_agree" so that a second silent denial leads
                        // to settings instead of this dialog again.
                        new AlertDialog.Builder(this)
                                .setTitle("提示")
                                .setMessage("授权后才可拨打电话")
                                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferencesUtil.saveStringData(MeetingRoomBookedListActivity.this, "callphone_agree", "1");
                                        getPermission();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                }
            } else {
                // Granted: the call confirmed before the request is placed now; a screen
                // made anew meanwhile has no number to call.
                if (phone != null) {
                    Utils.callPhone(phone, this);
                }
            }
        }
    }

    private void getData() {
        String roomAdmin = "";
        // roomAdmin is "1" for admins and an empty string otherwise; it is sent only with the room
        // request.
        if (sqlUtil.isMeetingRoomAdmin()) {
            roomAdmin = "1";
        }
        waitDialog.show();
        // In "-1" mode the request carries just the page number; the server identifies the user
        // through the shared cookie store.
        if ("-1".equals(flag)) {
            url = App.APPHOST + "/roomApp/queryMyRoomReservation";
        } else {
            url = App.APPHOST + "/roomApp/roomForm";
        }
        LogUtils.e("url:" + url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        if (!"-1".equals(flag)) {
            params.addBodyParameter("id", item.id);
            params.addBodyParameter("roomAdmin", roomAdmin);
        }
        params.addBodyParameter("current", current + "");
        LogUtils.e("id:" + id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("会议室详情请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("会议室详情请求失败:" + msg);
                waitDialog.dismiss();
                refreshListView.onRefreshComplete();
                // Only a failed pull-up is rolled back, e.g. page 3 fails and current returns to 2
                // so the next pull-up asks for 3 again; resets, reloads and edit reloads keep
                // their page.
                if (!down && !clearList && !isEdit && current > 1) {
                    current--;
                }
            }
        });
    }

    /**
     * Set by revoke just before reloading App.current's page; it makes processData patch the
     * single cancelled row instead of clearing or appending.
     */
    private boolean isEdit = false;

    /**
     * Parses one page reply and either patches a single row (edit reload) or replaces or extends
     * the list, then updates the no-data views and the adapter.
     */
    private void processData(String result) {
        waitDialog.dismiss();
        try {
            bean = GsonUtil.jsonToBean(result, MeetingRoomAptBean.class);
            // The server's room status refreshes the header on every load, but only when a header
            // exists and the status is non-empty.
            if (tvHeaderStatus != null && !TextUtils.isEmpty(bean.roomStatusStr)) {
                tvHeaderStatus.setText(bean.roomStatusStr);
            }
            if (isEdit) {
                isEdit = false;
                // An empty page here clears the whole list and shows the no-data view, even though
                // the edit reload fetched just one page.
                if (bean.data.rows.size() > 0) {
                    if ("-1".equals(flag)) {
                        tvMyNoData.setVisibility(View.GONE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                    }
                    // Finds App.bookId in the fresh page and puts that row at the same index in
                    // list, keeping scroll order; if the id is absent nothing changes. This branch
                    // returns before onRefreshComplete and before down and clearList are reset.
                    for (MeetingRoomAptBean.MeetingRoomAptItem i : bean.data.rows) {
                        if (i.id.equals(App.bookId)) {
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).id.equals(App.bookId)) {
                                    list.remove(j);
                                    list.add(j, i);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                } else {
                    list.clear();
                    if (flag.equals("-1")) {
                        tvMyNoData.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        } catch (Exception e) {
            // An exception from parsing or from the edit branch closes the screen rather than
            // showing a partial list.
            finish();
            return;
        }
        refreshListView.onRefreshComplete();
        // Clearing happens only after a successful reply, so a failed reset reload leaves the old
        // rows on screen.
        if (down || clearList) {
            clearList = false;
            down = false;
            list.clear();
        }
        if (bean.data != null) {
            // Rows are stamped with the page they were loaded from; when bean.data is null nothing
            // is added and the empty checks below run on the existing list.
            for (MeetingRoomAptBean.MeetingRoomAptItem item : bean.data.rows) {
                item.current = current;
            }
            list.addAll(bean.data.rows);
        }
        // No-data is shown only on page 1 with an empty list; on a later page the message stays
        // hidden, and a toast appears only if the list is also empty.
        if (current == 1 && list.size() == 0) {
            if (flag.equals("-1")) {
                tvMyNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }
        } else {
            if (flag.equals("-1")) {
                tvMyNoData.setVisibility(View.GONE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }
            if (current > 1 && list.size() == 0) {
                Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            }
        }
        // The adapter gets the shared list once; later loads only notify it.
        if (adapter == null) {
            adapter = new MeetingRoomDetailAdapter(this, list, 1, flag);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        refreshListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Turns a tapped position into a list index: in detail mode the first two positions are not
     * data rows, so position 2 is list index 0; in "-1" mode only one is, so position 1 is index
     * 0.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:" + position);
            int tmp;
            if ("-1".equals(flag)) {
                tmp = 1;
            } else {
                tmp = 2;
                // Taps on the non-data rows at the top of the detail list are ignored.
                if (position < 2) return;
            }
            Intent intent = new Intent(MeetingRoomBookedListActivity.this, MeetingRoomBookedDetailActivity.class);
            intent.putExtra("id", list.get(position - tmp).id);
            startActivity(intent);
        }
    };

    private void getReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("booked_list");
        filter.addAction("booked_meeting_room");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("booked_list--onReceive");
                // "booked_list" cancels App.bookId and refreshes that row; "booked_meeting_room"
                // reloads from the current page with a cleared list.
                switch (intent.getAction()) {
                    case "booked_list":
                        revoke();
                        break;
                    case "booked_meeting_room":
                        clearList = true;
                        getData();
                        break;
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Cancels the reservation named by App.bookId; on errorCode "1" it flags an edit reload of
     * page App.current so processData swaps just that row, otherwise it shows the server's
     * message.
     */
    private void revoke() {
        String url = App.APPHOST + "/roomApp/cancelRoomReservation";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", App.bookId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("取消会议室预定成功:" + responseInfo.result);
                ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
                if (resultBean.errorCode.equals("1")) {
                    Toast.makeText(MeetingRoomBookedListActivity.this, "撤销预约成功", Toast.LENGTH_SHORT).show();
                    isEdit = true;
                    // Edit reloads use App.current rather than the page last pulled, so the row is
                    // looked up on the page it was loaded from.
                    current = App.current;
                    getData();
                } else {
                    Toast.makeText(MeetingRoomBookedListActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("取消会议室预定失败：" + msg);
                Toast.makeText(MeetingRoomBookedListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPop() {
        BookMeetingRoomPop bookMeetingRoomPop = new BookMeetingRoomPop(this, this, id);
        popupWindow = bookMeetingRoomPop.initPop();
        popupWindow.showAtLocation(rlRoot, Gravity.CENTER, 0, 0);
        Utils.setBackGroiundAlpha(0.8f, this);
    }

    @OnClick({R.id.tv_title_left, R.id.tv_title_right, R.id.btn_meeting_room_order_list_order})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            // The order button is made visible only in detail mode, where item is set; the room's
            // projector and video flags are passed as booleans under "ifv" and "ifa".
            case R.id.btn_meeting_room_order_list_order:
                Intent bookIntent = new Intent(MeetingRoomBookedListActivity.this, MeetingRoomBookActivity.class);
                bookIntent.putExtra("id", id);
                if (item.ifSupportVoh) {
                    ifv = "1";
                } else {
                    ifv = "0";
                }
                bookIntent.putExtra("ifv", item.ifSupportVoh);
                if (item.ifSupportVedio) {
                    ifa = "1";
                } else {
                    ifa = "0";
                }
                bookIntent.putExtra("ifa", item.ifSupportVedio);
                startActivity(bookIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, including the first one, reloads page 1 and replaces the
        // list. initData does not load anything itself.
        clearList = true;
        current = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        // Null when initData threw before getReceiver ran, in which case there is nothing to
        // unregister.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
