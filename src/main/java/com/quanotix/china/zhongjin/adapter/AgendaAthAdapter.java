/*
 * Fills list rows with an agenda item's attachments, one AgendaDetailBean.Ath per row, showing
 * file name, memo, formatted creation date and owner. Rows are recycled: a Holder created on first
 * inflate is stored as the view's tag and fetched again for later positions.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.AgendaDetailBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 议题附件Adapter
 */
public class AgendaAthAdapter extends MyBaseAdapter<AgendaDetailBean.Ath> {

    public AgendaAthAdapter(Context context, List<AgendaDetailBean.Ath> list) {
        super(context, list);
    }

    /**
     * All four fields are set on every call, so a recycled row never keeps text from the item it
     * showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_agenda_ath, null);
            new Holder(convertView);
        }
        AgendaDetailBean.Ath item = list.get(position);
        Holder holder = (Holder) convertView.getTag();

        holder.name.setText(item.originalFileName);
        holder.memo.setText(item.attachmentMemo);
        holder.time.setText(Utils.formateDate(item.createDate));
        holder.owner.setText(item.ownerName);

        return convertView;
    }

    /**
     * Creating a Holder tags the view with it and injects the four TextViews by their ViewInject
     * ids, so getView can fetch it with getTag.
     */
    private class Holder {
        @ViewInject (R.id.tv_item_agenda_ath_name)
        private TextView name;

        @ViewInject (R.id.tv_item_agenda_ath_memo)
        private TextView memo;

        @ViewInject (R.id.tv_item_agenda_ath_time)
        private TextView time;

        @ViewInject (R.id.tv_item_agenda_ath_owner)
        private TextView owner;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
