/*
 * Shows the user's cloud-disk folders and files in a pull-to-refresh list and lets the user walk
 * down into folders and back up. Every load goes through getData, which POSTs the current folderId
 * (left out at root) and passes a successful reply to processData; that method pops the path on a
 * back step, appends the entries to dataList and App.etList and rebuilds the adapter. The folder
 * path is kept in the shared App.folderIds and App.folderNameList, and the parent fragment is told
 * to redraw it through local broadcasts. Back, multi-select, select-all, reset and delete requests
 * arrive as local broadcasts handled by the receiver. The clearList and backToParent flags must be
 * set before getData, because processData reads them.
 */
package com.quanotix.china.zhongjin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.CloudSearchActivity;
import com.quanotix.china.zhongjin.activity.PhotoReviewActivity;
import com.quanotix.china.zhongjin.adapter.EnterpriseCloudAdapter;
import com.quanotix.china.zhongjin.base.BaseFragment;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.view.PopUpload;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 企业云盘fragment
 */
public class EnterpriseCloudFragment extends BaseFragment {

	@ViewInject(R.id.plv_enterprise_cloud)
	private PullToRefreshListView pListView;
	
	@ViewInject(R.id.ll_enterprise_empty)
	private LinearLayout empty;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Registered in initData and unregistered in onDestroy, so broadcasts are handled only between
	 * those two calls.
	 */
	private BroadcastReceiver receiver;
	
	private PopupWindow popupWindow;
	
	private EnterpriseCloudAdapter adapter;
	
	/**
	 * Id of the folder to load; it is sent as parentId only when App.isRootFolder is false, and a
	 * back step sets it to the second-to-last path entry before the request goes out.
	 */
	private String folderId;
	
	private Button btnUpload;
	
	private RelativeLayout rlSearch;
	
	//根目录地址
	private String rootUrl;
	
	//"返回上级目录"操作标示
	private boolean backToParent = false;

	private WaitDialog waitDialog;
	
	@Override
	public View initView(LayoutInflater inflater) {
		waitDialog = new WaitDialog(context,android.R.style.Theme_Translucent_NoTitleBar);
		View view = inflater.inflate(R.layout.frag_enterprise_cloud, null);
		ViewUtils.inject(this, view);
		ListView listView = pListView.getRefreshableView();
		// The search/upload header is added to the refreshable ListView, and onItemClick treats
		// positions 0 and 1 as headers, so list entries start at position 2.
		View header = View.inflate(context, R.layout.header_enterprise_cloud_search, null);
		btnUpload = (Button) header.findViewById(R.id.btn_enterprise_cloud_upload);
		rlSearch = (RelativeLayout) header.findViewById(R.id.rl_enterprise_cloud_search);
		btnUpload.setOnClickListener(onClickListener);
		rlSearch.setOnClickListener(onSearchClickListener);
		listView.addHeaderView(header);
		// Only pulling down from the top is enabled, so a pull always reloads the current folder
		// and there is no load-more.
		pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pListView.setOnItemClickListener(onItemClickListener);
		pListView.setOnRefreshListener(onRefreshListener);
		return view;
	}

