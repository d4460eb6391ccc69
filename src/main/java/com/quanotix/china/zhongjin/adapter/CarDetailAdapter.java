/*
 * Shows each car reservation as a row with its booked date, a Chinese status label, the driver's
 * name and, when present, the driver's contact number. getView recycles rows through a tagged
 * Holder and converts the status code through getState. It also wires the number to a confirm
 * dialog that passes it to Utils.callPhone.
 */
package com.quanotix.china.zhongjin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CarDetailAdapter extends MyBaseAdapter<CarListBean.Item> {
    private Context context;
    private Activity activity;
    private List<CarListBean.Item> list = new ArrayList<>();
    /**
     * Shared scratch value for getState. It is reset on each call, so an unknown code never
     * returns an earlier row's label.
     */
    String stateStr = "";

    public CarDetailAdapter(Context context, Activity activity, List<CarListBean.Item> list) {
        super(context, list);
        this.context = context;
        this.activity = activity;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_car_detail, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();
        final CarListBean.Item item = list.get(position);
        holder.tvDate.setText(Utils.formateDate(item.bookedDate, 2));
        holder.tvStatus.setText(getState(item.reservationStatus));
        holder.tvDriver.setText(item.driverName);
        // Both branches set visibility because rows are recycled. Without the VISIBLE branch, a
        // row reused from an entry that had no number would keep its phone view hidden.
        if (!TextUtils.isEmpty(item.driverContactInfo)) {
            holder.tvPhone.setText(item.driverContactInfo);
            holder.tvPhone.setVisibility(View.VISIBLE);
        } else {
            holder.tvPhone.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row dials the number of the item
        // it now shows.
        holder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel handler is empty, so that button only closes the dialog. Confirm
                // passes the number and this adapter's context to Utils.callPhone.
                new AlertDialog.Builder(activity).setTitle(item.driverName).setMessage(item.driverContactInfo)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.callPhone(item.driverContactInfo, context);
                    }
                }).show();

            }
        });
        return convertView;
    }

    /**
     * Maps a status code to its label; for example, "CARSUCCESS" gives 预约成功. A code that is not
     * listed gives an empty string, and a null code throws NullPointerException from the switch.
     */
    private String getState(String state) {
        stateStr = "";
        switch (state) {
            // 待审批
            case "PENDING":
                stateStr = "待审批";
                break;
            // 待调配
            case "WAITING":
                stateStr = "待调配";
                break;
            // 预约成功
            case "CARSUCCESS":
                stateStr = "预约成功";
                break;
            // 已取消
            case "CANCEL":
                stateStr = "已取消";
                break;
            // 已拒绝
            case "REFUSED":
                stateStr = "已拒绝";
                break;
            // 已完成
            case "FASHION":
                stateStr = "已完成";
                break;
            // 已作废
            case "INVALID":
                stateStr = "已作废";
            default:
                break;
        }
        return stateStr;
    }

    class Holder {
        @ViewInject(R.id.tv_item_car_detail_datestr)
        private TextView tvDate;
        @ViewInject(R.id.tv_item_car_detail_statestr)
        private TextView tvStatus;

        @ViewInject(R.id.tv_item_car_detail_driverstr)
        private TextView tvDriver;

        @ViewInject(R.id.tv_item_car_detail_phonestr)
        private TextView tvPhone;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }

}
