/*
 * Shows one vehicle's details in a list header and loads its booking records from the server into
 * the list below. initData fills the header from intent extras, and initView must run first
 * because it creates those header views. Each onResume calls getData, which posts the car id;
 * processData parses the reply into CarListBean and refills the shared itemList. On the first load
 * processData attaches the header and adapter; later loads only notify the adapter. Tapping a
 * record opens its booking detail, and the order button opens the booking screen, which is hidden
 * for stopped cars.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.CarDetailAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.view.WaitDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用车详情
 * 
 */
public class CarDetailActivity extends BaseActivity{
	
	/**
	 * Hidden in initData when the car status is STOP; clicking it opens BookCarActivity.
	 */
	@ViewInject(R.id.btn_car_detail_order)
	private Button btnOrder;
	
	/**
	 * Shown by showNoDataView when the server reports failure or zero rows, and hidden only when
	 * rows arrive.
	 */
	@ViewInject(R.id.tv_car_detail_nodata)
	private TextView tvNoData;
	/**
	 * Injected by a numeric resource id that onClick matches to close the screen.
	 */
	@ViewInject(2131165667)
	private ImageView back;
	@ViewInject(R.id.lv_car_detail)
	private ListView mListView;
	
	/**
	 * title
	 */
	@ViewInject(2131165689)
	private TextView title;
	
	
	/**
	 * 列表的header
	 */
	private View headerView;
	/**
	 * Header views live in headerView, not in the activity layout, so they are looked up in
	 * initHeader rather than injected.
	 */
	private TextView tvCarName;
	private TextView tvCarStatus;
	private TextView tvCarPcount;
	private TextView tvCarNo;
	private TextView tvCarOther;
	
	
	/**
	 * 从上个页面传递过来的数据
	 * 车type
	 */
	private String carType;
	/**
	 * Car id, sent as "id" to carForm and as "carId" to BookCarActivity.
	 */
	private String id;
	private String carName;
	/**
	 * Raw status code such as "AVAILABLE" or "STOP"; setTextColor turns it into a label.
	 */
	private String carStatus;
	private String carPcount;
	private String carNo;
	private String carOther;
	
