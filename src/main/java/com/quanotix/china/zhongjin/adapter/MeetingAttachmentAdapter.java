/*
 * Binds meeting attachments into item_meeting_attachment, showing the file name, creation date and
 * owner. A Holder tags itself onto each new row so recycled views skip inflation. The date string
 * is formatted by Utils.formateDate before display, and the other two fields are shown as they
 * come.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.MeetingDetailBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MeetingAttachmentAdapter extends MyBaseAdapter<MeetingDetailBean.AttachmentData> {
			
			/**
			 * Reassigned on every bind; it holds only the holder of the row being bound right now.
			 */
			private Holder holder;
			private Context context;
			/**
			 * Replaced by the constructor's list, so the ArrayList created here is only a
			 * placeholder until then.
			 */
			private List<MeetingDetailBean.AttachmentData> list = new ArrayList<MeetingDetailBean.AttachmentData>();
			class Holder{
				@ViewInject(R.id.tv_item_meeting_att_filename) private TextView tv_item_meeting_att_filename;
				@ViewInject(R.id.tv_item_meeting_att_time) private TextView tv_item_meeting_att_time;
				@ViewInject(R.id.tv_item_meeting_att_owner) private TextView tv_item_meeting_att_owner;
				Holder(View v){
					v.setTag(this);
					ViewUtils.inject(this, v);
				}
			}
		public MeetingAttachmentAdapter(Context context,List<MeetingDetailBean.AttachmentData> list) {
			super(context, list);
			this.context = context;
			this.list = list;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
							convertView = View.inflate(context, R.layout.item_meeting_attachment, null);
							// Kept only through the view's tag, which is read back on the next
							// line for both new and recycled rows.
							new Holder(convertView);
						}
						holder = (Holder) convertView.getTag();
						holder.tv_item_meeting_att_filename.setText(list.get(position).originalFileName);
						// createDate is passed through Utils.formateDate before display.
						holder.tv_item_meeting_att_time.setText(Utils.formateDate(list.get(position).createDate));
						holder.tv_item_meeting_att_owner.setText(list.get(position).ownerName);
			return convertView;
		}
	}
