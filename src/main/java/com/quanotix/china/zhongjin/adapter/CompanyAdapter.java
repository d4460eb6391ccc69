/*
 * Lists companies with a name, a formatted creation date and a check icon marking one selected
 * row. The selection is kept in the app-wide App.position.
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
import com.quanotix.china.zhongjin.bean.CompanyBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CompanyAdapter extends MyBaseAdapter<CompanyBean.Rows> {
    /**
     * Overwritten on every getView call, so it only ever refers to the holder of the row bound
     * last.
     */
    private Holder holder;

    public CompanyAdapter(Context context, List<CompanyBean.Rows> list) {
        super(context, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_customer, null);
            new Holder(convertView);
        }
        holder = (Holder) convertView.getTag();
        // Single selection: only the row whose position equals App.position shows
        // item_review_checked. For example, with App.position at 2, row 2 is checked and every
        // other row, recycled ones included, gets the unchecked image.
        if (App.position == position) {
            holder.iv_item_customer_check.setBackgroundResource(R.mipmap.item_review_checked);
        } else {
            holder.iv_item_customer_check.setBackgroundResource(R.mipmap.item_review_unchecked);
        }
        holder.tv_item_customer_name.setText(list.get(position).name);
        holder.tv_item_customer_time.setText(Utils.formateDate(list.get(position).createDate));
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.tv_item_customer_name)
        private TextView tv_item_customer_name;

        @ViewInject(R.id.tv_item_customer_time)
        private TextView tv_item_customer_time;

        @ViewInject(R.id.iv_item_customer_check)
        private ImageView iv_item_customer_check;

        /**
         * Tags the view before xUtils injection so the getTag cast in getView succeeds.
         */
        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }
}
