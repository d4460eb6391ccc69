/*
 * Shows one meeting's details: the ID passed in the Intent is posted to the server, and the JSON
 * reply fills the header fields, a swipeable pager of agenda entries and a list of attachments.
 * getData sends the request and its success callback hands the body to processData, which builds
 * all views once. Agenda pages are built up front, but each page loads its content only when it
 * first becomes visible, through the page-change listener; tapping an attachment opens the
 * download screen.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.AgendaPagerAdapter;
import com.quanotix.china.zhongjin.adapter.MeetingAttachmentAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.MeetingDetailBean;
import com.quanotix.china.zhongjin.pager.AgendaPager;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MeetingDetailActivity extends BaseActivity {

    @ViewInject(R.id.nav_back)
    private ImageView nav_back;
    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.tv_item_review_type_statec)
    private TextView tv_item_review_type_statecs;
    @ViewInject(R.id.tv_item_review_type_timec)
    private TextView tv_item_review_type_timec;
    @ViewInject(R.id.tv_item_meeting_d_typec)
    private TextView tv_item_meeting_d_typec;
    @ViewInject(R.id.tv_item_meeting_d_title)
    private TextView tv_item_meeting_d_title;
    @ViewInject(R.id.lv_item_meeting_d_agenda)
    private ListView lv_item_meeting_d_agenda;
    @ViewInject(R.id.tv_meeting_d_agenda_nodata)
    private TextView tv_meeting_d_agenda_nodata;
    @ViewInject(R.id.cpi_meeting_detail)
    private CirclePageIndicator cpi_meeting_detail;
    @ViewInject(R.id.vp_meeting_detail)
    private ViewPager vp_meeting_detail;
    @ViewInject(R.id.tv_item_meeting_d_fl_nodata)
    private TextView tv_item_meeting_d_fl_nodata;
    @ViewInject(R.id.sv_meeting_detail)
    private ScrollView sv_meeting_detail;

    /**
     * Backs the attachment ListView; the click listener indexes this same list, so a row position
     * maps directly to the attachment passed on.
     */
    private List<MeetingDetailBean.AttachmentData> attachmentList = new ArrayList<>();

    private MeetingAttachmentAdapter meetingAttachmentAdapter;
    /**
     * Meeting ID read from the "id" Intent extra in onCreate and sent as the request body's "id"
     * parameter; it is null when the extra is absent.
     */
    private String id;
    private SqlUtil sqlUtil;
    private WaitDialog waitDialog;
    private MeetingDetailBean bean;
    private MeetingDetailBean.Meeting meeting;
    private List<MeetingDetailBean.AgendaData> agendaList = new ArrayList<>();

    private AgendaPagerAdapter agendaPagerAdapter;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_meeting_detail);
        ViewUtils.inject(this);
        App.getInstance().addActivity(this);

        nav_title.setText("会议详情");
        // Read before getData so the request below carries this meeting's ID.
        id = getIntent().getStringExtra("id");
        waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        sqlUtil = new SqlUtil(getApplicationContext());
        // The listener is attached before any data arrives; clicks can only happen once
        // processData has set the attachment adapter.
        lv_item_meeting_d_agenda.setOnItemClickListener(onItemClickListener);
        getData();
    }

    private void getData() {
        waitDialog.show();
        // The request reuses the app-wide cookie store, so it runs within the session already held
        // in App.cookieStore.
        String url = App.APPHOST + "/meetting/meettingForm.json";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("id", id);
        // The body carries the meeting ID plus a fixed "flag" value of "m".
        requestParams.addBodyParameter("flag", "m");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("会议详情请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the dialog is closed but nothing else changes; the scroll view stays
                // in its layout state because only processData makes it visible.
                LogUtils.e("会议详情请求失败:" + s);
                waitDialog.dismiss();
            }
        });
    }

    private void processData(String json) {
        // The dialog is closed and the scroll view shown before parsing, so they stay this way
        // even when parsing fails and the method returns early.
        waitDialog.dismiss();
        sv_meeting_detail.setVisibility(View.VISIBLE);
        try {
            bean = GsonUtil.jsonToBean(json, MeetingDetailBean.class);
        } catch (Exception e) {
            // A server-side error usually means the session expired, so go back to login
            if (json.contains("服务器端异常")) {
                LogUtils.e("服务器端异常------------------------");
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
            return;
        }

        // Sets the app-wide vote flag for other screens: any non-empty isOpenVote string, whatever
        // its content, turns it on, while null or "" turns it off.
        App.isOpenVote = !TextUtils.isEmpty(bean.isOpenVote);

        meeting = bean.meeting;

        tv_item_meeting_d_title.setText(meeting.name);
        tv_item_meeting_d_typec.setText(meeting.meetingType);
        tv_item_review_type_timec.setText(meeting.meetingTime);
        // The raw status code is turned into a display name through a local table lookup, with "7"
        // passed as the second argument to selectStaticName.
        tv_item_review_type_statecs.setText(sqlUtil.selectStaticName(meeting.status, "7"));
        // With agenda entries the pager and its dot indicator are shown and the "no data" text
        // hidden; with none, the else branch reverses all three.
        if (bean.agendaList.size() > 0) {
            cpi_meeting_detail.setVisibility(View.VISIBLE);
            vp_meeting_detail.setVisibility(View.VISIBLE);
            tv_item_meeting_d_fl_nodata.setVisibility(View.GONE);
            // Both lists start empty and processData runs once per screen, so addAll here just
            // copies the server's entries; for example, three agenda entries produce three
            // AgendaPager objects.
            agendaList.addAll(bean.agendaList);
            for (int i = 0; i < agendaList.size(); i++) {
                agendaPagers.add(new AgendaPager(getApplicationContext(), agendaList.get(i), meeting));
            }
            agendaPagerAdapter = new AgendaPagerAdapter(agendaPagers);
            vp_meeting_detail.setAdapter(agendaPagerAdapter);
            // setViewPager makes the indicator track the pager, and the page listener is then
            // registered on the indicator, which passes page events on to it.
            cpi_meeting_detail.setViewPager(vp_meeting_detail);
            cpi_meeting_detail.setOnPageChangeListener(onPageChangeListener);
            // Page 0 is visible at once but never triggers onPageSelected, so it is initialised
            // here by hand; the guard above ensures index 0 exists.
            agendaPagers.get(0).initData();
        } else {
            cpi_meeting_detail.setVisibility(View.GONE);
            vp_meeting_detail.setVisibility(View.GONE);
            tv_item_meeting_d_fl_nodata.setVisibility(View.VISIBLE);
        }

        if (bean.attachmentList.size() > 0) {
            lv_item_meeting_d_agenda.setVisibility(View.VISIBLE);
            tv_meeting_d_agenda_nodata.setVisibility(View.GONE);
            attachmentList.addAll(bean.attachmentList);
            meetingAttachmentAdapter = new MeetingAttachmentAdapter(getApplicationContext(), attachmentList);
            lv_item_meeting_d_agenda.setAdapter(meetingAttachmentAdapter);
        } else {
            lv_item_meeting_d_agenda.setVisibility(View.GONE);
            tv_meeting_d_agenda_nodata.setVisibility(View.VISIBLE);
        }
        // Once everything is filled in, the view is scrolled back to the top so the header shows
        // first.
        sv_meeting_detail.smoothScrollTo(0, 0);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e(attachmentList.get(position).originalFileName);
            Intent intent = new Intent(getApplicationContext(), DownloadMeetingDetailFileActivity.class);
            Bundle bundle = new Bundle();
            // The chosen attachment is passed whole as a Serializable under the "data" key for the
            // download screen to read.
            bundle.putSerializable("data", attachmentList.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @OnClick(R.id.nav_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Field initialisers run when the object is built, so this list exists before processData
     * fills it, even though it is declared below that method.
     */
    private List<AgendaPager> agendaPagers = new ArrayList<AgendaPager>();
    private int currentPage = 0;
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every selection calls initData on that page, including pages seen before; for
            // example, swiping from page 0 to page 2 sets currentPage to 2 and initialises pager
            // 2.
            currentPage = position;
            agendaPagers.get(position).initData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
