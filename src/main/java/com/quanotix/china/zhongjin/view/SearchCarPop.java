/*
 * Builds one search popup for car and driver lists, with the type choosing which fields are shown
 * and which broadcast is sent. Types 2 and 3 show the driver fields. Types 0 and 1 show the car
 * fields, and only type 0 adds the status row. Each spinner is backed by a parallel list of submit
 * values whose index matches the spinner position, with "不限" and an empty value at position 0. On
 * submit, the selected positions are turned back into values and sent through a local broadcast;
 * initPop must be called before any click, because onClick dismisses the popup it creates.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用车查询Pop：type 0 车辆列表（车牌、车型、人数、状态），1 调配选车（车牌、车型、人数），
 * 2 调配选司机、3 司机列表（姓名、驾龄）；提交时发出调用方监听的广播
 */
public class SearchCarPop implements View.OnClickListener {

    /**
     * 车辆状态：提交的值与显示的名称，第一项为不限
     */
    private static final String[][] STATUS = {{"", "不限"}, {"AVAILABLE", "空闲"}, {"BOOKED", "有预定"},
            {"USING", "使用中"}, {"STOP", "停用"}, {"WAITING", "待调配"}};

    private Context context;

    private int type;

    private View view;

    private PopupWindow popupWindow;

    /**
     * Only the fields visible for the current type are read on submit.
     */
    private EditText etCarNo, etDriverName, etDriverYear;

    /**
     * Spinner positions index into carTypes, pcounts and STATUS, so those lists must stay in step
     * with the adapters.
     */
    private Spinner spCarType, spPcount, spStatus;

    /**
     * 车型、人数下拉项对应提交的值，第一项为不限
     */
    private List<String> carTypes = new ArrayList<>(), pcounts = new ArrayList<>();

    public SearchCarPop(Context context, Activity activity, HashMap<String, String> carTypeMap,
                        HashMap<String, String> personCountMap) {
        // Without a type the popup opens as the type 0 car list search, with the status row.
        this(context, activity, carTypeMap, personCountMap, 0);
    }

    public SearchCarPop(Context context, Activity activity, HashMap<String, String> carTypeMap,
                        HashMap<String, String> personCountMap, int type) {
        this.context = context;
        this.type = type;
        view = View.inflate(context, R.layout.pop_search_car, null);
        etCarNo = (EditText) view.findViewById(R.id.et_pop_search_car_no);
        etDriverName = (EditText) view.findViewById(R.id.et_pop_search_car_driver_name);
        etDriverYear = (EditText) view.findViewById(R.id.et_pop_search_car_driver_year);
        spCarType = (Spinner) view.findViewById(R.id.sp_pop_search_car_type);
        spPcount = (Spinner) view.findViewById(R.id.sp_pop_search_car_pcount);
        spStatus = (Spinner) view.findViewById(R.id.sp_pop_search_car_status);
        view.findViewById(R.id.btn_pop_search_car_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_pop_search_car_cancel).setOnClickListener(this);

        // Types 2 and 3 are the driver searches; every other value shows the car fields.
        boolean driver = type == 2 || type == 3;
        view.findViewById(R.id.ll_pop_search_car_car).setVisibility(driver ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.ll_pop_search_car_driver).setVisibility(driver ? View.VISIBLE : View.GONE);
        // Status is shown only for type 0. For type 1 the hidden spinner stays on position 0,
        // which submits "".
        view.findViewById(R.id.ll_pop_search_car_status).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // Called once, from the constructor, so the key lists are built exactly once per popup.
        setOptions(spCarType, carTypeMap, carTypes);
        setOptions(spPcount, personCountMap, pcounts);
        List<String> states = new ArrayList<>();
        // Only the display names go to the adapter; submit reads the value from STATUS by
        // position.
        for (String[] s : STATUS) {
            states.add(s[1]);
        }
        spStatus.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, states));
    }

    /**
     * 下拉项：不限，然后是 map 的名称；keys 记下对应的值
     */
    private void setOptions(Spinner spinner, HashMap<String, String> map, List<String> keys) {
        List<String> names = new ArrayList<>();
        // Position 0 carries an empty value, so choosing "不限" submits "" as no filter.
        keys.add("");
        names.add("不限");
        // HashMap order is unspecified, but keys and names are appended together, so index i
        // always pairs a name with its value.
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Entries with a null key are skipped, so they never appear as options.
            if (e.getKey() != null) {
                keys.add(e.getKey());
                names.add(e.getValue());
            }
        }
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
    }

    public PopupWindow initPop() {
        // Focusable with a transparent background so outside touches can dismiss it and its
        // EditTexts can take input.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button sends a search; every click, cancel included, closes the popup.
        if (v.getId() == R.id.btn_pop_search_car_submit) {
            submit();
        }
        popupWindow.dismiss();
    }

    /**
     * 发出查询广播
     */
    private void submit() {
        Intent intent;
        if (type == 2 || type == 3) {
            // Type 2 and type 3 send different actions, so the allocation screen and the driver
            // list each hear only their own searches.
            intent = new Intent(type == 2 ? "search_car_allocate_driver_info_submit" : "search_driver_list_submit");
            intent.putExtra("driverName", etDriverName.getText().toString().trim());
            intent.putExtra("driverYear", etDriverYear.getText().toString().trim());
            if (type == 3) {
                // 司机列表只在此标记为真时按条件刷新
                App.searchDriver = true;
            }
        } else {
            intent = new Intent(type == 1 ? "search_car_allocate_info_submit" : "search_car_pop_submit");
            intent.putExtra("carNo", etCarNo.getText().toString().trim());
            // The selected position is mapped to the value through the parallel list, for example
            // position 0 to "".
            intent.putExtra("carType", carTypes.get(spCarType.getSelectedItemPosition()));
            intent.putExtra("pcount", pcounts.get(spPcount.getSelectedItemPosition()));
            intent.putExtra("status", STATUS[spStatus.getSelectedItemPosition()][0]);
        }
        // Local broadcasts reach only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
