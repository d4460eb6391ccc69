/*
 * Binds host strings to item_hostlist rows. While App.selectMode is set, each row also shows a
 * check icon, checked when App.list holds that row's string. The adapter keeps no selection of its
 * own, so it reflects the App fields as they are at each draw.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Shows one host string per row, with a check icon only while App.selectMode is true.
 */
public class HostListAdapter_tmp extends MyBaseAdapter<String> {

    private Context context;
    private List<String> list;
    /**
     * Holder of the row currently being bound; each getView call replaces it.
     */
    private Holder holder;

    public HostListAdapter_tmp(Context context, List<String> list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = View.inflate(context, R.layout.item_hostlist,null);
            Holder holder = new Holder(convertView);
        }
        holder = (Holder) convertView.getTag();

        // When select mode is off, the icon is hidden and App.list is never read.
        if (App.selectMode){
            holder.iv_item_hostlist_check.setVisibility(View.VISIBLE);
            // contains compares by equals, so two rows with the same host text are checked or
            // unchecked together.
            if (App.list.contains(list.get(position))){
                holder.iv_item_hostlist_check.setBackgroundResource(R.mipmap.item_review_checked);
            }else {
                holder.iv_item_hostlist_check.setBackgroundResource(R.mipmap.item_review_unchecked);
            }
        }else {
            holder.iv_item_hostlist_check.setVisibility(View.GONE);
        }

        holder.tv_item_hostlist.setText(list.get(position));
        return convertView;
    }


    /**
     * Created only when a row view is inflated; it puts itself in the view's tag, and xUtils
     * injects the two views by id.
     */
    private class Holder{
        @ViewInject(R.id.tv_item_hostlist)
        private TextView tv_item_hostlist;
        @ViewInject(R.id.iv_item_hostlist_check)
        private ImageView iv_item_hostlist_check;

        Holder(View view){
            view.setTag(this);
            ViewUtils.inject(this,view);

        }
    }

}
