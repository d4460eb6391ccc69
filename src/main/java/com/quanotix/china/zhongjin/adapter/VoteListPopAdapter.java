/*
 * Fills the vote-detail popup list with one row per voter showing the name, a label for the result
 * code and the voter's opinion text. Rows are reused through a Holder stored as the view's tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.VoteUserBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 审批模块投票详细列表 popwindow adapter
 */
public class VoteListPopAdapter extends MyBaseAdapter<VoteUserBean> {
    private List<VoteUserBean> list;
    private Context context;
    private Holder holder;
    /**
     * result and reason serve only as scratch values for the current bind; each call overwrites
     * them.
     */
    private String result;
    private String reason;

    public VoteListPopAdapter(Context context, List<VoteUserBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pop_vote_list, null);
            holder = new Holder(convertView);
        }
        // This works for new and recycled views alike because Holder's constructor sets itself as
        // the tag.
        holder = (Holder) convertView.getTag();

        holder.tv_item_pop_vote_list_name.setText(list.get(position).name);
        // The codes map as 1 不同意, 2 同意, 3 再议 and 5 有条件同意; any other code, including 4, shows 未投票.
        // The result must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (list.get(position).result) {
            case "1":
                result = "不同意";
                break;
            case "2":
                result = "同意";
                break;
            case "3":
                result = "再议";
                break;
            case "5":
                result = "有条件同意";
                break;
            default:
                result = "未投票";
        }
        holder.tv_item_pop_vote_list_result.setText(result);
        reason=list.get(position).opinion;
        holder.tv_item_pop_vote_list_opinion.setText(reason);
        return convertView;
    }

    class Holder {
        @ViewInject(R.id.tv_item_pop_vote_list_name)
        private TextView tv_item_pop_vote_list_name;
        @ViewInject(R.id.tv_item_pop_vote_list_opinion)
        private TextView tv_item_pop_vote_list_opinion;
        @ViewInject(R.id.tv_item_pop_vote_list_result)
        private TextView tv_item_pop_vote_list_result;

        Holder(View convertView) {
            convertView.setTag(this);
            ViewUtils.inject(this, convertView);
        }
    }
}
