/*
 * Builds each row of the vehicle list awaiting allocation from a ToAllocateBean.Rows item, reusing
 * inflated rows through a Holder that xUtils fills by view id. getView binds the plate, booking
 * date, booker, driver and both phone numbers, and a tap on the booker's phone passes that number
 * to Utils.callPhone. The flag given to the constructor picks between two forms of the row: 1
 * shows a refusal marker, and any other value hides the two br views.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.ToAllocateBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆管理  待分配adapter
 */
public class ToAllocateAdapter extends MyBaseAdapter<ToAllocateBean.Rows> {
    private Context context;
    private List<ToAllocateBean.Rows> list = new ArrayList<>();
    /**
     * Fixed for the adapter's life; it is -1 until the constructor sets it, and getView only tests
     * it for the value 1.
     */
    private int flag = -1;

    public ToAllocateAdapter(Context context, List<ToAllocateBean.Rows> list, int flag) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_to_allocate, null);
            holder = new Holder(convertView);
        }
        // Holder's constructor stores itself as the view's tag, so this read works for a freshly
        // inflated view as well as a recycled one.
        holder = (Holder) convertView.getTag();
        final ToAllocateBean.Rows item = list.get(position);

        // For example, flag 1 with refuseReason "x" shows 已拒绝, while null or "" clears the text
        // because TextUtils.isEmpty treats both as empty, so a recycled row keeps no stale marker.
        if (flag == 1) {  // 有拒绝原因时显示 已拒绝
            if (!TextUtils.isEmpty(item.refuseReason)) {
                holder.tv_item_to_allocate_isback.setText("已拒绝");
            } else {
                holder.tv_item_to_allocate_isback.setText("");
            }
        } else {   // 隐藏 br 相关视图
            holder.tv_item_to_allocate_br.setVisibility(View.GONE);
            holder.tv_item_to_allocate_brStr.setVisibility(View.GONE);
        }

        /**
         * 车牌号
         */
        holder.tv_item_to_allocate_carNoStr.setText(item.carNo);
        /**
         * 使用时间
         */
        holder.tv_item_to_allocate_bookDateStr.setText(Utils.formateDate(item.bookedDate, 1));
        /**
         * 预定人
         */
        holder.tv_item_to_allocate_bookUserStr.setText(item.creatorName);
        /**
         * 司机
         */
        holder.tv_item_to_allocate_driverStr.setText(item.driverName);
        /**
         * 司机手机号
         */
        holder.tv_item_to_allocate_driver_phone.setText(item.driverContactInfo);
        /**
         * 预定人手机号
         */
        holder.tv_item_to_allocate_user_phone.setText(item.creatorMobile);
        // A new listener is set on every bind, and item is final, so a click dials the number of
        // the row bound last to this view, not the one it first showed.
        holder.tv_item_to_allocate_user_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.callPhone(item.creatorMobile,context);
            }
        });
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.tv_item_to_allocate_carNoStr)
        private TextView tv_item_to_allocate_carNoStr;

        @ViewInject(R.id.tv_item_to_allocate_br)
        private TextView tv_item_to_allocate_br;

        @ViewInject(R.id.tv_item_to_allocate_brStr)
        private TextView tv_item_to_allocate_brStr;

        @ViewInject(R.id.tv_item_to_allocate_bookDateStr)
        private TextView tv_item_to_allocate_bookDateStr;

        @ViewInject(R.id.tv_item_to_allocate_bookUserStr)
        private TextView tv_item_to_allocate_bookUserStr;

        @ViewInject(R.id.tv_item_to_allocate_driverStr)
        private TextView tv_item_to_allocate_driverStr;

        @ViewInject(R.id.tv_item_to_allocate_driver_phone)
        private TextView tv_item_to_allocate_driver_phone;

        @ViewInject(R.id.tv_item_to_allocate_user_phone)
        private TextView tv_item_to_allocate_user_phone;

        @ViewInject(R.id.tv_item_to_allocate_isback)
        private TextView tv_item_to_allocate_isback;

        /**
         * setTag must run here so getView can fetch the holder; inject then fills the annotated
         * fields from this view.
         */
        Holder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }
    }
}
