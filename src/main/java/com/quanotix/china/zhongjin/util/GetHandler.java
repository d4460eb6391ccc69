/*
 * Fetches candidate handlers for the next step of the selected tasks and puts the names in the
 * shared App.listString list. It then announces completion with a local broadcast. The list is
 * cleared before the request is sent, so a receiver that reads it after the broadcast sees only
 * this request's names. After a failed request or an unreadable reply, the list is empty.
 */
package com.quanotix.china.zhongjin.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.bean.ShowApproveBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 批量审批：取所选任务（ids，逗号连接）下一节点的候选处理人，存入 App.listString，
 * 然后发出 "get_handler_complete" 广播；请求失败时也发，等待框才会关闭
 */
public class GetHandler {

	private Context context;

	private String ids;

	public GetHandler(Context context, String ids) {
		this.context = context;
		this.ids = ids;
	}

	public void get() {
		// Clearing first means an error leaves an empty list rather than the previous batch's
		// handlers.
		App.listString.clear();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", ids);
		params.addBodyParameter("mobileFlag", "m");
		// The endpoint is built from three parts: host, then App.processPath, then the handler
		// path.
		httpUtils.send(HttpRequest.HttpMethod.POST, App.APPHOST + App.processPath + Url.GET_HANDLER, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("获取处理人成功:" + responseInfo.result);
				try {
					ShowApproveBean bean = GsonUtil.jsonToBean(responseInfo.result, ShowApproveBean.class);
					// A reply without userList adds nothing. A null bean or malformed JSON throws
					// inside this try and is only logged.
					if (bean.userList != null) {
						App.listString.addAll(bean.userList);
					}
				} catch (Exception e) {
					LogUtils.e("处理人解析失败:" + e.getMessage());
				}
				// Broadcast only after the list has been filled, so receivers read complete data.
				complete();
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.e("获取处理人失败:" + msg);
				complete();
			}
		});
	}

	private void complete() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("get_handler_complete"));
	}
}