	@Override
	public void initData() {
		// Drops selected ids left over from an earlier screen, so no stale selection reaches the
		// first list.
		App.list.clear();
		rootUrl = App.APPHOST + "/diskApp/queryAllMyDisk";
		// The receiver is registered before the first load, so back or delete broadcasts sent
		// while the request is running are still caught.
		initReceiver();
		getData();
	}
	/**
	 * 获取数据
	 */
	public void getData() {
		waitDialog.show();
		String url = App.APPHOST + "/diskApp/queryAllMyDisk";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		// The root listing is requested with no parentId at all, so folderId is ignored while at
		// root.
		if(!App.isRootFolder){
			params.addBodyParameter("parentId", folderId);
		}
		LogUtils.e("parentId:"+folderId);
		// Only a successful response reaches processData. On failure the dialog and the refresh
		// spinner are closed, the lists are not touched, and a failed back leaves the shown folder
		// current.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("网盘列表请求成功:"+responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("网盘列表请求失败:"+msg);
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				if (backToParent) {
					// The parent did not load: the folder on screen (last in App.folderIds) stays current.
					backToParent = false;
					// Example: with path [a,b,c], back set folderId to b; failure restores
					// folderId to c, and the path is not popped.
					if (!App.folderIds.isEmpty()) {
						App.isRootFolder = false;
						folderId = App.folderIds.get(App.folderIds.size() - 1);
					}
				}
				pListView.onRefreshComplete();
				waitDialog.dismiss();
			}
		});
	}
	/**
	 * 解析列表数据
	 * @param result 返回json串
	 */
	public void processData(String result) {
		// The spinner and dialog are closed before parsing, so a parse error still leaves them
		// closed.
		pListView.onRefreshComplete();
		waitDialog.dismiss();
		//表示下拉刷新或者点击了文件夹
		if(clearList){
			clearList = false;
			App.etList.clear();
			dataList.clear();
		}
		//表示点击了"返回上级目录"
		if(backToParent){
			backToParent = false;
			// Both branches drop the last path entry: [a,b,c] becomes [a,b], and [a] becomes [].
			if(App.folderIds.size() > 1){
				int lastFolderId = App.folderIds.size()-1;
				App.folderIds.remove(lastFolderId);
			}else if(App.folderIds.size() == 1){
				App.folderIds.clear();
			}
			// Folder names are popped in step with the ids, because onItemClick pushes a name only
			// when it pushes an id.
			App.folderNameList.remove(App.folderNameList.size()-1);
		}
		//通知父fragment刷新目录视图
		setParentView("folder_view", "");
		try {
			bean = GsonUtil.jsonToBean(result, EnterpriseCloudListBean.class);
			// Only errorCode "1" fills the lists and rebuilds the adapter; a null data list or bad
			// JSON throws and ends in the catch with a toast.
			if(bean.errorCode.equals("1")){
				if(bean.data.size() > 0){
					App.etList.addAll(bean.data);
					dataList.addAll(bean.data);
					empty.setVisibility(View.GONE);
				}else{
					// The empty placeholder appears only when a successful reply holds zero
					// entries.
					empty.setVisibility(View.VISIBLE);
				}
				refreshListView();
			}
		}catch(Exception e){
			LogUtils.e("error:"+e.getMessage());
			Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
		}
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("back_to_parent");//文件夹返回上级
		filter.addAction("multi_select_0");//进入多选模式
		filter.addAction("select_all_0");//全选
		filter.addAction("unselect_all_0");//取消全选
		filter.addAction("reset_view_0");//初始化view
		filter.addAction("delete_file_0");//删除文件
		receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent==null){
					return;
				}
				switch (intent.getAction()) {
				//文件夹返回上级功能
				case "back_to_parent":
					if(intent.getAction().equals("back_to_parent")){
						// The broadcast acts only when App.onBackPressed was set, and it clears
						// the flag so one press gives one request.
						if(App.onBackPressed){
							backToParent = true;
							App.onBackPressed = false;
							// Example: path [a,b,c] loads b; path [a] or [] loads the root
							// listing.
							if(App.folderIds.size()>1){
								App.isRootFolder = false;
								int lastFolderId = App.folderIds.size()-2;
								folderId = App.folderIds.get(lastFolderId);
							}else{
								App.isRootFolder = true;
							}
							clearList = true;
							getData();
						}
					}
					break;
				//进入多选模式
				case "multi_select_0":
					App.multiSelect = true;
					refreshListView();
					break;
				//全选
				case "select_all_0":
					App.list.clear();
					// Only files go into App.list, so folders can never be selected, the same as
					// in onItemClick.
					for(EnterpriseCloudListBean.Data d : dataList){
						if(d.isFile){
							App.list.add(d.id);
							LogUtils.e("id:"+d.id);
						}
					}
					refreshListView();
					break;
				//取消全选
				case "unselect_all_0":
					App.list.clear();
					refreshListView();
					break;
				//刷新列表
				case "reset_view_0":
					refreshListView();
					break;
				//删除文件刷新列表
				case "delete_file_0":
					// A delete reloads the current folder from scratch rather than removing
					// entries locally.
					clearList = true;
					getData();
					break;
				}
			}
		};
		localBroadcastManager = LocalBroadcastManager.getInstance(App.context);
		localBroadcastManager.registerReceiver(receiver, filter);
	}
	
	private void refreshListView() {
		// The upload button is hidden at root and shown inside any folder.
		if(App.isRootFolder){
			btnUpload.setVisibility(View.GONE);
		}else{
			btnUpload.setVisibility(View.VISIBLE);
		}
		// A new adapter over dataList is set on every call, so changes to dataList or to the
		// selection appear only after this runs.
		adapter = new EnterpriseCloudAdapter(context, dataList);
		pListView.setAdapter(adapter);
	}

	/**
	 * Counts the files in dataList, which is the most App.list can hold after select-all;
	 * onItemClick compares the selection with it.
	 */
	private int fileCount() {
		int count = 0;
		for (EnterpriseCloudListBean.Data d : dataList) {
			if (d.isFile) {
				count++;
			}
		}
		return count;
	}
	/**
	 * 发送本地广播通知父fragment
	 */
	private void setParentView(String action, String type) {
		Intent intent = new Intent();
		// The type extra is added only when it is non-empty, so the folder_view broadcast carries
		// none.
		if(!TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		intent.setAction(action);
		LocalBroadcastUtil.send(intent);
	}
	
	public EnterpriseCloudListBean bean;
	
	//上传按钮点击事件
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LogUtils.e("onclick");
			// A new popup is built on each click and shown anchored below the upload button.
			PopUpload popUpload = new PopUpload(context, getActivity());
			popupWindow = popUpload.initPop();
			popupWindow.showAsDropDown(btnUpload);
		}
	};
	//pullToRefreshListView刷新事件，刷新列表且清空datalist
	PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// A pull reloads the same folderId with the list cleared first.
			clearList = true;
			getData();
		}
	};
	//pullToRefreshListView是否清除datalist标记
	private boolean clearList = false;
	//listView list点击事件,根目录下点击文件夹，改变标记刷新EnterpriseCloudFragment
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtils.e("position:"+position);
			//列表前有两个头部视图，position-2
			if (position < 2) {
				return;
			}
			if (!App.multiSelect) {
				//根目录下或点击文件夹时进入该目录
				if(App.isRootFolder || !dataList.get(position - 2).isFile){
					// An id already on the path is not pushed again, which keeps folderIds and
					// folderNameList the same length.
					if(!App.folderIds.contains(dataList.get(position - 2).id)){
						App.folderNameList.add(dataList.get(position - 2).name);
						App.folderIds.add(dataList.get(position - 2).id);
					}
					App.isRootFolder = false;
					folderId = dataList.get(position - 2).id;
					clearList = true;
					getData();
				}
				if(dataList.get(position - 2).isFile){
					String ext = dataList.get(position - 2).ext;
					// The extension check is case-sensitive, so "JPG" does not open the preview.
					if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")){
						Intent intent = new Intent(getActivity(),PhotoReviewActivity.class);
						Bundle buddle = new Bundle();
						buddle.putSerializable("remote", dataList.get(position - 2));
						intent.putExtras(buddle);
						startActivity(intent);
					}
				}
			}else {
				// Folders are ignored in multi-select mode; only files toggle in and out of
				// App.list.
				if (dataList.get(position - 2).isFile) {
					if (App.list.contains(dataList.get(position - 2).id)) {
						App.list.remove(dataList.get(position - 2).id);
					} else {
						App.list.add(dataList.get(position - 2).id);
					}
					refreshListView();
					// The selected count is compared with the number of files. "0" or
					// "1" is sent as the type extra.
					if (App.list.size() < fileCount()) {
						setParentView("refresh_multi_select", "0");
					} else {
						setParentView("refresh_multi_select", "1");
					}
				} 
			}
		}
	};
	
	/**
	 * Entries in the order the adapter shows them; clicked positions index into it after
	 * subtracting the two headers.
	 */
	public List<EnterpriseCloudListBean.Data> dataList = new ArrayList<EnterpriseCloudListBean.Data>();
	/**
	 * 点击搜索框搜索
	 */
	View.OnClickListener onSearchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),CloudSearchActivity.class);
			startActivity(intent);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if initData registered it.
		if(null != receiver && null != localBroadcastManager)
		localBroadcastManager.unregisterReceiver(receiver);
	}
}
