/*
 * Lists file transfers in one of two modes chosen by flag: "0" reads the download records and "1"
 * the upload records from SqlUtil. getData splits the records into two groups, puts a blank header
 * bean in front of each non-empty group and concatenates them into list, which the adapter created
 * in refreshView displays alongside both group lists. A local broadcast receiver reloads the data
 * and drives multi-select, whose state lives in the shared static App.multiSelect and the App.list
 * of selected row ids. Taps either toggle selection or open the file, and release unregisters the
 * receiver and releases the adapters.
 */
package com.quanotix.china.zhongjin.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.PhotoReviewActivity;
import com.quanotix.china.zhongjin.adapter.FileTransferListAdapter;
import com.quanotix.china.zhongjin.adapter.UploadListAdapter;
import com.quanotix.china.zhongjin.base.BasePager;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferPager extends BasePager {

    @ViewInject(R.id.lv_pager_file)
    private ListView listView;

    private List<FileTransferBean> list = new ArrayList<>(); // 适配器上填充的数据源
    /**
     * list1 holds records whose state differs from "1" for downloads or "4" for uploads, and list2
     * those that match; each starts with a blank header bean when non-empty, and both are handed
     * to the adapter together with list.
     */
    private List<FileTransferBean> list1 = new ArrayList<>();
    private List<FileTransferBean> list2 = new ArrayList<>();
    /**
     * Replaced by each query result and only read inside getData.
     */
    private List<FileTransferBean> tmpList = new ArrayList<>();

    /**
     * Holds "0" or "1"; any other value leaves the list empty because getData and refreshView
     * handle only these two.
     */
    private String flag;
    /**
     * Keeps the row id of the last tapped item.
     */
    private String rowId;
    private FileTransferListAdapter fileTransferListAdapter;
    private UploadListAdapter uploadListAdapter;
    private BroadcastReceiver registeredReceiver;

    public FileTransferPager(Context context) {
        super(context);
    }

    public FileTransferPager(Context context, String flag) {
        super(context);
        this.flag = flag;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.pager_file_list, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        LogUtils.e("initData:" + flag);
        listView.setOnItemClickListener(onItemClickListener);
        initReceiver();
        getData();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:" + position);

            // Header rows are blank beans with no rowId, so this check makes taps on headers do
            // nothing.
            rowId = list.get(position).rowId;
            if (!TextUtils.isEmpty(rowId)) {
                // In multi-select mode a tap toggles the row id in the shared App.list, adding it
                // if absent and removing it if present, then redraws so the adapter can show the
                // new selection.
                if (App.multiSelect) {
                    if (App.list.contains(rowId)) {
                        App.list.remove(rowId);
                    } else {
                        App.list.add(rowId);
                    }
                    refreshView();
                } else {
                    String ext = list.get(position).ext;
                    if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) {
                        // For downloads the preview opens only if a file with the bean's name
                        // exists in the download folder, passing the bean as "local"; for uploads
                        // it opens unconditionally with the bean under "upload".
                        if (flag.equals("0")) {
                            File localFile = new File(Utils.downloadFilePath(context) + "/" + list.get(position).name);
                            if (localFile.exists()) {
                                Intent intent = new Intent(context, PhotoReviewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("local", list.get(position));
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        } else if (flag.equals("1")) {
                            Intent intent = new Intent(context, PhotoReviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("upload", list.get(position));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                    // Office documents, text and PDF files are opened by name through
                    // Utils.openFile; an extension in neither list does nothing on tap.
                    if (ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx") || ext.equals("ppt") || ext.equals("pptx") || ext.equals("txt") || ext.equals("pdf")) {
                        Utils.openFile(context, list.get(position).name);
                    }
                }
            }
        }
    };

    private void getData() {
        // The same three list instances given to the adapter are cleared and refilled here, so
        // refreshView only needs to notify it.
        list.clear();
        list1.clear();
        list2.clear();
        if (flag.equals("0")) { // DOWNLOAD
            tmpList = SqlUtil.getInstance().getTransferList("d");
            for (FileTransferBean f : tmpList) {
                // Example: download records with states "1", "0", "1" give list1 = [header,
                // second] and list2 = [header, first, third], so list holds five rows.
                if (f.state.equals("1")) {
                    list2.add(f);
                } else {
                    list1.add(f);
                }
            }
            if (list1.size() > 0) {
                list1.add(0, new FileTransferBean());
                list.addAll(list1);
            }
            if (list2.size() > 0) {
                list2.add(0, new FileTransferBean());
                list.addAll(list2);
            }
        } else if (flag.equals("1")) { // UPLOAD
            tmpList = SqlUtil.getInstance().getUploadList();
            for (FileTransferBean f : tmpList) {
                if (f.state.equals("4")) {
                    list2.add(f);
                } else {
                    list1.add(f);
                }
            }
            if (list1.size() > 0) {
                list1.add(0, new FileTransferBean());
                list.addAll(list1);
            }
            if (list2.size() > 0) {
                list2.add(0, new FileTransferBean());
                list.addAll(list2);
            }
        }
        refreshView();
    }

    private void initReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("file_transfer_refresh");
        mFilter.addAction("multi_select_2");
        mFilter.addAction("reset_view_2");
        mFilter.addAction("select_all_2");
        mFilter.addAction("unselect_all_2");
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("onReceive");
                if (intent != null) {
                    // Actions ending in "_2" belong to this pager; LocalFilePager listens to the
                    // "_1" forms of the same commands, and both write the same App.multiSelect and
                    // App.list.
                    switch (intent.getAction()) {
                        case "file_transfer_refresh":
                            getData();
                            break;
                        case "multi_select_2":
                            App.multiSelect = true;
                            refreshView();
                            break;
                        // Leaves multi-select mode but keeps App.list as it is.
                        case "reset_view_2":
                            App.multiSelect = false;
                            refreshView();
                            break;
                        case "select_all_2":
                            App.list.clear();
                            // Select-all replaces any previous selection with every row id in
                            // list, skipping the blank headers.
                            for (FileTransferBean b : list) {
                                if (!TextUtils.isEmpty(b.rowId)) {
                                    App.list.add(b.rowId);
                                }
                            }
                            refreshView();
                            break;
                        case "unselect_all_2":
                            App.list.clear();
                            refreshView();
                            break;
                    }
                }
            }
        };
        LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(context);
        // Unregistering the earlier receiver before registering the new one keeps repeated
        // initData calls from delivering each broadcast more than once.
        if (registeredReceiver != null) {
            mLBM.unregisterReceiver(registeredReceiver);
        }
        registeredReceiver = mReceiver;
        mLBM.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Called from FileTransferFragment.onDestroy: the receivers and bindings live as long as their
     * screen.
     */
    public void release() {
        if (registeredReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(registeredReceiver);
        }
        if (fileTransferListAdapter != null) {
            fileTransferListAdapter.release();
        }
        if (uploadListAdapter != null) {
            uploadListAdapter.release();
        }
    }

    private void refreshView() {
        // The adapter is created on the first call only, choosing the download or upload adapter
        // by flag; later calls just notify the existing one.
        if (flag.equals("0")) {
            if (fileTransferListAdapter == null) {
                fileTransferListAdapter = new FileTransferListAdapter(context, list, list1, list2);
                listView.setAdapter(fileTransferListAdapter);
            } else {
                fileTransferListAdapter.notifyDataSetChanged();
            }
        } else if (flag.equals("1")) {
            if (uploadListAdapter == null) {
                uploadListAdapter = new UploadListAdapter(context, list, list1, list2);
                listView.setAdapter(uploadListAdapter);
            } else {
                uploadListAdapter.notifyDataSetChanged();
            }
        }
    }
}
