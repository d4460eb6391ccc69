/*
 * Shows each image path as a thumbnail loaded by xUtils BitmapUtils. Each checkbox is ticked from
 * the hosting GridView's checked positions, so the selection lives in the grid, not the adapter.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 相册图片：缩略图和勾选框（勾选状态取自 GridView 的多选）
 */
public class AlbumAdapter extends MyBaseAdapter<String> {

	private BitmapUtils bitmapUtils;

	public AlbumAdapter(Context context, List<String> list) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
		}
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_item_album), list.get(position));
		((CheckBox) convertView.findViewById(R.id.cb_item_album)).setChecked(((GridView) parent).isItemChecked(position));
		return convertView;
	}
}
