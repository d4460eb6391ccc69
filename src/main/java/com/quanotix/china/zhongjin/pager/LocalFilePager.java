/*
 * Shows downloaded files from SqlUtil.getDownloadHistory, filtered by flag into all files,
 * documents, pictures or others according to Utils.checkFileType. initData sets the tap listener,
 * registers a local broadcast receiver, creates sqlUtil and loads the data; getData needs sqlUtil,
 * so it runs after that step. Taps open image previews or documents, or toggle row ids in the
 * shared App.list while App.multiSelect is on. Broadcasts ending in "_1" reload the list and drive
 * selection, and release unregisters the receiver.
 */
package com.quanotix.china.zhongjin.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.PhotoReviewActivity;
import com.quanotix.china.zhongjin.adapter.LocalFileAdapter;
import com.quanotix.china.zhongjin.base.BasePager;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class LocalFilePager extends BasePager {

    @ViewInject(R.id.lv_pager_file)
    private ListView listView;

    private int flag; // flag为1：显示所有文档类型，2：显示所有图片类型，3：显示除文档图片外的剩余类型，0：显示所有类型

    private SqlUtil sqlUtil;
    private LocalFileAdapter adapter;

    private List<FileTransferBean> total = new ArrayList<>();
    /**
     * The one instance handed to LocalFileAdapter; it is refilled in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<FileTransferBean> adapterList = new ArrayList<>();

    /**
     * Kept so initReceiver registers only once and release can unregister it; release sets it back
     * to null so a later initData registers again.
     */
    private BroadcastReceiver mReceiver;

    public LocalFilePager(Context context) {
        super(context);
    }

    public LocalFilePager(Context context, int flag) {
        super(context);
        this.flag = flag;
    }

    @Override
    public View initView() {
        View v = View.inflate(context, R.layout.pager_file_list, null);
        ViewUtils.inject(this, v);
        return v;
    }

    @Override
    public void initData() {
        LogUtils.e("initData--flag:" + flag);
        listView.setOnItemClickListener(onItemClickListener);
        initReceiver();
        sqlUtil = new SqlUtil(context);
        getData();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils.e("position:" + position);

            // Outside multi-select mode, image extensions open PhotoReviewActivity with the bean
            // under "local" and document extensions open by name; other extensions do nothing.
            if (!App.multiSelect) {
                String ext = adapterList.get(position).ext;
                if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) {
                    Intent intent = new Intent(context, PhotoReviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("local", adapterList.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                if (ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx") || ext.equals("ppt") || ext.equals("pptx") || ext.equals("txt") || ext.equals("pdf")) {
                    Utils.openFile(context, adapterList.get(position).name);
                }
            } else {
                // In multi-select mode the tapped row id is added to App.list if absent and
                // removed if present.
                String sid = adapterList.get(position).rowId;
                if (App.list.contains(sid)) {
                    App.list.remove(sid);
                } else {
                    App.list.add(sid);
                }
                refreshListView();
            }
        }
    };

    private void getData() {
        LogUtils.e("getData -- flag:" + flag);
        total.clear();
        adapterList.clear();
        // total is replaced by the fresh history query, so the clear above only empties the
        // previous result; the filters below read this new list.
        total = sqlUtil.getDownloadHistory();
        // A flag outside 0 to 3 leaves adapterList empty.
        switch (flag) {
            case 0:
                adapterList.addAll(total);
                break;
            case 1:
                adapterList.addAll(documentFileList());
                break;
            case 2:
                adapterList.addAll(pictureFileList());
                break;
            case 3:
                adapterList.addAll(otherFileList());
                break;
        }
        refreshListView();
    }

    private void refreshListView() {
        if (adapter == null) {
            adapter = new LocalFileAdapter(context, adapterList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private List<FileTransferBean> documentFileList() { // 筛选文档类型
        List<FileTransferBean> list = new ArrayList<>();
        for (FileTransferBean b : total) {
            // Each filter keeps the beans whose extension Utils.checkFileType maps to its category
            // string, so a bean lands in at most one of the three filtered lists.
            if (Utils.checkFileType(b.ext).equals("document")) {
                list.add(b);
            }
        }
        return list;
    }

    private List<FileTransferBean> pictureFileList() { // 筛选图片类型
        List<FileTransferBean> list = new ArrayList<>();
        for (FileTransferBean b : total) {
            if (Utils.checkFileType(b.ext).equals("picture")) {
                list.add(b);
            }
        }
        return list;
    }

    private List<FileTransferBean> otherFileList() { // 筛选其他类型
        List<FileTransferBean> list = new ArrayList<>();
        for (FileTransferBean b : total) {
            if (Utils.checkFileType(b.ext).equals("other")) {
                list.add(b);
            }
        }
        return list;
    }

    /** Called from LocalFileFragment.onDestroy: the receiver lives as long as its screen. */
    public void release() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initReceiver() {
        // Returning early keeps a second initData from registering another receiver for the same
        // pager.
        if (mReceiver != null) {
            return;
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("local_file_refresh");
        mFilter.addAction("multi_select_1");
        mFilter.addAction("reset_view_1");
        mFilter.addAction("select_all_1");
        mFilter.addAction("unselect_all_1");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("onReceive");
                LogUtils.e("flag:" + flag);
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "local_file_refresh":
                            // Every registered LocalFilePager gets this action; only the one whose
                            // flag equals App.pagerPosition reloads, and only while App.receive is
                            // set, which it clears so the refresh is handled once.
                            if (App.pagerPosition == flag && App.receive) {
                                App.receive = false;
                                getData();
                            }
                            break;
                        case "multi_select_1":
                            App.multiSelect = true;
                            refreshListView();
                            break;
                        // Only redraws from the current shared state; App.multiSelect is not
                        // changed here.
                        case "reset_view_1":
                            refreshListView();
                            break;
                        case "select_all_1":
                            // Select-all applies only to the page matching App.pagerPosition,
                            // clearing App.list and adding every shown row id, while unselect-all
                            // clears the list for every page.
                            if (App.pagerPosition != flag) {
                                break;
                            }
                            App.list.clear();
                            for (FileTransferBean b : adapterList) {
                                App.list.add(b.rowId);
                            }
                            refreshListView();
                            break;
                        case "unselect_all_1":
                            App.list.clear();
                            refreshListView();
                            break;
                    }
                }
            }
        };
        LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(context);
        mLBM.registerReceiver(mReceiver, mFilter);
    }
}
