/*
 * Lets a user fill in and submit a reservation for the room whose id arrives in the launching
 * Intent. initView inflates the layout, injects the annotated views and attaches four switch
 * listeners that keep string flags in fields. initData then reads the Intent, fills in the default
 * date and times, registers a local broadcast receiver and fetches leader names. Tapping the
 * leader field shows a popup over those names, and a "leader_seleted" broadcast stores the chosen
 * name and its matching value. Submit runs validateForm, which checks the date window and the time
 * order before submit posts every field and flag; onDestroy unregisters the receiver.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.LeaderBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.quanotix.china.zhongjin.view.LeaderListPop;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * initView and initData are BaseActivity overrides. initData touches views that exist only after
 * initView has called setContentView and ViewUtils.inject, so it must run second.
 */
public class MeetingRoomBookActivity extends BaseActivity {


    //自定义titlebar
    @ViewInject(R.id.iv_back)
    private ImageView back;
    @ViewInject(R.id.tv_title)
    private TextView title;

    @ViewInject(R.id.tv_meeting_room_book_date)
    private TextView tvDate;
    @ViewInject(R.id.tv_meeting_room_book_start_time)
    private TextView tvStartTime;
    @ViewInject(R.id.tv_meeting_room_book_end_time)
    private TextView tvEndTime;
    @ViewInject(R.id.tv_meeting_room_book_leader)
    private TextView tvLeader;

    @ViewInject(R.id.sw_meeting_room_book_highunit)
    private Switch swHighUnit;
    @ViewInject(R.id.sw_meeting_room_boom_foreign)
    private Switch swForeign;
    @ViewInject(R.id.sw_meeting_room_boom_video)
    private Switch swVideo;
    @ViewInject(R.id.sw_meeting_room_boom_audio)
    private Switch swAudio;

    @ViewInject(R.id.et_pop_book_meeting_room_tel)
    private EditText etPhone;
    @ViewInject(R.id.et_meeting_room_book_other)
    private EditText etOther;

    @ViewInject(R.id.btn_meeting_room_book_cancel)
    private Button btnCancel;
    @ViewInject(R.id.btn_meeting_room_book_submit)
    private Button btnSubmit;

    /**
     * Holds the latest leader popup; each tap on the leader field builds a new one and overwrites
     * this reference.
     */
    private PopupWindow popupWindow;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    //是否有更高单位
    private String swh = "";
    //是否有外宾
    private String swf = "";
    //是否需要视频
    private String ifNeedVoh = "";
    //是否需要音响
    private String ifNeedVedio = "";

    /**
     * Intent flags for whether video (ifv) and audio (ifa) are available. When a flag is false,
     * its switch is made unclickable.
     */
    private boolean ifa;
    private boolean ifv;

    /**
     * Room id from the Intent, posted as room.id; it is null when the Intent has no "id" extra.
     */
    private String id;

