/*
 * Lists the preconditions of an agenda item, one AgendaDetailBean.Ptl per row. Each row turns the
 * item's type code into a label and shows its content. Rows reuse an inflated view whose Holder is
 * kept as the view's tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 议题前提条件Adapter
 */
public class AgendaPcAdapter extends MyBaseAdapter<AgendaDetailBean.Ptl> {

    public AgendaPcAdapter(Context context, List<AgendaDetailBean.Ptl> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_agenda_pc, null);
            new Holder(convertView);
        }
        AgendaDetailBean.Ptl item = list.get(position);
        Holder holder = (Holder) convertView.getTag();

        // preconditionType codes "0" to "3" map to four labels: signing conditions inside the
        // contract, other signing conditions, payment conditions inside the contract, and other
        // payment conditions. A null, empty or unknown code leaves the label empty, which also
        // clears any label left on a recycled row. For example, "2" shows the in-contract payment
        // label.
        String pc2Str = "";
        if (!TextUtils.isEmpty(item.preconditionType)) {
            switch (item.preconditionType) {
                case "0":
                    pc2Str = "合同内需落实签约前提条件";
                    break;
                case "1":
                    pc2Str = "其他需落实签约前提条件";
                    break;
                case "2":
                    pc2Str = "合同内需落实付款前提条件";
                    break;
                case "3":
                    pc2Str = "其他需落实付款前提条件";
                    break;
            }
        }
        holder.pc2.setText(pc2Str);
        holder.pc3.setText(item.content);

        return convertView;
    }

    /**
     * The constructor stores itself as the view's tag before ViewUtils injects the fields, so
     * getView can fetch it from any recycled row.
     */
    private class Holder {
        @ViewInject (R.id.tv_item_agenda_pc1)
        private TextView pc1;

        @ViewInject (R.id.tv_item_agenda_pc2)
        private TextView pc2;

        @ViewInject (R.id.tv_item_agenda_pc3)
        private TextView pc3;

        @ViewInject (R.id.tv_item_agenda_pc4)
        private TextView pc4;

        @ViewInject (R.id.tv_item_agenda_pc5)
        private TextView pc5;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }

}
