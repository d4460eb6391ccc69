/*
 * Lists approval history entries, one ApproveRecordBean.Data per row: end time, task name,
 * approver, opinion and the next node's approver. Views are recycled through a Holder stored as
 * the row's tag. The shared holder field only carries that Holder within one getView call.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.ApproveRecordBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ApproveRecordAdapter extends MyBaseAdapter<ApproveRecordBean.Data> {

    public ApproveRecordAdapter(Context context, List<ApproveRecordBean.Data> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_approve_record, null);
            new Holder(convertView);
        }
        // The Holder comes from the tag set when the row was first inflated. For the time, a flag
        // of "1" shows endTime as received; any other flag, null or empty included, formats it
        // with Utils.formateDate.
        holder = (Holder) convertView.getTag();

        // 时间
        if (!TextUtils.isEmpty(list.get(position).flag)&&list.get(position).flag.equals("1")) {
            holder.tv_item_approve_record_time.setText(list.get(position).endTime);
        } else {
            holder.tv_item_approve_record_time.setText(Utils.formateDate(list.get(position).endTime));
        }

        // 标题
        if (list.get(position).taskName.length()>20) {
            // Names longer than 20 characters keep their first 17 plus "...", so the shown title
            // is at most 20 characters. For example, a 25-character name shows characters 0 to 16
            // followed by "...".
            holder.tv_item_approve_record_title.setText(list.get(position).taskName.substring(0,17)+"...");
        }else {
            holder.tv_item_approve_record_title.setText(list.get(position).taskName);
        }
        // 审批人
        holder.tv_item_task_approver.setText(list.get(position).assignee);
        // 意见
        holder.tv_item_approve_record_opinion.setText(list.get(position).yj);
        // 下一节点审批人
        holder.tv_item_approve_record_next.setText(list.get(position).nextUser);

        return convertView;
    }

    /**
     * Shared across calls, but always set from the current row's tag before use, so it carries no
     * state from one row to the next.
     */
    private Holder holder;

    class Holder {
        @ViewInject (R.id.tv_item_approve_record_time)
        private TextView tv_item_approve_record_time;
        @ViewInject (R.id.tv_item_approve_record_title)
        private TextView tv_item_approve_record_title;
        @ViewInject (R.id.tv_item_task_approver)
        private TextView tv_item_task_approver;
        @ViewInject (R.id.tv_item_approve_record_opinion)
        private TextView tv_item_approve_record_opinion;
        @ViewInject (R.id.tv_item_approve_record_next)
        private TextView tv_item_approve_record_next;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
