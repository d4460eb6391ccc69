/*
 * Shows each cloud list entry as a row with a type icon and a name, recycling rows through a
 * Holder stored as the view's tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ChooseFolderAdapter extends MyBaseAdapter<EnterpriseCloudListBean.Data> {

    public ChooseFolderAdapter(Context context, List<EnterpriseCloudListBean.Data> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_folder, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();
        EnterpriseCloudListBean.Data data = list.get(position);
        // An id of "-1" hides the icon. Both branches set visibility, so a recycled row never
        // keeps the previous entry's state. A null id throws NullPointerException.
        if (data.id.equals("-1")) {
            holder.ivType.setVisibility(View.GONE);
        } else {
            holder.ivType.setVisibility(View.VISIBLE);
        }
        // An entry with a null or empty parentId gets the cloud icon, and any other entry gets the
        // folder icon. The icon is chosen even when it is hidden.
        if (TextUtils.isEmpty(data.parentId)) {
            holder.ivType.setBackgroundResource(R.mipmap.ico_list_cloud);
        } else {
            holder.ivType.setBackgroundResource(R.mipmap.ico_list_folder);
        }
        holder.tvName.setText(data.name);
        return convertView;
    }

    /**
     * xUtils fills these fields from item_choose_folder after the constructor tags the view.
     */
    private class Holder {
        @ViewInject(R.id.iv_item_choose_folder_type)
        private ImageView ivType;
        @ViewInject(R.id.tv_item_choose_folder_name)
        private TextView tvName;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
