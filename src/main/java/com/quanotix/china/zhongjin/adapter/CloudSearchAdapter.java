/*
 * Shows search results in the item_enterprise_cloud row layout with the file name, creator,
 * creation date, a type icon and a file size. Views are recycled through a Holder stored as the
 * view's tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CloudSearchAdapter extends MyBaseAdapter<EnterpriseCloudListBean.Data> {
    public CloudSearchAdapter(Context context, List<EnterpriseCloudListBean.Data> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_enterprise_cloud, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();
        EnterpriseCloudListBean.Data data = list.get(position);
        // The check box, more icon and cloud-name views are hidden on every bind, not only at
        // inflation, so no recycled row shows them.
        holder.ivCheck.setVisibility(View.GONE);
        holder.ivFileMore.setVisibility(View.GONE);
        holder.tvCloudName.setVisibility(View.GONE);
        holder.tvFileName.setText(data.name);
        holder.tvFileOwner.setText(data.createUserName);
        holder.tvFileCreateTime.setText(data.createDateStr);
        // The icon is the resource id Utils.fileTypeRes returns for the extension. The size text
        // comes from Utils.formatFileSize applied to the raw fileSize.
        holder.ivCloudType.setBackgroundResource(Utils.fileTypeRes(data.ext));
        holder.tvFileSize.setText(Utils.formatFileSize(data.fileSize));

        return convertView;
    }

    /**
     * Binds every view of the shared layout, including the more panel and its download and delete
     * buttons. getView changes only the name, owner, size, time and type icon, plus the three
     * views it hides.
     */
    private class Holder {
        @ViewInject(R.id.iv_cloud_list_check)
        private ImageView ivCheck;
        @ViewInject(R.id.iv_cloud_list_type)
        private ImageView ivCloudType;
        @ViewInject(R.id.tv_cloud_list_file_name)
        private TextView tvFileName;
        @ViewInject(R.id.tv_cloud_list_file_owner)
        private TextView tvFileOwner;
        @ViewInject(R.id.tv_cloud_list_file_size)
        private TextView tvFileSize;
        @ViewInject(R.id.tv_cloud_list_file_createtime)
        private TextView tvFileCreateTime;
        @ViewInject(R.id.iv_cloud_list_file_more)
        private ImageView ivFileMore;
        @ViewInject(R.id.ll_item_enterprise_cloud_more)
        private LinearLayout llMore;
        @ViewInject(R.id.rl_cloud_list_file_info)
        private RelativeLayout rlFileInfo;
        @ViewInject(R.id.btn_item_enterprise_cloud_download)
        private Button btnDownload;
        @ViewInject(R.id.btn_item_enterprise_cloud_delete)
        private Button btnDelete;
        @ViewInject(R.id.tv_cloud_list_cloud_name)
        private TextView tvCloudName;

        /**
         * Tags the view with itself before injection so the getTag call in getView returns this
         * Holder.
         */
        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
