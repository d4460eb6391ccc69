/*
 * Shows one meeting agenda item as a page: initView inflates the layout, binds the annotated
 * TextViews and makes the whole page open AgendaDetailActivity, and initData then fills those
 * views from the AgendaData passed in. Progress, type and status codes become display names
 * through SqlUtil.selectStaticName, each called with its own category argument, and the
 * participant list is reduced to names. initData depends on the fields that ViewUtils.inject sets
 * in initView, so initView must run first.
 */
package com.quanotix.china.zhongjin.pager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.AgendaDetailActivity;
import com.quanotix.china.zhongjin.base.BasePager;
import com.quanotix.china.zhongjin.bean.MeetingDetailBean;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 议程
 */
public class AgendaPager extends BasePager {
    @ViewInject(R.id.tv_pager_agenda_title)
    private TextView tv_pager_agenda_title;
    @ViewInject(R.id.tv_pager_agenda_progress)
    private TextView tv_pager_agenda_progress;
    @ViewInject(R.id.tv_pager_agenda_typec)
    private TextView tv_pager_agenda_typec;
    @ViewInject(R.id.tv_pager_agenda_statec)
    private TextView tv_pager_agenda_statec;
    @ViewInject(R.id.tv_pager_agenda_voterc)
    private TextView tv_pager_agenda_voterc;
    private MeetingDetailBean.AgendaData agendaData;
    private MeetingDetailBean.Meeting meeting;
    private SqlUtil sqlUtil;

    public AgendaPager(Context context, MeetingDetailBean.AgendaData agendaData, MeetingDetailBean.Meeting meeting) {
        super(context);
        this.agendaData = agendaData;
        this.meeting = meeting;
        sqlUtil = new SqlUtil(context);
    }

    @Override
    public View initView() {
        View v = View.inflate(context, R.layout.pager_agenda, null);
        // The listener reads agendaData and meeting when the page is tapped and passes the agenda
        // id, config id, meeting id and project id as extras to the detail screen.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AgendaDetailActivity.class);
                intent.putExtra("id", agendaData.id);
                intent.putExtra("configId", agendaData.meetingConfigId);
                intent.putExtra("meetingId", meeting.id);
                intent.putExtra("projectId", agendaData.projectId);
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, so this flag lets the click work whatever context the
                // pager was built with.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        ViewUtils.inject(this, v);
        return v;
    }

    @Override
    public void initData() {
        // Names longer than 16 characters are cut to their first 16 followed by "...", so a
        // 20-character name shows 16 characters plus the dots, while a name of exactly 16 is shown
        // whole.
        if (!TextUtils.isEmpty(agendaData.projectAgendaName) && agendaData.projectAgendaName.length() > 16) {
            tv_pager_agenda_title.setText(String.format("%s...", agendaData.projectAgendaName.substring(0, 16)));
        } else {
            tv_pager_agenda_title.setText(agendaData.projectAgendaName);
        }
        tv_pager_agenda_progress.setText(sqlUtil.selectStaticName(agendaData.considerationState, "3"));
        tv_pager_agenda_typec.setText(sqlUtil.selectStaticName(agendaData.projectClassify, "5"));
        tv_pager_agenda_statec.setText(sqlUtil.selectStaticName(agendaData.status, "4"));
        // participants is a comma-separated list in which each entry's name comes before its first
        // colon; for "A:1,B:2" the loop builds "A，B，" and the trailing full-width comma is
        // trimmed, giving "A，B".
        if (!TextUtils.isEmpty(agendaData.participants)) {
            String[] split = agendaData.participants.split(",");
            StringBuilder voter = new StringBuilder();
            if (split.length > 0) {
                for (String s : split) {
                    voter.append(s.substring(0, s.indexOf(":"))).append("，");
                }
                tv_pager_agenda_voterc.setText(voter.substring(0, voter.length() - 1));
            }
        }
    }
}
