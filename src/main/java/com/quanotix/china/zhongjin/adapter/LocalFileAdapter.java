/*
 * Lists local files, and each row shows either a multi-select check mark or a "more" button that
 * opens an inline upload and delete panel. sid holds the rowId of the one row whose panel is open.
 * Upload and confirmed delete both make the row's rowId the only entry in App.list and then
 * broadcast "choose_folder" or "delete_local_file" through LocalBroadcastUtil. The upload and
 * delete work is left to whoever receives those broadcasts, which read App.list. The list and
 * context used here are inherited from MyBaseAdapter.
 */
package com.quanotix.china.zhongjin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class LocalFileAdapter extends MyBaseAdapter<FileTransferBean> {
	/**
	 * An empty string means no panel is open; at most one row's panel is open at a time.
	 */
	private String sid = "";

	private class Holder {
		@ViewInject(R.id.iv_item_local_file_type) private ImageView ivType;
		@ViewInject(R.id.iv_item_local_file_check) private ImageView ivCheck;
		@ViewInject(R.id.iv_item_local_file_more) private ImageView ivMore;
		@ViewInject(R.id.tv_item_local_file_name) private TextView tvName;
		@ViewInject(R.id.tv_item_local_file_time) private TextView tvTime;
		@ViewInject(R.id.tv_item_local_file_size) private TextView tvSize;
		@ViewInject(R.id.btn_item_local_file_upload) private Button btnUpload;
		@ViewInject(R.id.btn_item_local_file_delete) private Button btnDelete;
		@ViewInject(R.id.ll_item_local_file_more) private LinearLayout llMore;
		
		Holder(View v) {
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}

	public LocalFileAdapter(Context context, List<FileTransferBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_local_file, null);
			holder = new Holder(convertView);
		}
		holder = (Holder) convertView.getTag();
		
		final FileTransferBean item = list.get(position);
		// Entering multi-select while a panel is open closes it and clears App.list, so the single
		// rowId that upload or delete put there is not shown as a checked row.
		if (App.multiSelect) {
			if (!TextUtils.isEmpty(sid)) {
				sid = "";
				App.list.clear();
			}
			holder.ivMore.setVisibility(View.GONE);
			holder.ivCheck.setVisibility(View.VISIBLE);
			
			// Here App.list holds rowIds, not positions.
			if (App.list.contains(item.rowId)) {
				holder.ivCheck.setBackgroundResource(R.mipmap.cloud_checked);
			}else{
				holder.ivCheck.setBackgroundResource(R.mipmap.cloud_unckeck);
			}
		}else{
			holder.ivMore.setVisibility(View.VISIBLE);
			holder.ivCheck.setVisibility(View.GONE);
		}
		
		if (item.rowId.equals(sid)) {
			holder.llMore.setVisibility(View.VISIBLE);
		}else{
			holder.llMore.setVisibility(View.GONE);
		}
		
		// The icon resource comes from Utils.fileTypeRes, chosen by the file's extension.
		holder.ivType.setBackgroundResource(Utils.fileTypeRes(item.ext));
		holder.tvName.setText(item.name);
		holder.tvTime.setText(item.time);
		// item.size must be a numeric string, because it is parsed as a double before formatting.
		holder.tvSize.setText(Utils.formatFileSize(Double.parseDouble(item.size)));
		holder.ivMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the open row's button closes its panel, and tapping another row moves
				// the panel there. notifyDataSetChanged rebinds all rows so the old panel hides.
				if (sid.equals(item.rowId)) {
					sid = "";
				}else{
					sid = item.rowId;
				}
				notifyDataSetChanged();
			}
		});
		
		holder.btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the panel and replaces any selection with just this file before the
				// broadcast.
				sid = "";
				App.list.clear();
				App.list.add(item.rowId);
				LocalBroadcastUtil.send(new Intent("choose_folder"));
			}
		});
		
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("删除本地文件")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Set together with the single-item App.list before the delete
								// broadcast goes out.
								App.receive = true;
								sid = "";
								App.list.clear();
								App.list.add(item.rowId);
								LocalBroadcastUtil.send(new Intent("delete_local_file"));
							}
						}).show();
			}
		});
		
		return convertView;
	}
}
