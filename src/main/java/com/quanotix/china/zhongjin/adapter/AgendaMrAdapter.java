/*
 * Lists the resolutions agreed for an agenda item, one AgendaDetailBean.Mrl per row, with its
 * index number in the first TextView and its content in the second. Each row view is inflated
 * once, and its Holder is kept as the view's tag for reuse.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.AgendaDetailBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 议题议定决议Adapter
 */
public class AgendaMrAdapter extends MyBaseAdapter<AgendaDetailBean.Mrl> {

    public AgendaMrAdapter(Context context, List<AgendaDetailBean.Mrl> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_agenda_mr, null);
            new Holder(convertView);
        }
        AgendaDetailBean.Mrl item = list.get(position);
        Holder holder = (Holder) convertView.getTag();

        // Both TextViews are rewritten on each call, so a reused row never shows a previous item's
        // values.
        holder.mr1.setText(item.indexNumber);
        holder.mr2.setText(item.content);

        return convertView;
    }

    private class Holder {
        @ViewInject (R.id.tv_item_agenda_mr1)
        private TextView mr1;

        @ViewInject (R.id.tv_item_agenda_mr2)
        private TextView mr2;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
