/*
 * Lists candidate approvers as rows of string arrays, showing element 4 and element 1 joined by a
 * colon. Each row has a check icon whose image and visibility come from the global App.position
 * and App.selectMode. Because those globals are read when a row is drawn, each row shows whatever
 * they hold at the time the list redraws.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 审批人
 */
public class ApproverAdapter extends MyBaseAdapter<String[]> {

    public ApproverAdapter(Context context, List<String[]> list) {
        super(context, list);
        // A new list starts with nothing selected; ApproveActivity sets App.position = 0 after
        // this for a single approver.
        App.position = -1;
    }

    private Holder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_approver, null);
            new Holder(convertView);
        }
        holder = (Holder) convertView.getTag();

        /** 是否显示选择框 */
        if (App.selectMode) {
            // When App.selectMode is true the check icon is removed from the layout; otherwise it
            // is shown.
            holder.iv_item_review_user.setVisibility(View.GONE);
        } else {
            holder.iv_item_review_user.setVisibility(View.VISIBLE);
        }
        /** 是否被选中 */
        if (position == App.position) {
            // Only the row whose index equals App.position gets the checked image. With
            // App.position at -1, as set in the constructor, no row matches, so every row shows
            // unchecked.
            holder.iv_item_review_user.setBackgroundResource(R.mipmap.item_review_checked);
        } else {
            holder.iv_item_review_user.setBackgroundResource(R.mipmap.item_review_unchecked);
        }
        // Each array needs at least five elements. For example, {a, b, c, d, e} shows as e, then
        // ":  ", then b.
        holder.tv_item_review_user.setText(list.get(position)[4] + ":  " + list.get(position)[1]);

        return convertView;
    }

    private class Holder {
        @ViewInject (R.id.iv_item_review_user)
        private ImageView iv_item_review_user;
        @ViewInject (R.id.tv_item_review_user)
        private TextView tv_item_review_user;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
