/*
 * A car search form that is prefilled from a choice passed back by the launching screen. The
 * intent carries two maps from id to label, one for car types and one for person counts, plus the
 * chosen label and an int type. type 0 writes the label into the car-type field; any other value,
 * including the default -1, writes it into the person-count field. The matching id is then found
 * by searching the map for that label. Only the back icon has a click handler.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 用车查询界面
 * 
 *
 */
public class CarSearchActivity extends BaseActivity{
	
	@ViewInject(2131165667)
	private ImageView back;
	@ViewInject(2131165689)
	private TextView title;
	@ViewInject(R.id.et_car_search_type)
	private EditText etCarType;
	@ViewInject(R.id.et_car_search_carno)
	private EditText etCarNo;
	@ViewInject(R.id.et_car_search_pcount)
	private EditText etCarPcount;
	@ViewInject(R.id.btn_car_search_submit)
	private Button btnSubmit;
	@ViewInject(R.id.btn_car_search_cancel)
	private Button btnCancel;
	
	@ViewInject(R.id.iv_car_search_status_available)
	private ImageView ivStatusAvailable;
	@ViewInject(R.id.iv_car_search_status_booked)
	private ImageView ivStatusBooked;
	@ViewInject(R.id.iv_car_search_status_using)
	private ImageView ivStatusUsing;
	@ViewInject(R.id.iv_car_search_status_stop)
	private ImageView ivStatusStop;
	@ViewInject(R.id.iv_car_search_status_waiting)
	private ImageView ivStatusWaiting;
	private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
	/**
	 * 选择车型界面传递过来的
	 * 车型map
	 */
	private HashMap<String,String> carTypeMap = new HashMap<String, String>();
	/**
	 * 乘车办法传递过来的
	 * 人数map
	 */
	private HashMap<String,String> personCountMap = new HashMap<String, String>();
	
	/**
	 * Ids found by reverse lookup in initData; each stays null when no map value equals the chosen
	 * label.
	 */
	private String carTypeId;
	private String pcountId;

	@Override
	public void initView() {
		setContentView(R.layout.activity_car_search);
		ViewUtils.inject(this);
		title.setText("用车查询");
	}

	@Override
	public void initData() {
		try{
			// A missing extra assigns null without error, and the null later throws while
			// iterating. If the first cast throws, personCountMap keeps its initial empty map.
			carTypeMap = (HashMap<String, String>) getIntent().getSerializableExtra("carTypeMap");
			personCountMap = (HashMap<String, String>) getIntent().getSerializableExtra("personCountMap");
		}catch(Exception e){
			
		}
		
		try{
			int type = getIntent().getIntExtra("type", -1);
			String str = getIntent().getStringExtra("str");
			// The label is written before the lookup, so it still shows if the lookup then throws.
			if(type == 0){//说明是选择车型界面过来的
				etCarType.setText(str);
				//获取车型id
				Iterator<Entry<String, String>> iterator = carTypeMap.entrySet().iterator();
				// Linear search on values: with {"3":"A"} and str "A", carTypeId becomes "3". If
				// several keys share the label, the last one in HashMap order wins.
				while(iterator.hasNext()){
					Entry<String, String> m = iterator.next();
					if(m.getValue().equals(str)){
						carTypeId = m.getKey();
					}
				}
			}else{
				etCarPcount.setText(str);
				Iterator<Entry<String, String>> iterator = personCountMap.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<String, String> m = iterator.next();
					if(m.getValue().equals(str)){
						pcountId = m.getKey();
					}
				}
			}
		}catch(Exception e){
			LogUtils.e("error:"+e.getMessage());
		}
		
	}
	
	/**
	 * Only the back id is bound, so this switch can only close the screen.
	 */
	@OnClick({2131165667})
	private void onClick(View view){
		switch (view.getId()) {
		case 2131165667:
			finish();
			break;
		default:
			break;
		}
	}

}
