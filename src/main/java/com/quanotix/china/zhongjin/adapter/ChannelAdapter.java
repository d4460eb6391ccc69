package com.quanotix.china.zhongjin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.util.OAUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Channel tiles, each with an icon, a title and an unread badge.
 */
public class ChannelAdapter extends MyBaseAdapter<ChannelBean> {

    private List<ChannelBean> list;
    private Context context;
    private WindowManager windowManager;
    private Activity activity;

    /**
     * Without an activity, getView keeps the tile size from the layout.
     */
    public ChannelAdapter(Context context, List<ChannelBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    public ChannelAdapter(Context context, Activity activity, List<ChannelBean> list) {
        super(context, list);
        this.context = context;
        this.activity = activity;
        this.list = list;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_channel, null);
            new Holder(convertView);
        }

        // Tile size comes from the visible window frame: a third of its width and a sixth of its
        // height, each minus 2 px. A 1080x1800 frame gives 358x298, using integer division.
        if (activity != null) {
            Rect outRect = new Rect();
            this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            // 获取屏幕高度
            int mScreenHeight = outRect.height();
            // 获取屏幕宽度
            int mScreenWidth = outRect.width();

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mScreenWidth / 3 - 2, mScreenHeight / 2 / 3 - 2);
            convertView.setLayoutParams(layoutParams);
        }

        Holder holder = (Holder) convertView.getTag();
        // A resId of 0 marks an empty slot, and all three views are hidden.
        if (list.get(position).resId != 0) {
            holder.iv_channel.setVisibility(View.VISIBLE);
            holder.tv_channel.setVisibility(View.VISIBLE);
            // The icon is looked up by title. The equals call below still needs a non-null title.
            if (!TextUtils.isEmpty(list.get(position).title)) {
                OAUtil.setOARes(list.get(position).title, holder.iv_channel);
            }
            // The "主界面更多" tile shows its icon only.
            if (list.get(position).title.equals("主界面更多")) {
                holder.tv_channel.setVisibility(View.GONE);
            } else {
                holder.tv_channel.setVisibility(View.VISIBLE);
            }
            holder.tv_channel.setText(list.get(position).title);

            // The badge appears only for a non-empty unRead string and shows it as given.
            if (!TextUtils.isEmpty(list.get(position).unRead)) {
                holder.tv_main_unread.setVisibility(View.VISIBLE);
                holder.tv_main_unread.setText(list.get(position).unRead);
            } else {
                holder.tv_main_unread.setVisibility(View.GONE);
            }

        } else {
            holder.iv_channel.setVisibility(View.GONE);
            holder.tv_channel.setVisibility(View.GONE);
            holder.tv_main_unread.setVisibility(View.GONE);
        }
        // This runs after the branches above, so the add tile always ends with blank text.
        if (list.get(position).resId == R.mipmap.ic_main_add) {
            holder.tv_channel.setText("");
        }
        return convertView;
    }

    private class Holder {
        @ViewInject(R.id.iv_channel)
        private ImageView iv_channel;
        @ViewInject(R.id.tv_channel)
        private TextView tv_channel;
        @ViewInject(R.id.tv_main_unread)
        private TextView tv_main_unread;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }

}
