/*
 * Binds exam list entries into item_exam rows showing the test name, a line with question count
 * and total minutes, and a state label whose text and color follow the status code.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.ExamBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * @Desc 考试页面 Adapter
 */
public class ExamAdapter extends MyBaseAdapter<ExamBean.Item> {

    public ExamAdapter(Context context, List<ExamBean.Item> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exam, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();
        final ExamBean.Item item = list.get(position);

        holder.tvName.setText(item.testName);
        // For example, testNumber 20 and testTime 60 give "共 20 题，总时间 60 分钟" (20 questions, 60
        // minutes in total). %s takes any type, so each field prints in its string form.
        holder.tvInfo.setText(String.format("共 %s 题，总时间 %s 分钟", item.testNumber, item.testTime));

        // Each code from "00" to "04" picks its own color, exam_state_0 to exam_state_4. "02"
        // shows the entry's personStore text instead of a fixed word. Any other code sets nothing,
        // so the label keeps the text and color last set on that view.
        switch (item.status) {
            case "00":
                holder.tvState.setText("未开始");
                holder.tvState.setTextColor(context.getResources().getColor(R.color.exam_state_0));
                break;
            case "01":
                holder.tvState.setText("进行中");
                holder.tvState.setTextColor(context.getResources().getColor(R.color.exam_state_1));
                break;
            case "02":
                holder.tvState.setText(item.personStore);
                holder.tvState.setTextColor(context.getResources().getColor(R.color.exam_state_2));
                break;
            case "03":
                holder.tvState.setText("已过期");
                holder.tvState.setTextColor(context.getResources().getColor(R.color.exam_state_3));
                break;
            case "04":
                holder.tvState.setText("已结束");
                holder.tvState.setTextColor(context.getResources().getColor(R.color.exam_state_4));
                break;
        }
        return convertView;
    }

    class Holder {

        @ViewInject(R.id.tv_item_exam_name)
        private TextView tvName;
        @ViewInject(R.id.tv_item_exam_info)
        private TextView tvInfo;
        @ViewInject(R.id.tv_item_exam_state)
        private TextView tvState;

        /**
         * The holder is tagged before injection so getView can read it back with getTag on
         * recycled rows.
         */
        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
