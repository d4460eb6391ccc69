/*
 * Shows pre-approval records, one per row, listing the current process, approver, step, owner,
 * formatted start time and a status label. The label comes from the status code first and falls
 * back to whether an end time is present.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.PreApproveProcessBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 经办业务--事前审核查询
 */
public class PreApproveAdapter extends MyBaseAdapter<PreApproveProcessBean.ApproveProcess> {

	public PreApproveAdapter(Context context, List<PreApproveProcessBean.ApproveProcess> list) {
		super(context, list);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pre_approve, null);
			new Holder(convertView);
		}
		
		Holder holder = (Holder) convertView.getTag();
		
		
		holder.tv1.setText(list.get(position).proceeding);		//当前流程
		holder.tv2.setText(list.get(position).approver);		//当前审批人负责人
		holder.tv3.setText(list.get(position).approveStep);		//审批步骤
		holder.tv4.setText(list.get(position).ownerName);		//责任人
		// startTime is formatted with the one-argument overload of Utils.formateDate.
		holder.tv5.setText(Utils.formateDate(list.get(position).startTime));			//开始审核时间
		
		String s;
		
		// Codes "3" to "6" take priority over endTime, so a record with status "4" and an end time
		// still shows as returned. Any other code shows as completed when endTime is non-empty and
		// as awaiting review otherwise. status must not be null.
		if (list.get(position).status.equals("3")) {
			s = "已归档";
		} else if (list.get(position).status.equals("4")) {
			s = "已退回";
		} else if (list.get(position).status.equals("5")) {
			s = "已撤销";
		} else if (list.get(position).status.equals("6")) {
			s = "已终止";
		} else if (!TextUtils.isEmpty(list.get(position).endTime)) {
			s = "已完成";
		} else {
			s = "待审核";

		}
		
		
		holder.tv6.setText(s);									//审批状态
		
		return convertView;
	}
	
	private class Holder{
		
		
		@ViewInject(R.id.tv_pre_approve_proceeding)
		private TextView tv1;
		
		@ViewInject(R.id.tv_pre_approve_step_approver)
		private TextView tv2;
		
		@ViewInject(R.id.tv_pre_approve_step_approvestep)
		private TextView tv3;
		
		@ViewInject(R.id.tv_pre_approve_step_owner)
		private TextView tv4;
		
		@ViewInject(R.id.tv_pre_approve_step_time)
		private TextView tv5;
		
		@ViewInject(R.id.tv_pre_approve_step_status)
		private TextView tv6;
		
		
		/**
		 * Storing the holder as the tag lets getView cast it back from a recycled row.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
		
	}

}
