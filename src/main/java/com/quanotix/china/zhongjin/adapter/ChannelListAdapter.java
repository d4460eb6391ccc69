/*
 * Lists channels, each with an icon set by OAUtil.setOARes from the title, the title text, and a
 * right-hand marker that depends on app-wide state. Context and list are inherited from
 * MyBaseAdapter.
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
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.util.OAUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ChannelListAdapter extends MyBaseAdapter<ChannelBean> {
    public ChannelListAdapter(Context context, List<ChannelBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_channel_list, null);
            new Holder(convertView);
        }
        ChannelBean item = list.get(position);
        holder = (Holder) convertView.getTag();
        OAUtil.setOARes(item.title,holder.ivIcon);
        holder.tvName.setText(item.title);
        // While App.editChannel is set, the marker is a checkbox, checked when the title appears
        // in App.list; otherwise it is an arrow. Matching is by title, so two channels with the
        // same title share one checked state.
        if (App.editChannel) {
            if (App.list.contains(item.title)) {
                holder.ivCheck.setBackgroundResource(R.mipmap.car_ck);
            } else {
                holder.ivCheck.setBackgroundResource(R.mipmap.car_uck);
            }
        } else {
            holder.ivCheck.setBackgroundResource(R.mipmap.arrow_right);
        }

        return convertView;
    }

    class Holder {
        @ViewInject(R.id.iv_item_channel_list)
        private ImageView ivIcon;
        @ViewInject(R.id.iv_item_channel_list_check)
        private ImageView ivCheck;
        @ViewInject(R.id.tv_item_channel_list)
        private TextView tvName;
        /**
         * Tags the view before injection so the getTag call in getView finds this Holder.
         */
        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
