/*
 * Renders allocation data in one of two modes, chosen by the flag given to the three-argument
 * constructor. In mode "0" a row shows a car's number, type, seat count and a Chinese status
 * label. In mode "1" the first two text views show a driver's name and years, and the other two
 * are hidden. Rows are recycled through a Holder stored as the view's tag.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.CarAllocateInfoBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CarInfoAdapter extends MyBaseAdapter<CarAllocateInfoBean.Data> {

    private Context context;
    private List<CarAllocateInfoBean.Data> list = new ArrayList<CarAllocateInfoBean.Data>();
    /**
     * The flag is fixed for the adapter's life. A value other than "0" or "1" leaves each row's
     * text as it was inflated or recycled.
     */
    private String flag;

    public CarInfoAdapter(Context context, List<CarAllocateInfoBean.Data> list) {
        super(context, list);
    }

    public CarInfoAdapter(Context context, List<CarAllocateInfoBean.Data> list, String flag) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_car_info, null);
            new Holder(convertView);
        }

        Holder holder = (Holder) convertView.getTag();
        CarAllocateInfoBean.Data data = list.get(position);

        if (flag.equals("0")) {
            holder.tv_item_car_info_carNo.setText(data.carNo);
            holder.tv_item_car_info_carType.setText(data.carTypeStr);
            holder.tv_item_car_info_carCount.setText(data.personCountStr);

            // Only five codes are handled. Any other status leaves the label text the recycled
            // view already held, and a null status throws NullPointerException.
            switch (data.status) {
                //可用
                case "AVAILABLE":
                    holder.tv_item_car_info_carStatus.setText("空闲");
                    break;
                //开始预定
                case "BOOKED":
                    holder.tv_item_car_info_carStatus.setText("有预定");
                    break;
                //使用中
                case "USING":
                    holder.tv_item_car_info_carStatus.setText("使用中");
                    break;
                //停用
                case "STOP":
                    holder.tv_item_car_info_carStatus.setText("停用");
                    break;
                //待调配
                case "WAITING":
                    holder.tv_item_car_info_carStatus.setText("待调配");
                    break;
            }
        } else if (flag.equals("1")) {
            holder.tv_item_car_info_carNo.setText(data.driverName);
            holder.tv_item_car_info_carType.setText(data.driverYear);
            // These views are hidden here with no matching VISIBLE call in mode "0". That holds up
            // because flag is set only in the constructor, so one adapter never switches modes.
            holder.tv_item_car_info_carCount.setVisibility(View.GONE);
            holder.tv_item_car_info_carStatus.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A Holder is created only for a freshly inflated row. It tags the view with itself and lets
     * xUtils fill the four text views from item_car_info.
     */
    private class Holder {
        @ViewInject(R.id.tv_item_car_info_carCount)
        private TextView tv_item_car_info_carCount;
        @ViewInject(R.id.tv_item_car_info_carNo)
        private TextView tv_item_car_info_carNo;
        @ViewInject(R.id.tv_item_car_info_carStatus)
        private TextView tv_item_car_info_carStatus;
        @ViewInject(R.id.tv_item_car_info_carType)
        private TextView tv_item_car_info_carType;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }

}
