/*
 * Lists the user's car bookings. Each row shows the date, car, passenger count, driver and contact
 * details, a coloured status label and a revoke button. getState maps the status code to a label
 * and stores the matching colour in a field that getView reads right afterwards, so the two calls
 * share state and must stay paired. Revoke is offered only for the pending, waiting and confirmed
 * codes, and is sent as a local broadcast carrying the booking id.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 我的车辆预约列表
 */
public class MyCarAdapter extends MyBaseAdapter<CarListBean.Item> {

	public MyCarAdapter(Context context, List<CarListBean.Item> list) {
		super(context, list);
	}

	/**
	 * These are scratch fields written by getState. colorResId holds a resolved colour value
	 * rather than a resource id, and it keeps whatever the previous call set when a status matches
	 * no case.
	 */
	private String stateStr;
	private int colorResId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_car, null);
			new Holder(convertView);
		}
		
		Holder holder = (Holder) convertView.getTag();
		final CarListBean.Item item = list.get(position);
		
		// bookedDate is rendered through Utils.formateDate with style argument 2.
		holder.tvDate.setText(Utils.formateDate(item.bookedDate, 2));
		holder.tvCarNo.setText(item.carNo);
		holder.tvPcount.setText(item.personCountStr);	//人数
		holder.tvDriver.setText(item.driverName);		//司机
		holder.tvPhone.setText(item.driverContactInfo);	//联系方式
		// getState must run before setTextColor, because it is what sets colorResId for this row.
		// A status that matches no case shows no label.
		holder.tvState.setText(getState(item.reservationStatus));//状态名
		holder.tvState.setTextColor(colorResId);
		
		//状态为待审批、待调配、预约成功时可以撤销
		if (item.reservationStatus.equals("PENDING") || item.reservationStatus.equals("WAITING")
				|| item.reservationStatus.equals("CARSUCCESS")) {
			holder.btnRevoke.setVisibility(View.VISIBLE);
		} else {
			holder.btnRevoke.setVisibility(View.GONE);
		}
		
		//撤销
		holder.btnRevoke.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent("revoke_car");
				intent.putExtra("carId", item.id);
				broadcastManager.sendBroadcast(intent);
			}
		});
		
		return convertView;
	}

	
	/**
	 * 获取状态名，并设置对应的颜色
	 * @param str	预约状态
	 * @return 状态名
	 */
	private String getState(String str) {
		// Resetting the label means an unmatched code returns an empty string instead of the
		// previous row's label; colorResId gets no such reset.
		stateStr = "";
		// A switch on a String calls hashCode on it, so a null reservationStatus throws
		// NullPointerException here, before getView reaches its own equals checks.
		switch (str) {
		case "PENDING":
			stateStr = "待审批";
			// getColor returns the packed colour value, which is what setTextColor in getView
			// expects.
			colorResId = context.getResources().getColor(R.color.myCar_PENDING);
			break;
		case "WAITING":
			stateStr = "待调配";
			colorResId = context.getResources().getColor(R.color.myCar_WAITING);
			break;
		case "CARSUCCESS":
			stateStr = "预约成功";
			colorResId = context.getResources().getColor(R.color.myCar_SUCCESS);
			break;	
		case "CANCEL":
			stateStr = "已取消";
			colorResId = context.getResources().getColor(R.color.myCar_CANCEL);
			break;	
		case "REFUSED":
			stateStr = "已拒绝";
			colorResId = context.getResources().getColor(R.color.myCar_REFUSED);
			break;	
		case "FASHION":
			stateStr = "已完成";
			colorResId = context.getResources().getColor(R.color.myCar_FASHION);
			break;	
		case "INVALID":
			stateStr = "已作废";
			colorResId = context.getResources().getColor(R.color.myCar_INVALID);
			break;
		}
		return stateStr;
	}
	
	class Holder {
		
		@ViewInject(R.id.tv_item_my_car_no)
		private TextView tvCarNo;
		
		@ViewInject(R.id.tv_item_my_car_date)
		private TextView tvDate;
		
		@ViewInject(R.id.tv_item_my_car_state)
		private TextView tvState;	//预约状态
		
		@ViewInject(R.id.tv_item_my_car_pcount)
		private TextView tvPcount;	//人数
		
		@ViewInject(R.id.tv_item_my_car_driver)
		private TextView tvDriver;	//司机
		
		@ViewInject(R.id.tv_item_my_car_phone)
		private TextView tvPhone;	//联系方式
		
		@ViewInject(R.id.btn_item_my_car_revoke)
		private Button btnRevoke;	//撤销
		

		/**
		 * Tagging the row view with this holder lets getView retrieve it when the row is recycled.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this,v);
		}
	}


}
