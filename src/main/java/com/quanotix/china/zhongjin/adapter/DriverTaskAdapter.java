/*
 * Binds each driver-task record into an item_detail_driver_detail row showing plate number, user,
 * booked date, driver and two phone numbers. Tapping either phone text dials that number through
 * Utils.callPhone. A Holder stored as the view's tag keeps the injected TextViews, so a recycled
 * convertView skips the view lookup. When the adapter is built with type "02", a status label is
 * also shown and filled from reservationStatus.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.DriverTaskBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 司机任务&车辆状态 Adapter
 */
public class DriverTaskAdapter extends MyBaseAdapter<DriverTaskBean.Data> {

    /**
     * These fields hide the inherited context and list of the same names. Both are set from the
     * same arguments given to the super constructor, and getView reads the list held here.
     */
    private Context context;
    /**
     * Stays null after the two-argument constructor, so getView skips the status branch.
     */
    private String type;
    private List<DriverTaskBean.Data> list = new ArrayList<>();

    public DriverTaskAdapter(Context context, List<DriverTaskBean.Data> datas) {
        super(context, datas);
        this.context = context;
        this.list = datas;
    }

    /**
     * Also sets type. A type of "02" turns on the status label.
     */
    public DriverTaskAdapter(Context context, List<DriverTaskBean.Data> datas, String type) {
        super(context, datas);
        this.context = context;
        this.list = datas;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflation happens only when no view is offered for reuse. The Holder constructor
            // tags the new view with itself, so the getTag below works for both fresh and recycled
            // rows.
            convertView = View.inflate(context, R.layout.item_detail_driver_detail, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();

        final DriverTaskBean.Data item = list.get(position);

        holder.tvName.setText(item.carNo);
        holder.tvPath.setText(item.userName);
        holder.tvDate.setText(Utils.formateDate(item.bookedDate, 1));
        holder.tvDp.setText(item.driverName);
        holder.tvPhone1.setText(item.creatorMobile);
        holder.tvPhone2.setText(item.driverContactInfo);

        // Listeners are set again on every bind, replacing the ones from the row's previous item,
        // so a recycled row dials the numbers of the item it now shows.
        holder.tvPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callPhone(item.creatorMobile, context);
            }
        });

        holder.tvPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callPhone(item.driverContactInfo, context);
            }
        });
        // Only this branch touches tvStatus. "USING", "CARSUCCESS" and "RECEIVE" map to in use,
        // awaiting receipt and received; any other code sets no text.
        if ("02".equals(type)) {

            holder.tvStatus.setVisibility(View.VISIBLE);
            switch (item.reservationStatus) {
                case "USING":
                    holder.tvStatus.setText("使用中");
                    break;
                case "CARSUCCESS":
                    holder.tvStatus.setText("待接收");
                    break;
                case "RECEIVE":
                    holder.tvStatus.setText("已接收");
                    break;
            }

        }
        return convertView;
    }

    private class Holder {
        @ViewInject(R.id.tv_driver_detail_path)
        private TextView tvPath;
        @ViewInject(R.id.tv_driver_detail_date)
        private TextView tvDate;
        @ViewInject(R.id.tv_driver_detail_path_2)
        private TextView tvPhone1;
        @ViewInject(R.id.tv_driver_detail_dp_2)
        private TextView tvPhone2;
        @ViewInject(R.id.tv_driver_detail_name)
        private TextView tvName;
        @ViewInject(R.id.tv_driver_detail_dp)
        private TextView tvDp;
        @ViewInject(R.id.tv_driver_detail_status)
        private TextView tvStatus;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

}
