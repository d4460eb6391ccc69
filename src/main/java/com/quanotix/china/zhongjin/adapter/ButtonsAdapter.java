package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 操作按钮
 */
public class ButtonsAdapter extends MyBaseAdapter<String> {

    public ButtonsAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public int getCount() {
        int count;
        // Lists longer than three are cut to the first three unless App.buttonsExpanded is set. For
        // example, five buttons show three collapsed and five expanded. Three or fewer are always
        // shown in full.
        if (list.size()>3) {
            if (App.buttonsExpanded) {
                count = list.size();
            }else {
                count = 3;
            }
        }else {
            count = list.size();
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_gv_approve_detail, null);
            new Holder(convertView);
        }
        holder = (Holder) convertView.getTag();

        holder.tv_item_approve_detail.setText(list.get(position));

        return convertView;
    }

    private Holder holder;

    private class Holder {
        @ViewInject (R.id.tv_item_approve_detail)
        private TextView tv_item_approve_detail;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