    /**
     * Each of the four listeners maps its switch to a string flag: checked gives "1" and unchecked
     * gives "". submit posts these strings as they stand. This one drives swh, posted as
     * hasHigherUnit.
     */
    Switch.OnCheckedChangeListener onCheckedChangeListener1 = new Switch
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                swh = "1";
            } else {
                swh = "";
            }
        }
    };

    /**
     * Drives swf, posted as hasForeignGuest.
     */
    Switch.OnCheckedChangeListener onCheckedChangeListener2 = new Switch
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                swf = "1";
            } else {
                swf = "";
            }
        }
    };

    /**
     * Attached to swVideo; drives ifNeedVoh, posted under that name.
     */
    Switch.OnCheckedChangeListener onCheckedChangeListener3 = new Switch
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                ifNeedVoh = "1";
            } else {
                ifNeedVoh = "";
            }
        }
    };

    /**
     * Attached to swAudio; drives ifNeedVedio, posted under that name.
     */
    Switch.OnCheckedChangeListener onCheckedChangeListener4 = new Switch
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                ifNeedVedio = "1";
            } else {
                ifNeedVedio = "";
            }
        }
    };

    /**
     * Parsed leader response. It stays null until getLeaderList succeeds, and getLeaderTypeId
     * reads its entries.
     */
    private LeaderBean leaderBean;
    /**
     * Display names in server order, appended by getLeaderList and passed to each LeaderListPop.
     */
    private List<String> leaderList = new ArrayList<>();
    private String leaderStr;
    /**
     * Value sent as leaderType. It stays "" when no leader has been picked or the picked name
     * matches no entry.
     */
    private String leaderTypeValue = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_meeting_room_book);
        // Fills the @ViewInject fields and binds the @OnClick handler; every view access below
        // depends on this running after setContentView.
        ViewUtils.inject(this);

        title.setText("预约会议室");

        swHighUnit.setOnCheckedChangeListener(onCheckedChangeListener1);
        swForeign.setOnCheckedChangeListener(onCheckedChangeListener2);
        swVideo.setOnCheckedChangeListener(onCheckedChangeListener3);
        swAudio.setOnCheckedChangeListener(onCheckedChangeListener4);
    }

    @Override
    public void initData() {

        id = getIntent().getStringExtra("id");
        ifv = getIntent().getBooleanExtra("ifv",false);
        ifa = getIntent().getBooleanExtra("ifa",false);

        // Only tapping is blocked. The flag keeps whatever its listener last set, which is ""
        // unless the switch has changed.
        if (!ifv) {
            swVideo.setClickable(false);
        }

        if (!ifa) {
            swAudio.setClickable(false);
        }

        // validateForm parses these texts, so they must hold values before the user can press
        // submit.
        setDefaultValue();

        initReceiver();
        getLeaderList();
    }

    private void setDefaultValue() {
        // The date and both times start from Utils' current values. An identical start and end
        // time passes the order check in validateForm.
        tvDate.setText(Utils.getCurrentTime("1"));
        tvStartTime.setText(Utils.getCurrentTime("3"));
        tvEndTime.setText(Utils.getCurrentTime("3"));
    }

    /**
     * 获取领导列表
     */
    private void getLeaderList() {
        // The request carries the shared App.cookieStore, so it runs under whatever session that
        // store holds.
        String url = App.APPHOST + "/base/getParameters?parameters=leaderType";

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("获取领导列表请求成功:" + responseInfo.result);
                try {
                    leaderBean = GsonUtil.jsonToBean(responseInfo.result, LeaderBean.class);
                    // Names are appended, so each successful response adds to the list. Any
                    // exception is discarded by the empty catch, leaving the names added so far.
                    if (leaderBean != null && leaderBean.leaderType.size() > 0) {
                        for (int i = 0; i < leaderBean.leaderType.size(); i++) {
                            leaderList.add(leaderBean.leaderType.get(i).name);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("获取领导列表请求失败:" + msg);
            }
        });
    }

    /**
     * 表单校验
     */
    private void validateForm() {

        String date = tvDate.getText().toString().trim();
        // compareDate returns 0 for an accepted date, -1 for a date before today and -2 for more
        // than 14 days ahead. It may be called twice here.
        if (compareDate(date) == -1) {
            Toast.makeText(this, "选择的日期不能早于当前日期", Toast.LENGTH_SHORT).show();
        } else if (compareDate(date) == -2) {
            Toast.makeText(this, "只能预约14天之内的会议室", Toast.LENGTH_SHORT).show();
        } else {

            String startTime = tvStartTime.getText().toString().trim();
            String endTime = tvEndTime.getText().toString().trim();

            // Times are expected as "HH:mm". The pieces are kept as strings for submit and as
            // integers for the order check.
            String[] split = startTime.split(":");
            final Integer[] start = {Integer.parseInt(split[0]), Integer.parseInt(split[1])};

            String[] split1 = endTime.split(":");
            final Integer[] end = {Integer.parseInt(split1[0]), Integer.parseInt(split1[1])};

            //判断日期为当天时
            if (Utils.isToday(date) && !compareTime(startTime)) {
                Toast.makeText(this, "开始时间不能早于当前时间", Toast.LENGTH_SHORT).show();
            } else {
                // Hours are compared first, then minutes when the hours tie. For example, 10:15 to
                // 09:50 fails on hours and 09:50 to 09:40 fails on minutes, while 09:50 to 09:50
                // is allowed.
                if (end[0] < start[0]) {
                    Toast.makeText(MeetingRoomBookActivity.this, "开始时间不能晚于结束时间", Toast
                            .LENGTH_SHORT).show();
                } else if (start[0] == end[0] && end[1] < start[1]) {
                    Toast.makeText(MeetingRoomBookActivity.this, "开始时间不能晚于结束时间", Toast
                            .LENGTH_SHORT).show();
                } else {
                    // The button is disabled before the request so repeated taps cannot send
                    // duplicate bookings. submit re-enables it on every failure path and closes
                    // the screen on success.
                    btnSubmit.setClickable(false);
                    String tel = etPhone.getText().toString().trim();
                    String comment = etOther.getText().toString().trim();
                    submit(split[0], split[1], split1[0], split1[1], tel, comment);
                }


            }


        }

    }

    /**
     * 提交请求
     *
     * @param startHour 开始小时
     * @param startMinute 开始分钟
     * @param endHour 结束小时
     * @param endMinute 结束分钟
     * @param contactInfo 联系电话
     * @param memo 备注
     */
    private void submit(String startHour, String startMinute, String endHour, String endMinute,
                        String contactInfo, String memo) {
        String url = App.APPHOST + "/roomApp/saveRoomReservation";

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);

        RequestParams params = new RequestParams();
        // The date is read from the view again here, so it is the same text validateForm checked.
        params.addBodyParameter("bookedDate", tvDate.getText().toString().trim());
        params.addBodyParameter("startHour", startHour);
        params.addBodyParameter("startMinute", startMinute);
        params.addBodyParameter("endHour", endHour);
        params.addBodyParameter("endMinute", endMinute);
        params.addBodyParameter("contactInfo", contactInfo);
        params.addBodyParameter("mome", memo);
        params.addBodyParameter("room.id", id);
        // Empty strings are sent for an unpicked leader and for unchecked switches, so every
        // parameter is always present in the body.
        params.addBodyParameter("leaderType", leaderTypeValue);
        params.addBodyParameter("hasForeignGuest", swf);
        params.addBodyParameter("hasHigherUnit", swh);
        params.addBodyParameter("ifNeedVoh", ifNeedVoh);
        params.addBodyParameter("ifNeedVedio", ifNeedVedio);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("预约请求成功:" + responseInfo.result);
                try {
                    ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean
                            .class);
                    // Only errorCode "1" counts as success; any other code shows the server msg. A
                    // null bean or missing field throws into the catch and gives a generic failure
                    // message.
                    if (resultBean.errorCode.equals("1")) {
                        Toast.makeText(MeetingRoomBookActivity.this, "预约成功", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        Toast.makeText(MeetingRoomBookActivity.this, "预约失败:" + resultBean.msg,
                                Toast.LENGTH_SHORT).show();
                        btnSubmit.setClickable(true);
                    }
                } catch (Exception e) {
                    Toast.makeText(MeetingRoomBookActivity.this,"预约失败",Toast
                            .LENGTH_SHORT).show();
                    btnSubmit.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("预约请求失败:" + msg);
                Toast.makeText(MeetingRoomBookActivity.this, "预约失败:" + msg, Toast.LENGTH_SHORT)
                        .show();
                btnSubmit.setClickable(true);
            }
        });

    }

    //获取领导id
    private void getLeaderTypeId() {
        // Copies the value of the first entry whose display name equals the picked name. With no
        // match, leaderTypeValue keeps its previous value. It reads leaderBean directly, so the
        // leader list must already have loaded.
        for (LeaderBean.LeaderType l : leaderBean.leaderType) {
            if (l.name.equals(leaderStr)) {
                leaderTypeValue = l.value;
                break;
            }
        }
    }

    /**
     * 预约日期不能在当前日期之前
     */
    private int compareDate(String s) {
        // Parsing with yy-MM-dd drops the time of day, so both sides are midnight of their day and
        // the comparison is by calendar day.
        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
        try {
            LogUtils.e("----" + df.parse(s).getTime() + "----" + df.parse(Utils.getCurrentTime
                    ("1")).getTime());
            if (df.parse(s).getTime() < df.parse(Utils.getCurrentTime("1")).getTime()) {
                return -1;
            } else if (df.parse(s).getTime() - df.parse(Utils.getCurrentTime("1")).getTime() >
                    1000 * 60 * 60 * 24 * 14) {
                return -2;
            }
        } catch (ParseException e) {
            // A date that fails to parse falls through to 0 and is treated as accepted.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 预约时间不能在当前时间之前
     *
     * @param s "HH:mm"
     * @return true/false
     */
    private boolean compareTime(String s) {
        // Both strings are parsed with HH:mm onto the same base day, so only hour and minute
        // count. A start equal to the current minute returns false and is rejected.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        try {
            if (df.parse(s).getTime() <= df.parse(Utils.getCurrentTime("3")).getTime()) {
                return false;
            }
        } catch (ParseException e) {
            // An unparseable time falls through to true and passes the check.
            e.printStackTrace();
        }
        return true;
    }

    private void showLeaderList() {
        // A new popup is built on every tap from the current leaderList. If the leader request has
        // not finished, the popup gets whatever names are in the list so far.
        LeaderListPop leaderListPop = new LeaderListPop(this, MeetingRoomBookActivity.this,
                leaderList);
        popupWindow = leaderListPop.initPop();
        popupWindow.showAsDropDown(tvLeader);
    }

    /**
     * 初始化广播接收器
     */
    private void initReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Only the leader_seleted action is handled; its "leader" extra carries the chosen display
        // name.
        filter.addAction("leader_seleted");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "leader_seleted":
                            leaderStr = intent.getStringExtra
                                    ("leader");
                            // The value lookup runs before the label changes, so leaderTypeValue
                            // matches the shown name whenever a match exists.
                            getLeaderTypeId();
                            tvLeader.setText(leaderStr);
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an activity destroyed before initData registered the receiver.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.btn_meeting_room_book_cancel
            , R.id.btn_meeting_room_book_submit, R.id.tv_meeting_room_book_leader,
            R.id.tv_meeting_room_book_start_time, R.id.tv_meeting_room_book_end_time, R.id
            .tv_meeting_room_book_date})
    private void onClick(View v) {
        // Back and Cancel both finish without sending anything. The three pickers write straight
        // into their text views, which validateForm later reads.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_meeting_room_book_cancel:
                finish();
                break;
            case R.id.btn_meeting_room_book_submit:
                validateForm();
                break;
            case R.id.tv_meeting_room_book_leader:
                showLeaderList();
                break;
            case R.id.tv_meeting_room_book_start_time:
                Utils.setTime(this, tvStartTime);
                break;
            case R.id.tv_meeting_room_book_end_time:
                Utils.setTime(this, tvEndTime);
                break;
            case R.id.tv_meeting_room_book_date:
                Utils.setDate(this, tvDate, 3);
                break;
        }
    }
}
