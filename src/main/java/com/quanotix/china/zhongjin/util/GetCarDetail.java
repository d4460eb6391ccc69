/*
 * Posts a car id to the car-detail endpoint with the shared login cookies, and reports the result
 * as a local "get_car_detail" broadcast. The success path and the failure path both end in
 * complete, which adds the id. A listener can therefore match each broadcast to its request and
 * still hears about failures. The "data" extra is attached only when the reply parses.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.bean.CarListBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 车辆详情：取车辆（id）的预约记录，然后发出 "get_car_detail" 广播（id；取到时 data 为 CarListBean）
 */
public class GetCarDetail {

	private Context context;

	private String id;

	public GetCarDetail(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		// Sharing App.cookieStore sends the logged-in session cookies with the request.
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, App.APPHOST + Url.CAR_DETAIL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Intent intent = new Intent("get_car_detail");
				try {
					// If parsing throws, the intent still goes out, just without "data"; receivers
					// must handle that extra being absent.
					intent.putExtra("data", GsonUtil.jsonToBean(responseInfo.result, CarListBean.class));
				} catch (Exception e) {
					LogUtils.e("车辆详情解析失败:" + e.getMessage());
				}
				complete(intent);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.e("车辆详情请求失败:" + msg);
				// On a network failure a fresh intent with no data is sent, so a waiting screen
				// can still react.
				complete(new Intent("get_car_detail"));
			}
		});
	}

	private void complete(Intent intent) {
		// The id is added in this one place, so success and failure broadcasts both carry it.
		intent.putExtra("id", id);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
