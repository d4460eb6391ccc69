/*
 * Lists every image path from the media store, newest first, in a grid whose checked state the
 * adapter reads back on each redraw. The confirm button gathers the checked paths into a
 * "pathList" result and closes the screen. The back button closes it without setting a result.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.AlbumAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 相册：列出设备上的图片，可多选，确定后以 "pathList"（图片路径）返回（网盘上传，请求码 3）
 */
public class AlbumActivity extends BaseActivity {

	@ViewInject(R.id.tv_head_title)
	private TextView title;

	@ViewInject(R.id.gv_album)
	private GridView gridView;

	private ArrayList<String> paths = new ArrayList<String>();

	private AlbumAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_album);
		ViewUtils.inject(this);
		title.setText("相册");
	}

	@Override
	public void initData() {
		// Only the DATA column is requested, so getString(0) below is the file path. The order of
		// this list fixes the grid positions that are used when the selection is collected.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter = new AlbumAdapter(this, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the grid so each cell's checkbox is read again from the grid's checked
				// positions after the tap.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@OnClick({ R.id.imgbtn_head_back, R.id.btn_album })
	private void onClick(View v) {
		if (v.getId() == R.id.btn_album) {
			ArrayList<String> pathList = new ArrayList<String>();
			SparseBooleanArray checked = gridView.getCheckedItemPositions();
			for (int i = 0; i < paths.size(); i++) {
				// Positions that were never tapped are absent from the array and read as false.
				// For example, ticking cells 0 and 2 returns paths 0 and 2.
				if (checked.get(i)) {
					pathList.add(paths.get(i));
				}
			}
			if (pathList.isEmpty()) {
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList", pathList));
		}
		finish();
	}
}
