package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 参会领导列表
 */
public class LeaderTypeAdapter extends MyBaseAdapter<String> {

    public LeaderTypeAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pop_list, null);
            new Holder(convertView);
        }
        Holder holder = (Holder) convertView.getTag();

        holder.tv_item_pop_list.setText(list.get(position));

        return convertView;
    }

    private class Holder {
        @ViewInject(R.id.tv_item_pop_list)
        private TextView tv_item_pop_list;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
