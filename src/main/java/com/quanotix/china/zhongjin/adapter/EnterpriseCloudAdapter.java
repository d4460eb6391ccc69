/*
 * Binds enterprise cloud-disk entries into rows whose look depends on the shared flags
 * App.multiSelect and App.isRootFolder. At the root every entry shows as a cloud with its name;
 * below the root, files and folders show name, owner and creation time, and files also show a type
 * icon and size. The field sid holds the id of the one file whose download/delete bar is open.
 * Tapping the more icon sets or clears sid and calls notifyDataSetChanged, so every row is rebound
 * against the new value. Download and delete add the item's id to App.list and send a local
 * broadcast with no extras.
 */
package com.quanotix.china.zhongjin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * @Desc 企业云盘 Adapter
 */

public class EnterpriseCloudAdapter extends MyBaseAdapter<EnterpriseCloudListBean.Data> {

    /**
     * Empty means no row has its action bar open. It is compared through sid.equals(item.id), so
     * it has to stay non-null.
     */
    private String sid = "";

    public EnterpriseCloudAdapter(Context cxt, List<EnterpriseCloudListBean.Data> datas) {
        super(cxt, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.e("getView");
        if (convertView == null) {
            // context and list are inherited from MyBaseAdapter. A new view is inflated only when
            // none is offered for reuse, and the Holder constructor tags it with itself.
            convertView = View.inflate(context, R.layout.item_enterprise_cloud, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();
        final EnterpriseCloudListBean.Data item = list.get(position);

        if (App.multiSelect) {

            // While multi-select is on, each bind clears sid, so no action bar stays open in that
            // mode; the llMore check below then hides it.
            sid = "";

            LogUtils.e("id:" + item.id);

            // A row shows as checked when its id is already in the app-wide App.list, so the check
            // mark follows that list and not the row position.
            if (App.list.contains(item.id)) {
                holder.ivCheck.setBackgroundResource(R.mipmap.cloud_checked);
            } else {
                holder.ivCheck.setBackgroundResource(R.mipmap.cloud_unckeck);
            }
            // The more icon is hidden here, and the file branch below hides it again in
            // multi-select, so that mode never offers the per-file menu.
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.ivFileMore.setVisibility(View.GONE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // At the root, the file-info block and the more icon are hidden and every entry gets the
        // cloud icon, whatever isFile says.
        if (App.isRootFolder) {//根目录

            holder.ivFileMore.setVisibility(View.GONE);
            holder.rlFileInfo.setVisibility(View.GONE);
            holder.tvCloudName.setVisibility(View.VISIBLE);
            holder.ivCloudType.setBackgroundResource(R.mipmap.ico_list_cloud);
            holder.tvCloudName.setText(item.name);

        } else {

            holder.rlFileInfo.setVisibility(View.VISIBLE);
            holder.tvCloudName.setVisibility(View.GONE);
            holder.tvFileName.setText(item.name);
            holder.tvFileOwner.setText(item.createUserName);
            holder.tvFileCreateTime.setText(item.createDateStr);

            // Only files can open the action bar. Folders hide both the more icon and the bar and
            // blank the size text, so a recycled file row leaves no size behind.
            if (item.isFile) {
                holder.ivCloudType.setBackgroundResource(Utils.fileTypeRes(item.ext));
                holder.tvFileSize.setText(Utils.formatFileSize(item.fileSize));

                if (App.multiSelect) {
                    holder.ivFileMore.setVisibility(View.GONE);
                } else {
                    holder.ivFileMore.setVisibility(View.VISIBLE);
                }

                // The bar shows only on the row whose id equals sid, so at most one row has it
                // open. The button text is reset to download each time the bar is shown.
                if (sid.equals(item.id)) {
                    holder.btnDownload.setText("下载");
                    holder.llMore.setVisibility(View.VISIBLE);
                } else {
                    holder.llMore.setVisibility(View.GONE);
                }
            } else {

                holder.ivFileMore.setVisibility(View.GONE);
                holder.llMore.setVisibility(View.GONE);
                holder.tvFileSize.setText("");
                holder.ivCloudType.setBackgroundResource(R.mipmap.ico_list_folder);
            }
        }

        // Tapping the more icon on the open row closes the bar; on any other row it moves the bar
        // there. For example, with sid "a", tapping row "b" sets sid to "b", and the rebind hides
        // a's bar and shows b's.
        holder.ivFileMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sid.equals(item.id)) {
                    sid = "";
                } else {
                    sid = item.id;
                }
                notifyDataSetChanged();
            }
        });

        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is added before the broadcast is sent. The intent has no extras, so the
                // id travels only through App.list.
                App.list.add(item.id);
                LocalBroadcastUtil.send(new Intent("download_from_list"));
                sid = "";
                notifyDataSetChanged();
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for confirmation. The negative button only closes the dialog;
                // only the positive one adds the id, broadcasts and closes the bar.
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("确认删除吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                App.list.add(item.id);
                                LocalBroadcastUtil.send(new Intent("delete_from_list"));

                                sid = "";
                                notifyDataSetChanged();
                            }
                        }).show();
            }
        });
        return convertView;
    }

    private class Holder {

        @ViewInject(R.id.rl_cloud_list_file_info)
        private RelativeLayout rlFileInfo;
        @ViewInject(R.id.tv_cloud_list_cloud_name)
        private TextView tvCloudName;

        @ViewInject(R.id.tv_cloud_list_file_name)
        private TextView tvFileName;
        @ViewInject(R.id.tv_cloud_list_file_owner)
        private TextView tvFileOwner;
        @ViewInject(R.id.tv_cloud_list_file_size)
        private TextView tvFileSize;
        @ViewInject(R.id.tv_cloud_list_file_createtime)
        private TextView tvFileCreateTime;
        @ViewInject(R.id.iv_cloud_list_type)
        private ImageView ivCloudType;
        @ViewInject(R.id.iv_cloud_list_file_more)
        private ImageView ivFileMore;
        @ViewInject(R.id.iv_cloud_list_check)
        private ImageView ivCheck;

        @ViewInject(R.id.ll_item_enterprise_cloud_more)
        private LinearLayout llMore;
        @ViewInject(R.id.btn_item_enterprise_cloud_download)
        private Button btnDownload;
        @ViewInject(R.id.btn_item_enterprise_cloud_delete)
        private Button btnDelete;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
