/*
 * Lists cars as rows with their type, a coloured Chinese status label, seat count and plate
 * number, plus an order button that opens BookCarActivity for that car. getView recycles rows
 * through a tagged Holder and passes the status code to setTextColor for the label and colour. A
 * "STOP" status swaps the car image and hides the button. getData requests one car's details
 * through GetCarDetail.
 */
package com.quanotix.china.zhongjin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.BookCarActivity;
import com.quanotix.china.zhongjin.activity.CarActivity;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.quanotix.china.zhongjin.util.GetCarDetail;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends MyBaseAdapter<CarListBean.Item> {

    private Context context;
    private Activity activity;
    /**
     * Holds the list given to the constructor; getView reads each row from it by position.
     */
    private List<CarListBean.Item> list = new ArrayList<>();
    private CarDetailAdapter detailAdapter;
    private TextView nodata;
    private String tmpId = "-1";
    private CarListBean bean;
    private PopupWindow popupWindow;
    private boolean isSt = false;
    private List<CarListBean.Item> itemList = new ArrayList<>();
    private LinearLayout tmpDetail;
    private ListView tmpListView;
    private String carId;
    private String formType;

    /**
     * The activity must be a CarActivity but is kept as a plain Activity. The context is what is
     * used for inflating rows, resolving colours and starting BookCarActivity.
     */
    public CarListAdapter(Context context, CarActivity activity, List<CarListBean.Item> list) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.activity = activity;
        initReceiver();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_car_list, null);
            new Holder(convertView);
        }
        final Holder holder = (Holder) convertView.getTag();
        final CarListBean.Item item = list.get(position);

        holder.tvName.setText(item.carTypeStr);
        setTextColor(holder.tvStatus, item.status);
        holder.tvPersonCount.setText(item.personCountStr);
        holder.tvNo.setText(item.carNo);
        //等于停用，其余可用
        if (!item.status.equals("STOP")) {
            holder.ivCar.setBackgroundResource(R.mipmap.ic_car_unusing);
            holder.btnOrder.setVisibility(View.VISIBLE);
        } else {
            holder.ivCar.setBackgroundResource(R.mipmap.ic_car_using);
            holder.btnOrder.setVisibility(View.GONE);
        }
        // The listener is reset on each bind, so a recycled row books the car it now shows. The
        // car's id travels as the "carId" extra.
        holder.btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookCarActivity.class);
                intent.putExtra("carId", item.id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private void initReceiver() {
    }

    /**
     * Builds a GetCarDetail for the given car id with this adapter's context and calls its
     * getData.
     */
    private void getData(String id) {
        GetCarDetail getCarDetail = new GetCarDetail(context, id);
        getCarDetail.getData();
    }

    /**
     * Sets both the Chinese label and the matching colour resource for a status; for example,
     * "USING" gives 使用中 in R.color.CAR_USING. An unknown code changes neither, so a recycled view
     * keeps its previous label and colour. A null code throws NullPointerException.
     */
    private void setTextColor(TextView tv, String str) {
        switch (str) {
            // 可用
            case "AVAILABLE":
                tv.setText("空闲");
                tv.setTextColor(context.getResources().getColor(R.color.CAR_AVAILABLE));
                break;
            // 开始预定
            case "BOOKED":
                tv.setText("有预定");
                tv.setTextColor(context.getResources().getColor(R.color.CAR_BOOKED));
                break;
            // 使用中
            case "USING":
                tv.setText("使用中");
                tv.setTextColor(context.getResources().getColor(R.color.CAR_USING));
                break;
            // 停用
            case "STOP":
                tv.setText("停用");
                tv.setTextColor(context.getResources().getColor(R.color.CAR_STOP));
                break;
            // 待调配
            case "WAITING":
                tv.setText("待调配");
                tv.setTextColor(context.getResources().getColor(R.color.CAR_WAITING));
                break;
            default:
                break;
        }
    }

    private class Holder {
        @ViewInject(R.id.ll_item_car_list)
        private LinearLayout rootView;
        @ViewInject(R.id.iv_item_car)
        private ImageView ivCar;
        @ViewInject(R.id.tv_item_car_name)
        private TextView tvName;
        @ViewInject(R.id.tv_item_car_status)
        private TextView tvStatus;
        @ViewInject(R.id.tv_item_car_person_count)
        private TextView tvPersonCount;
        @ViewInject(R.id.tv_item_car_no)
        private TextView tvNo;

        @ViewInject(R.id.ll_item_car_list_detail)
        private LinearLayout llDetail;
        @ViewInject(R.id.lv_item_car_detail)
        private ListView detailListView;

        @ViewInject(R.id.btn_item_car_order)
        private Button btnOrder;

        @ViewInject(R.id.tv_item_car_list_nodata)
        private TextView nodata;

        Holder(View v) {
            v.setTag(this);
            ViewUtils.inject(this, v);
        }
    }

}
