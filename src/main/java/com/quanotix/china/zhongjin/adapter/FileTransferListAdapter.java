/*
 * Shows the download transfer list from the file_transfer table, read through
 * SqlUtil.getTransferList("d") and split into an unfinished group and a finished group, each led
 * by a blank header row. Row buttons, header buttons and a local "cancel_download" broadcast post
 * a what-code to the handler. Some taps first change App.downloadList or the table themselves. The
 * handler updates App.downloadList, App.isDownloading and the _state column, calls the
 * DownloadService binder, rebuilds the lists in place and redraws. The caller's three lists are
 * kept by reference, so resetList's clears and refills reach them. release must be called when the
 * screen goes away, to drop the receiver and the service binding.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.service.DownloadService;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class FileTransferListAdapter extends MyBaseAdapter<FileTransferBean> {

	private SqlUtil sqlUtil;
	/**
	 * Null until onServiceConnected runs, and every use below is null-checked.
	 */
	private DownloadService.DownloadBinder downloadBinder;
	/**
	 * Doubles as the released flag: release sets it to null and the handler tests for that.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Replaced on each resetList by a fresh query result, which is then split into lists1 and
	 * lists2.
	 */
	private List<FileTransferBean> tmpList = new ArrayList<>();
	/**
	 * Rows drawn by getView, in this order: the unfinished header, the unfinished rows, the
	 * finished header, the finished rows.
	 */
	private List<FileTransferBean> lists = new ArrayList<>();
	/**
	 * Rows in any state but "1", with a blank header at index 0 when the group is non-empty, so
	 * its size counts that header.
	 */
	private List<FileTransferBean> lists1 = new ArrayList<>();
	/**
	 * Rows in state "1", also led by a blank header when the group is non-empty.
	 */
	private List<FileTransferBean> lists2 = new ArrayList<>();
	private Intent intent;
	private BroadcastReceiver receiver;
	private String flag;
	private Timer timer;
	private LocalBroadcastManager localBroadcastManager;
	private TextView tmpTv;
	/**
	 * Progress text shown before the total size of the state-3 row; it stays "--" until a poll
	 * reads it from the binder.
	 */
	private String progress = "--";

	/**
	 * Until release, every message first rebinds the download service and ends with
	 * notifyDataSetChanged, so each action redraws the whole list.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// downloadBinder is only set in onServiceConnected, which arrives later, so it may
			// still be null when a message is handled. After release (the screen is gone) a late
			// poll does nothing.
			if (serviceConnection == null) {
				return;
			}
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			// Codes: 0 cancels the running download, 1 starts, 3 polls progress, 4 clears finished
			// rows. Any other code only rebinds and redraws.
			switch (msg.what) {
				case 0://取消下载
					try {
						// Acts only while a download runs and the service is bound. Its id leaves
						// downloadList so it can be queued again, and its row goes back to state 0;
						// cancelDownload comes last because it starts the next queued id.
						if (App.isDownloading && downloadBinder != null) {
							App.isDownloading = false;
							App.downloadList.remove(App.downloadId);
							App.initDB();
							App.writableDatabase.execSQL("update file_transfer set _state = '0' where _id = '" + App.downloadId + "'");
							downloadBinder.cancelDownload();
						}
					} catch (Exception e) {
						//空指针异常
					}
					break;
				case 1:
					// Rows whose rowId is null are skipped, and ids already queued are not added
					// twice. Each id is added before startDownload runs. The first id added to an
					// empty queue is therefore marked 3 and started, and later ones see a queue of
					// two or more and are marked 4.
					if (startAll) {
						startAll = false;
						for (FileTransferBean fileTransferBean : lists1) {
							if (fileTransferBean.rowId != null) {
								tmpId = fileTransferBean.rowId;
								if (!App.downloadList.contains(tmpId)) {
									App.downloadList.add(tmpId);
									startDownload(tmpId);
								}
							}
						}
					} else {
						// The click handler has already put tmpId into App.downloadList before
						// sending this code.
						startDownload(tmpId);
					}
					// The rows are reread after the state writes so that the redraw shows the new
					// states.
					resetList();
					break;
				case 3:
					// Progress is read after the reread and shown on the next draw, which the
					// notifyDataSetChanged below starts.
					resetList();
					if (downloadBinder != null) {
						progress = downloadBinder.getProgress();
					}
					break;
				case 4://清空列表
					App.initDB();
					// Only finished rows are deleted; unfinished rows stay.
					App.writableDatabase.execSQL("delete from file_transfer where _state = '1'");
					resetList();
					break;
			}
			notifyDataSetChanged();
		}


	};

	/**
	 * Formatted size of the state-3 row, recomputed each time that row is drawn.
	 */
	private String totalSize = "";
	/**
	 * Row id passed from a click, or from the start-all loop, to startDownload; it is empty until
	 * the first one.
	 */
	private String tmpId = "";
	private Message message;
	/**
	 * Set by the start-all header button and used once by code 1, which then queues every
	 * unfinished row instead of only tmpId.
	 */
	private boolean startAll = false;

	/**
	 * Stores the caller's three lists (all rows, unfinished, finished), registers the cancel
	 * receiver and starts binding to DownloadService. The binder arrives later, through
	 * onServiceConnected.
	 */
	public FileTransferListAdapter(final Context context, List<FileTransferBean> list, List<FileTransferBean> list1, List<FileTransferBean> list2) {
		super(context, list);
		sqlUtil = new SqlUtil(context);
		LogUtils.e("adapter list size :" + list.size());
		initReceiver();
		lists = list; //adpter结果
		lists1 = list1; //下载列表
		lists2 = list2; //已下载列表

		intent = new Intent(context, DownloadService.class);
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtils.e("onServiceConnected");
				// The only place downloadBinder is assigned.
				downloadBinder = (DownloadService.DownloadBinder) service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtils.e("onServiceDisconnected");
			}
		};
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Rebuilds all three lists from the database. Example: rows read in the order with states 3, 0
	 * and 1 give lists1 = [header, 3-row, 0-row], lists2 = [header, 1-row], and lists = those five
	 * rows in that order. An empty table leaves all three lists empty, with no headers.
	 */
	private void resetList() {
		lists.clear();
		lists1.clear();
		lists2.clear();
		tmpList = sqlUtil.getTransferList("d");
		for (FileTransferBean downloadListBean : tmpList) {
			if (downloadListBean.state.equals("1")) {
				lists2.add(downloadListBean);
			} else {
				lists1.add(downloadListBean);
			}
		}
		if (lists1.size() > 0) {
			lists1.add(0, new FileTransferBean());
			lists.addAll(lists1);
		}
		if (lists2.size() > 0) {
			lists2.add(0, new FileTransferBean());
			lists.addAll(lists2);
		}
	}

	/**
	 * Callers add id to App.downloadList first, so a size of 1 means id is alone in the queue. In
	 * that case it is marked 3 and started; otherwise it is marked 4 (waiting). If the binder has
	 * not connected yet, the row is still marked 3 but startDownload is not called here.
	 */
	private void startDownload(String id) {
		App.initDB();
		if (App.downloadList.size() > 1) {
			App.writableDatabase.execSQL("update file_transfer set _state = '4' where _id = '" + id + "'");
		} else {
			App.writableDatabase.execSQL("update file_transfer set _state = '3' where _id = '" + id + "'");
			// Started as well as bound, so the download outlives this screen's binding.
			context.startService(intent);
			if (downloadBinder != null) {
				downloadBinder.startDownload();
			}
		}
	}

	/**
	 * Header rows are told apart from file rows by an empty id. Which header a row is comes from
	 * its position: 0 is the first header, and lists1.size() is the finished header when both
	 * groups exist, because lists1 counts its own header. Example: a header and two unfinished
	 * rows put the finished header at position 3.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_cloud_transfer, null);
			Holder holder = new Holder(convertView);
		}
		final Holder holder = (Holder) convertView.getTag();
		final FileTransferBean item = lists.get(position);


		// Multi-select swaps the state button for a check icon, which is checked when App.list
		// holds the row's rowId.
		if (App.multiSelect) {//显示多选框
			holder.btnState.setVisibility(View.GONE);
			holder.ivCheck.setVisibility(View.VISIBLE);
			if (App.list.contains(item.rowId)) {
				holder.ivCheck.setBackgroundResource(R.mipmap.cloud_checked);
			} else {
				holder.ivCheck.setBackgroundResource(R.mipmap.cloud_unckeck);
			}
		} else {
			holder.btnState.setVisibility(View.VISIBLE);
			holder.ivCheck.setVisibility(View.GONE);
		}


		if (TextUtils.isEmpty(item.id)) {//分类列表
			holder.rlInfo.setVisibility(View.GONE);
			holder.rlState.setVisibility(View.VISIBLE);
			if (lists1.size() > 0) {//存在正在下载
				if (lists2.size() > 0) {//存在已下载完成
					if (position == 0) {//正在下载
						holder.tvState.setText("正在下载");
						if (App.isDownloading) {
							holder.btnState.setText("全部停止");
						} else {
							holder.btnState.setText("全部开始");
						}
					} else if (position == lists1.size()) {//下载完成
						holder.tvState.setText("下载完成");
						holder.btnState.setText("全部清空");
					}
				} else {//不存在已下载完成
					if (position == 0) {//正在下载
						holder.tvState.setText("正在下载");
						if (App.isDownloading) {
							holder.btnState.setText("全部停止");
						} else {
							holder.btnState.setText("全部开始");
						}
					}
				}
			} else {//不存在正在下载
				if (lists2.size() > 0) {//存在下载完成
					if (position == 0) {//下载完成
						holder.tvState.setText("下载完成");
						holder.btnState.setText("全部清空");
					}
				}
			}
			// The tap's action is picked by the button's current label, so the labels set just
			// above decide what a tap does.
			holder.btnState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("---" + holder.btnState.getText().toString());
					switch (holder.btnState.getText().toString()) {
						case "全部开始":
							startAll = true;
							sendMessage(1);
							break;
						case "全部停止":
							App.initDB();
							// Waiting rows go back to 0 and the queue is emptied before code 0
							// runs, so no queued id is left when the running download is
							// cancelled.
							App.writableDatabase.execSQL("update file_transfer set _state = '0' where _state = '4'");
							App.downloadList.clear();
							sendMessage(0);
							break;
						case "全部清空":
							sendMessage(4);
							break;
					}
				}
			});

		} else {
			holder.ivType.setBackgroundResource(Utils.fileTypeRes(item.ext));
			holder.rlInfo.setVisibility(View.VISIBLE);
			holder.rlState.setVisibility(View.GONE);
			holder.tvName.setText(item.name);

			//========状态文本========
			if (item.state.equals("0")) {//未下载
				holder.btnMore.setText("开始");
				holder.tvPercent.setText("未下载");
			} else if (item.state.equals("1")) {//下载完成
				holder.btnMore.setText("");
				holder.tvPercent.setText("下载完成");
			} else if (item.state.equals("2")) {//下载错误
				holder.btnMore.setText("重试");
				holder.tvPercent.setText("传输错误");
			} else if (item.state.equals("3")) {//正在下载
				holder.btnMore.setText("停止");
				// Drawing the state-3 row records it as App.downloadId, which is the id that code
				// 0 cancels.
				App.downloadId = item.rowId;
				// item.size must parse as a double, or this throws NumberFormatException.
				totalSize = Utils.formatFileSize(Double.parseDouble(item.size));
				holder.tvPercent.setText(progress + "/" + totalSize);
				flag = "downloading";
				// Each draw of this row posts one poll (code 3) 600 ms later. The poll redraws the
				// list, which draws the row again and posts the next poll. So progress keeps
				// refreshing while a row is in state 3, and the loop stops once no row is.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessage(3);
					}
				}, 600);
			} else if (item.state.equals("4")) {//准备下载
				holder.btnMore.setText("等待");
				holder.tvPercent.setText("等待下载");
			}
			//=======状态文本========


			holder.tvSource.setText("来源:" + item.folder);

			holder.btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only states 0 and 2 queue the row, and each id only once; state 3 cancels;
					// states 1 and 4 do nothing on a tap.
					tmpId = item.rowId;
					if (item.state.equals("0")) {//待下载点击开始
						if (!App.downloadList.contains(tmpId)) {
							App.downloadList.add(tmpId);
							sendMessage(1);
						}
					} else if (item.state.equals("2")) {//错误重试
						if (!App.downloadList.contains(tmpId)) {
							App.downloadList.add(tmpId);
							sendMessage(1);
						}
					} else if (item.state.equals("3")) {//正在下载
						sendMessage(0);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Every action runs through the handler, which was built with the looper of the thread that
	 * created the adapter, so the actions run there one after another.
	 */
	private void sendMessage(int what) {
		message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	/** Called from FileTransferPager.release when the transfer screen is destroyed. */
	public void release() {
		localBroadcastManager.unregisterReceiver(receiver);
		context.unbindService(serviceConnection);
		// This comes after unbindService, which still needs the connection object.
		serviceConnection = null;
	}

	/**
	 * Other components can cancel the running download by sending a local "cancel_download"
	 * broadcast. It is routed through code 0, just like a row's stop button.
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cancel_download");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					switch (intent.getAction()) {
						case "cancel_download":
							sendMessage(0);
							break;
					}
				}
			}
		};
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(receiver, intentFilter);
	}


	/**
	 * Built only for newly inflated rows. It stores itself as the view's tag so recycled views get
	 * it back, and xUtils fills the annotated fields by view id.
	 */
	class Holder {

		Holder(View convertView) {
			convertView.setTag(this);
			ViewUtils.inject(this, convertView);
		}

		@ViewInject(R.id.iv_item_cloud_transfer_check)
		private ImageView ivCheck;
		@ViewInject(R.id.iv_item_cloud_transfer_type)
		private ImageView ivType;
		@ViewInject(R.id.tv_item_cloud_transfer_name)
		private TextView tvName;
		@ViewInject(R.id.tv_item_cloud_transfer_source)
		private TextView tvSource;
		@ViewInject(R.id.tv_item_cloud_transfer_percent)
		private TextView tvPercent;
		@ViewInject(R.id.iv_item_cloud_transfer_more)
		private ImageView ivMore;
		@ViewInject(R.id.btn_item_cloud_transfer_more)
		private Button btnMore;
		@ViewInject(R.id.rl_item_cloud_transfer_state)
		private RelativeLayout rlState;
		@ViewInject(R.id.tv_item_cloud_transfer_state)
		private TextView tvState;
		@ViewInject(R.id.btn_item_cloud_transfer_state)
		private Button btnState;
		@ViewInject(R.id.rl_item_cloud_tranfer_info)
		private RelativeLayout rlInfo;

	}


}
