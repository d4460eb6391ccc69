/*
 * Lists positions and shows each one's name in the item_posthandler layout, the same row layout
 * used for the handler list. Rows are recycled: a Holder is made and tagged only when a row is
 * inflated, and getTag returns it for later binds.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.JSObjBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DelegationPostAdapter extends MyBaseAdapter<JSObjBean.PositionList> {
    /**
     * The empty list is replaced in the constructor by the caller's list, which is then held by
     * reference.
     */
    private List<JSObjBean.PositionList> list = new ArrayList<>();
    private Context context;
    private Holder holder;

    public DelegationPostAdapter(Context context, List<JSObjBean.PositionList> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (null == view) {
            view = View.inflate(context, R.layout.item_posthandler, null);
            holder = new Holder(view);
        }
        holder = (Holder) view.getTag();
        // Only the name field is read; a null name leaves the text view empty.
        holder.tv_item_posthandler.setText(list.get(position).name);
        return view;
    }

    private class Holder {
        @ViewInject(R.id.tv_item_posthandler)
        private TextView tv_item_posthandler;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }
}
