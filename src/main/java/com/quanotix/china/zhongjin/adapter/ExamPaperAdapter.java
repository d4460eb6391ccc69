/*
 * Binds exam answer options into item_exam_paper rows: each row shows an option's prefix text and
 * option name, and the prefix's background marks whether the option is selected.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.PaperBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * @Desc 考试页面 Adapter
 */
public class ExamPaperAdapter extends MyBaseAdapter<PaperBean.AnswerItem> {

    public ExamPaperAdapter(Context context, List<PaperBean.AnswerItem> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exam_paper, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();
        final PaperBean.AnswerItem item = list.get(position);

        holder.tvContent.setText(item.optionName);
        holder.tvPre.setText(item.preStr);

        // slt picks between the selected and unselected backgrounds on every bind, so a recycled
        // row never keeps the previous option's look.
        if (item.slt) {
            holder.tvPre.setBackgroundResource(R.drawable.bg_exam_slt);
        } else {
            holder.tvPre.setBackgroundResource(R.drawable.bg_exam_unslt);
        }

        return convertView;
    }

    class Holder {

        @ViewInject(R.id.tv_item_exampaper_1)
        private TextView tvPre;
        @ViewInject(R.id.tv_item_exampaper_2)
        private TextView tvContent;

        /**
         * The holder is tagged before ViewUtils.inject fills its fields, so getView finds it on
         * reused rows.
         */
        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
