/*
 * Binds pending approval items (ToApproveBean.Data) into list rows, with a multi-select check mark
 * driven by the shared App.selectMode flag and the App.list of chosen ids. The string flag from
 * the constructor decides which item fields fill the two content lines. The holder is cached on
 * each row view through its tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.ToApproveBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 *
 * 审批模块 待办 adapter
 */
public class ToApproveAdapter extends MyBaseAdapter<ToApproveBean.Data> {
    /**
     * Holds only the holder of the most recently bound row; getView reassigns it on every call.
     */
    private Holder holder;
    /**
     * "0" shows entityName and "1" or "2" shows name, each with ownerName beside it; any other
     * value leaves those two text views as they were.
     */
    private String flag = "";

    public ToApproveAdapter(Context context, List<ToApproveBean.Data> list, String flag) {
        super(context, list);
        this.flag = flag;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_toapprove, null);
            holder = new Holder(convertView);
        }
        holder = (Holder) convertView.getTag();
        // The labels and start-time views are set on every bind because a recycled view may come
        // from any position in the list.
        holder.tv_item_review_name.setText("流程归属");
        holder.tv_item_review_type.setText("发起人");
        holder.tv_item_review_starttime.setVisibility(View.VISIBLE);
        holder.tv_item_review_starttime_content.setVisibility(View.VISIBLE);
        // App.selectMode is global, so a change to it shows only when the list redraws, for
        // example after notifyDataSetChanged.
        if (App.selectMode) {
            holder.iv_item_review_check.setVisibility(View.VISIBLE);
        } else {
            holder.iv_item_review_check.setVisibility(View.GONE);

        }
        // The checked state is looked up by item id in App.list, so it stays correct across
        // scrolling; an id present in App.list shows item_review_checked.
        if (App.list.contains(list.get(position).id)) {
            holder.iv_item_review_check.setBackgroundResource(R.mipmap.item_review_checked);
        } else {
            holder.iv_item_review_check.setBackgroundResource(R.mipmap.item_review_unchecked);
        }
        holder.tv_item_review_title.setText(list.get(position).proceeding);
        holder.tv_item_review_starttime_content.setText(Utils.formateDate(list.get(position).startTime));

        if (flag.equals("0")) {
            holder.tv_item_review_name_content.setText(list.get(position).entityName);
            holder.tv_item_review_type_content.setText(list.get(position).ownerName);
        } else if (flag.equals("1") || flag.equals("2")) {
            holder.tv_item_review_name_content.setText(list.get(position).name);
            holder.tv_item_review_type_content.setText(list.get(position).ownerName);
        }
        return convertView;
    }

    private class Holder {
        @ViewInject(R.id.iv_item_review_check)
        private ImageView iv_item_review_check;

        @ViewInject(R.id.tv_item_review_name)
        private TextView tv_item_review_name;

        @ViewInject(R.id.tv_item_review_name_content)
        private TextView tv_item_review_name_content;

        @ViewInject(R.id.tv_item_review_type)
        private TextView tv_item_review_type;

        @ViewInject(R.id.tv_item_review_type_content)
        private TextView tv_item_review_type_content;

        @ViewInject(R.id.tv_item_review_starttime)
        private TextView tv_item_review_starttime;

        @ViewInject(R.id.tv_item_review_starttime_content)
        private TextView tv_item_review_starttime_content;

        @ViewInject(R.id.tv_item_review_title)
        private TextView tv_item_review_title;

        Holder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);

        }
    }
}
