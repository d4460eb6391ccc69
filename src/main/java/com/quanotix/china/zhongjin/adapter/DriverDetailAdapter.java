/*
 * Shows a driver's reservations, one row each, as fixed labels paired with values. The values are
 * the booked date formatted by Utils.formateDate in style 1, a status label mapped from the status
 * code, the car number, and the organization name. Rows are recycled through a Holder tagged onto
 * each newly inflated view.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.DriverDetailBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DriverDetailAdapter extends MyBaseAdapter<DriverDetailBean.Data> {
    public DriverDetailAdapter(Context context, List<DriverDetailBean.Data> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (null == view) {
            view = View.inflate(context, R.layout.item_detail_driver_detail_1, null);
            new Holder(view);
        }
        Holder holder = (Holder) view.getTag();

        DriverDetailBean.Data item = list.get(position);
        // Labels are written on every bind, so the same layout works with these captions no matter
        // its defaults.
        holder.tvName1.setText("用车时间");
        holder.tvName.setText(Utils.formateDate(item.bookedDate, 1));

        holder.tvPath1.setText("预约状态");
        String ss = "";
        // ss starts empty, so an empty status or an unlisted code such as "UNKNOWN" clears the
        // text instead of keeping a recycled row's earlier status.
        if (!TextUtils.isEmpty(item.reservationStatus)) {
            switch (item.reservationStatus) {
                case "WAITING":
                    ss = "待调配";
                    break;
                case "PENDING":
                    ss = "待审批";
                    break;
                case "CARSUCCESS":
                    ss = "已分配";
                    break;
                case "RECEIVE":
                    ss = "已接收";
                    break;
                case "USING":
                    ss = "使用中";
                    break;
                case "CANCEL":
                    ss = "已取消";
                    break;
                case "REFUSED":
                    ss = "已拒绝";
                    break;
                case "FASHION":
                    ss = "已完成";
                    break;
                case "INVALID":
                    ss = "已作废";
                    break;
            }
        }
        holder.tvPath.setText(ss);

        holder.tvDate1.setText("车辆");
        holder.tvDate.setText(item.carNo);

        // Both organization views are forced visible on each bind; only the value view gets text,
        // and the label keeps the layout's own text.
        holder.tvDp1.setVisibility(View.VISIBLE);
        holder.tvDp.setVisibility(View.VISIBLE);
        holder.tvDp.setText(item.organizationName);

        return view;
    }

    private class Holder {
        @ViewInject(R.id.tv_driver_detail_path)
        private TextView tvPath;
        @ViewInject(R.id.tv_driver_detail_path_1)
        private TextView tvPath1;

        @ViewInject(R.id.tv_driver_detail_date)
        private TextView tvDate;
        @ViewInject(R.id.tv_driver_detail_date_1)
        private TextView tvDate1;

        @ViewInject(R.id.tv_driver_detail_name)
        private TextView tvName;
        @ViewInject(R.id.tv_driver_detail_name_1)
        private TextView tvName1;

        @ViewInject(R.id.tv_driver_detail_dp_1)
        private TextView tvDp1;
        @ViewInject(R.id.tv_driver_detail_dp)
        private TextView tvDp;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