	private WaitDialog waitDialog;
	/**
	 * The adapter is given this same list instance, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<CarListBean.Item> itemList = new ArrayList<CarListBean.Item>();
	private CarListBean bean;
	/**
	 * Stays null until the first parse that gets past the JSON conversion; it decides whether the
	 * header is added.
	 */
	private CarDetailAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_car_detail);
		// Injection must follow setContentView, or the annotated fields would find no views.
		ViewUtils.inject(this);
		
		title.setText("车辆详情");
		waitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		initHeader();
	}
	
	private void initHeader() {
		// Inflated with no parent because processData attaches it to the list later.
		headerView = View.inflate(this, R.layout.header_car_detail, null);
		
		tvCarName = (TextView) headerView.findViewById(R.id.tv_header_car_detail_name);
		tvCarStatus = (TextView) headerView.findViewById(R.id.t_header_car_detail_status);
		tvCarPcount = (TextView) headerView.findViewById(R.id.tv_header_car_detail_pcount);
		tvCarNo = (TextView) headerView.findViewById(R.id.tv_header_car_detail_carno);
		tvCarOther = (TextView) headerView.findViewById(R.id.tv_header_car_detail_other);
		
	}

	@Override
	public void initData() {
		/**
		 * 获取intent传值
		 */
		id = getIntent().getStringExtra("id");
		Intent intent = getIntent();
		carName = intent.getStringExtra("carName");
		carStatus = intent.getStringExtra("carStatus");
		carPcount = intent.getStringExtra("carPcount");
		carNo = intent.getStringExtra("carNo");
		carOther = intent.getStringExtra("carOther");
		carType = intent.getStringExtra("carType");
		setHeaderValue(carName,carStatus,carPcount,carNo,carOther);
		// A null "carStatus" extra already throws in setTextColor's switch before this line is
		// reached.
		if(carStatus.equals("STOP")){
			btnOrder.setVisibility(View.GONE);
		}

	}
	
	private void setHeaderValue(String name, String status, String pcount,
			String carNo,String other) {
		tvCarName.setText(name);
		setTextColor(tvCarStatus, status);
		tvCarPcount.setText(pcount);
		tvCarNo.setText(carNo);
		tvCarOther.setText(other);
	}

	/**
	 * Maps a status code to a Chinese label and a colour resource, e.g. "BOOKED" gives 有预定 in
	 * CAR_BOOKED. An unknown code leaves the text and colour as they were, and a null code throws
	 * a NullPointerException in the switch.
	 */
	private void setTextColor(TextView tv,String status){
		switch (status) {
		case "AVAILABLE":
			tv.setText("空闲");
			tv.setTextColor(getResources().getColor(R.color.CAR_AVAILABLE));
			break;
		case "BOOKED":
			tv.setText("有预定");
			tv.setTextColor(getResources().getColor(R.color.CAR_BOOKED));
			break;
		case "USING":
			tv.setText("使用中");
			tv.setTextColor(getResources().getColor(R.color.CAR_USING));
			break;
		case "STOP":
			tv.setText("停用");
			tv.setTextColor(getResources().getColor(R.color.CAR_STOP));
			break;
		case "WAITING":
			tv.setText("待调配");
			tv.setTextColor(getResources().getColor(R.color.CAR_WAITING));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 请求车辆详情及预定记录
	 */
	private void getData(){
    	// Dismissed in processData on success, or in onFailure.
    	waitDialog.show();
    	String url = App.APPHOST + "/carApp/carForm" ;
    	HttpUtils httpUtils = new HttpUtils();
    	// Uses the app-wide cookie store so the login session is sent with the request.
    	httpUtils.configCookieStore(App.cookieStore);
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("id",id);
    	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("获取车辆详情成功:"+responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("获取车辆详情失败:"+msg);
				waitDialog.dismiss();
				Toast.makeText(CarDetailActivity.this, "请求失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				// A network failure closes the screen instead of showing stale data.
				finish();
			}
		});
    	
    }
	
	private void processData(String result) {
		// Clearing first stops each resume from appending duplicates; if parsing then throws, the
		// list stays empty.
		itemList.clear();
		waitDialog.dismiss();
		try{
			bean = GsonUtil.jsonToBean(result, CarListBean.class);
			// Only errorCode "1" counts as success; any other code shows the no-data text and
			// keeps the list empty.
			if(bean.errorCode.equals("1")){
				//得到数据
				if(bean.data.total > 0){
					tvNoData.setVisibility(View.GONE);
					itemList.addAll(bean.data.rows);
				}else{
					showNoDataView();
				}
			}else{
				showNoDataView();
			}
			// Adding the header only while the adapter is null keeps a single header across
			// reloads. It also puts addHeaderView before setAdapter, which older Android versions
			// require.
			if(adapter == null){
				mListView.addHeaderView(headerView);
				adapter = new CarDetailAdapter(this, CarDetailActivity.this, itemList);
				mListView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			//车辆预定记录列表item的点击事件
			mListView.setOnItemClickListener(onItemClickListener);
		}catch(Exception e){
			LogUtils.e("解析车辆详情失败:" + e.getMessage());
			// The list was already cleared, so this redraws it with no records.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	/**
	 * 车辆预定记录列表item的点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header row, so records are shifted by one: position 3 reads
			// itemList index 2.
			if(position != 0){
				Intent intent = new Intent(CarDetailActivity.this,CarOrderDetailActivity.class);
				intent.putExtra("id", itemList.get(position - 1).id);
				intent.putExtra("carName", carName);
				startActivity(intent);
			}
		}
		
	};
	
	private void showNoDataView(){
		tvNoData.setVisibility(View.VISIBLE);
	}
	
	@OnClick({2131165667,R.id.btn_car_detail_order})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_car_detail_order:
			goToBook = true;
			Intent intent = new Intent(this,BookCarActivity.class);
			intent.putExtra("carId", id);
			intent.putExtra("carNo", carNo);
			intent.putExtra("carType", carType);
			intent.putExtra("personCount", carPcount);
			startActivity(intent);
			break;
		case 2131165667:
			finish();
			break;

		default:
			break;
		}
	}
	
	private boolean goToBook = false;

	/**
	 * Reloading on every resume also refreshes the records when the user returns from booking.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

}
