/*
 * Shows the upload queue stored in the local database as one list split into an unfinished group
 * and a completed group, each led by a header row with a bulk-action button. Row buttons and
 * header buttons write a new _state into file_transfer_history and then post a message to the
 * handler. The handler works with UploadService through a binder obtained by binding, reloads the
 * groups via resetList and redraws the list. While a row is in state 2, each bind schedules a
 * progress refresh 600 ms later, so the list keeps polling until no row is uploading or release
 * drops the service connection. A "cancel_upload" local broadcast takes the same path as a stop.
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
import com.quanotix.china.zhongjin.service.UploadService;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class UploadListAdapter extends MyBaseAdapter<FileTransferBean> {
    private List<FileTransferBean> tmpList = new ArrayList<>();
    /**
     * getView reads its rows from this list, which is also the list handed to the base
     * constructor.
     */
    private List<FileTransferBean> lists = new ArrayList<>();
    /**
     * Holds unfinished uploads (every state except "4"), with a header row at index 0 once the
     * group is non-empty; lists2 holds finished uploads in the same way.
     */
    private List<FileTransferBean> lists1 = new ArrayList<>();
    private List<FileTransferBean> lists2 = new ArrayList<>();
    private UploadService.UploadBinder uploadBinder;
    private TextView tmpTv;
    /**
     * Progress text taken from the binder; it starts as "--" and only message 2 updates it.
     */
    private String progress = "--";
    /**
     * Messages: 0 cancels the running upload, 1 starts uploading unless one is already running, 2
     * reloads and takes the current progress, 3 only reloads. Until release, every case except
     * the early return in 1 ends in notifyDataSetChanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // uploadBinder is assigned only in onServiceConnected. After release (the screen is
            // gone) a late poll does nothing.
            if (serviceConnection == null) {
                return;
            }
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            switch (msg.what) {
                case 0:
                    if (uploadBinder != null) {
                        uploadBinder.cancelUpload();
                    }
                    resetList();
                    break;
                case 1:
                    if (!App.isUploading && uploadBinder != null) {
                        // Started as well as bound, so the upload outlives this screen's binding.
                        context.startService(intent);
                        uploadBinder.startUpload();
                        resetList();
                        break;
                    }
                    // 正在上传时不刷新列表
                    return;
                case 2:
                    resetList();
                    if (uploadBinder != null) {
                        progress = uploadBinder.getProgress();
                    }
                    break;
                case 3:
                    resetList();
                    break;

            }
            notifyDataSetChanged();
        }
    };
    private String totalSize = "";
    private String tmpId = "";
    private boolean startAll = false;
    private Timer timer;
    private Message message;

    public UploadListAdapter(Context context, List<FileTransferBean> lists, List<FileTransferBean> lists1, List<FileTransferBean> lists2) {
        super(context, lists);
        LogUtils.e("adapter list size :" + lists.size());
        initReceiver();
        this.lists = lists;
        this.lists1 = lists1;
        this.lists2 = lists2;
        // The same explicit intent is used both for binding and for startService in message 1.
        intent = new Intent(context, UploadService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.e("onServiceConnected");
                // Until this runs, uploadBinder is null, so an early message 0 only reloads the
                // list and message 1 returns without starting anything.
                uploadBinder = (UploadService.UploadBinder) service;

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.e("onServiceDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; only release undoes this binding.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Rebuilds both groups from SqlUtil's upload list: a record in state "4" goes to lists2 and a
     * record in any other state goes to lists1, then a blank FileTransferBean is put first in each
     * non-empty group as its header. For example, records in states 0, 2 and 4 give lists1 =
     * [header, 0, 2] and lists2 = [header, 4].
     */
    private void resetList() {
        lists.clear();
        lists1.clear();
        lists2.clear();

        tmpList = SqlUtil.getInstance().getUploadList();
        for (FileTransferBean f : tmpList) {
            if (f.state.equals("4")) {
                lists2.add(f);
            } else {
                lists1.add(f);
            }
        }

        // A group gets a header only when it has rows, so an empty queue adds nothing.
        if (lists1.size() > 0) {
            lists1.add(0, new FileTransferBean());
            list.addAll(lists1);
        }
        if (lists2.size() > 0) {
            lists2.add(0, new FileTransferBean());
            list.addAll(lists2);
        }
    }

    private Intent intent;
    private ServiceConnection serviceConnection;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = View.inflate(context, R.layout.item_cloud_transfer, null);
            new Holder(view);
        }
        final Holder holder = (Holder) view.getTag();
        // Positions follow the order resetList builds: the unfinished header, its rows, then the
        // completed header and its rows.
        final FileTransferBean item = lists.get(position);


        /**
         * 若多选显示多选框，否则隐藏
         */
        if (App.multiSelect) {
            // App.multiSelect and App.list are global; a row is shown checked when its rowId is in
            // App.list.
            holder.ivCheck.setVisibility(View.VISIBLE);
            if (App.list.contains(item.rowId)) {
                holder.ivCheck.setBackgroundResource(R.mipmap.cloud_checked);
            } else {
                holder.ivCheck.setBackgroundResource(R.mipmap.cloud_unckeck);

            }
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        /**
         * rowId为空的是分组标题行
         */
        if (TextUtils.isEmpty(item.rowId)) {
            holder.rlInfo.setVisibility(View.GONE);
            holder.rlState.setVisibility(View.VISIBLE);
            // For example, 3 unfinished and 2 finished records give lists1 size 4 and lists2 size
            // 3: position 0 is the unfinished header titled 正在上传(3), and position 4, equal to
            // lists1.size(), is the completed header.
            if (lists1.size() > 0) {

                if (lists2.size() > 0) {
                    if (position == 0) {
                        // lists1.size() here includes the header row, so it is left out of the count.
                        holder.tvState.setText("正在上传(" + (lists1.size() - 1) + ")");
                        // The button text follows the global App.isUploading flag, and that same
                        // text later decides what a click does.
                        if (App.isUploading) {
                            holder.btnState.setText("全部停止");
                        } else {
                            holder.btnState.setText("全部开始");
                        }

                    } else if (position == lists1.size()) {
                        holder.tvState.setText("上传完成");
                        holder.btnState.setText("全部清空");
                    }
                } else {
                    // When only unfinished rows exist, the title carries no count.
                    if (position == 0) {
                        holder.tvState.setText("正在上传");
                        if (App.isUploading) {
                            holder.btnState.setText("全部停止");
                        } else {
                            holder.btnState.setText("全部开始");
                        }
                    }
                }

            } else {
                // With no unfinished rows, the completed header sits at position 0.
                if (lists2.size() > 0) {
                    if (position == 0) {
                        holder.tvState.setText("上传完成");

                        holder.btnState.setText("全部清空");
                    }
                }
            }
            holder.btnState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by the button's current text, so the labels set above
                    // act as the commands; any other text does nothing.
                    switch (holder.btnState.getText().toString()) {
                        case "全部开始":
                            // Only real rows in state 0 or 3 are marked '1'; header rows are
                            // skipped because their rowId is empty.
                            for (FileTransferBean b : lists1) {
                                if (!TextUtils.isEmpty(b.rowId) && (b.state.equals("0") || b.state.equals("3"))) {
                                    App.initDB();
                                    App.writableDatabase.execSQL("update file_transfer_history set _state = '1' where _id = ?", new Object[]{b.rowId});
                                }
                            }
                            sendMessage(1);
                            break;
                        case "全部停止":
                            // Only rows in state 1 or 2 go back to '0', and message 0 then cancels
                            // the service's running upload.
                            for (FileTransferBean b : lists1) {
                                if (!TextUtils.isEmpty(b.rowId) && (b.state.equals("1") || b.state.equals("2"))) {
                                    App.initDB();
                                    App.writableDatabase.execSQL("update file_transfer_history set _state = '0' where _id = ?", new Object[]{b.rowId});
                                }
                            }
                            sendMessage(0);
                            break;
                        case "全部清空":
                            // Deletes every finished record at once; message 3 only reloads and
                            // does not touch the service.
                            App.initDB();
                            App.writableDatabase.execSQL("delete from file_transfer_history where _state = '4'");
                            sendMessage(3);
                            break;
                    }
                }
            });
        } else {
            // For a regular row, the icon comes from the file extension, and the button and status
            // text come from state: 0 start, 1 waiting, 2 stop with progress, 3 retry after an
            // error, 4 done with an empty button.
            holder.ivType.setBackgroundResource(Utils.fileTypeRes(item.ext));
            holder.rlInfo.setVisibility(View.VISIBLE);
            holder.rlState.setVisibility(View.GONE);
            holder.tvName.setText(item.name);
            if (item.state.equals("0")) {
                holder.btnMore.setText("开始");
                holder.tvPercent.setText("未上传");
            } else if (item.state.equals("1")) {
                holder.btnMore.setText("等待");
                holder.tvPercent.setText("等待上传");
            } else if (item.state.equals("2")) {
                holder.btnMore.setText("停止");
                // item.size must parse as a double; the status reads "--/" plus the size until
                // message 2 brings progress from the binder.
                totalSize = Utils.formatFileSize(Double.parseDouble(item.size));
                holder.tvPercent.setText(progress + "/" + totalSize);
                // 每隔600ms刷新一次列表
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This message reloads and redraws the list, which binds the state-2 row
                        // again and posts the next refresh; polling continues while an uploading
                        // row is shown and stops once release makes the handler return early.
                        sendMessage(2);
                    }
                }, 600);

            } else if (item.state.equals("3")) {
                holder.btnMore.setText("重试");
                holder.tvPercent.setText("传输错误");
            } else if (item.state.equals("4")) {
                holder.btnMore.setText("");
                holder.tvPercent.setText("上传完成");

            }
            holder.tvSource.setText("上传至:" + item.folder);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tmpId = item.rowId;
                    // Only states 0, 2 and 3 react to a click: 0 and 3 mark the row waiting and
                    // ask for a start, while 2 sets it back to 0 and cancels.
                    if (item.state.equals("0")) {
                        App.initDB();
                        App.writableDatabase.execSQL("update file_transfer_history set _state = '1' where _id = ?", new Object[]{item.rowId});
                        sendMessage(1);
                    } else if (item.state.equals("2")) {
                        App.initDB();
                        App.writableDatabase.execSQL("update file_transfer_history set _state = '0' where _id = ?", new Object[]{item.rowId});
                        sendMessage(0);
                    } else if (item.state.equals("3")) {
                        App.initDB();
                        App.writableDatabase.execSQL("update file_transfer_history set _state = '1' where _id = ?", new Object[]{item.rowId});
                        sendMessage(1);
                    }
                }
            });


        }

        return view;
    }

    /**
     * Each call builds a new Message, so messages queued one after another never share an object.
     */
    private void sendMessage(int i) {
        message = new Message();
        message.what = i;
        handler.sendMessage(message);
    }

    class Holder {
        @ViewInject(R.id.iv_item_cloud_transfer_check)
        private ImageView ivCheck;

        @ViewInject(R.id.iv_item_cloud_transfer_type)
        private ImageView ivType;

        @ViewInject(R.id.tv_item_cloud_transfer_name)
        private TextView tvName;

        @ViewInject(R.id.tv_item_cloud_transfer_source)
        private TextView tvSource;

        @ViewInject(R.id.iv_item_cloud_transfer_more)
        private ImageView ivMore;

        @ViewInject(R.id.tv_item_cloud_transfer_percent)
        private TextView tvPercent;

        @ViewInject(R.id.btn_item_cloud_transfer_more)
        private Button btnMore;

        @ViewInject(R.id.tv_item_cloud_transfer_state)
        private TextView tvState;

        @ViewInject(R.id.btn_item_cloud_transfer_state)
        private Button btnState;

        @ViewInject(R.id.rl_item_cloud_tranfer_info)
        private RelativeLayout rlInfo;

        @ViewInject(R.id.rl_item_cloud_transfer_state)
        private RelativeLayout rlState;


        Holder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }
    }

    /** Called from FileTransferPager.release when the transfer screen is destroyed. */
    public void release() {
        // unbindService needs the connection object, so serviceConnection is set to null only
        // afterwards; the handler checks that null to end the refresh loop.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        context.unbindService(serviceConnection);
        serviceConnection = null;
    }

    private BroadcastReceiver receiver;

    /**
     * Registers with LocalBroadcastManager, so only in-process broadcasts with the action
     * "cancel_upload" arrive, and each one becomes message 0.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cancel_upload");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    switch (intent.getAction()) {

                        case "cancel_upload":
                            sendMessage(0);
                            break;
                    }
                }
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(receiver, filter);
    }
}
