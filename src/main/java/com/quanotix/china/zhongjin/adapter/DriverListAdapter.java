/*
 * Lists drivers with name, status, years of service and mobile number. Status text and colour come
 * from the status code. A Holder tagged onto each new row keeps the layout's default status
 * colours so that recycled rows can be reset to them. Tapping the mobile number sends a local
 * "call_driver" broadcast carrying that number for a receiver to handle.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.DriverListBean;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DriverListAdapter extends MyBaseAdapter<DriverListBean.Data> {
    public DriverListAdapter(Context context, List<DriverListBean.Data> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (null == view) {
            view = View.inflate(context, R.layout.item_driver_list, null);
            new Holder(view);
        }
        Holder holder = (Holder) view.getTag();
        final DriverListBean.Data item = list.get(position);
        holder.tvName.setText(item.driverName);

        // Text and colour are reset to the defaults first, so an unlisted code shows blank text in
        // the default colour rather than what a recycled row showed before.
        if (!TextUtils.isEmpty(item.driverStatus)) {
            holder.tvStatus.setText("");
            holder.tvStatus.setTextColor(holder.statusColors);
            switch (item.driverStatus) {
                case "WAITING":
                    holder.tvStatus.setText("待服务");
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.driver_free));
                    break;
                case "SERVICE":
                    holder.tvStatus.setText("服务中");
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.driver_working));
                    break;
                // STOP changes only the text; the colour stays the layout default.
                case "STOP":
                    holder.tvStatus.setText("停用");
                    break;
            }
        }else{
            holder.tvStatus.setText("空闲");
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.driver_avaiable));
        }
        String s = item.driverYear+" 年";

        // A null driverYear shows as "null 年", because %s formats null as "null".
        holder.tvYear.setText(String.format("%s 年", item.driverYear));
        holder.tvMobile.setText(item.mobile);

        // item is final so the listener sends the mobile number of the driver bound at this
        // moment.
        holder.tvMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("call_driver");
                intent.putExtra("phone",item.mobile);
                LocalBroadcastUtil.send(intent);
            }
        });

        return view;
    }

    private class Holder {
        @ViewInject(R.id.tv_item_driver_status)
        private TextView tvStatus;
        @ViewInject(R.id.tv_item_driver_name)
        private TextView tvName;
        @ViewInject(R.id.tv_item_driver_year)
        private TextView tvYear;
        @ViewInject(R.id.tv_item_driver_mobile)
        private TextView tvMobile;
        /**
         * The layout's original status colours, used to undo the colour set for an earlier driver.
         */
        private ColorStateList statusColors;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
            // This must run after inject, because tvStatus is null before it; it runs before any
            // bind, so it captures the layout's colours.
            statusColors = tvStatus.getTextColors();
        }
    }
}
