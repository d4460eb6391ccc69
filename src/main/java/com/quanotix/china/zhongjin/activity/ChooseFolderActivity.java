/*
 * Lets the user walk down a tree of network-disk folders loaded from the server and return the
 * chosen folder's id and display name to the caller. initData starts at the root and calls
 * getData, which posts to queryAllMyDisk, adding parentId once below the root. processData keeps
 * only entries that are not files, and refreshListView shows them, putting a synthetic "back" row
 * with id "-1" first whenever the list is not the root. The click listener keeps two stacks,
 * parentIdList and folderNameList, so the back row can restore the previous level. The confirm
 * button returns folderId and currentFolderName through setResult(1, …).
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.ChooseFolderAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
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
 * 选择网盘文件夹
 */
public class ChooseFolderActivity extends BaseActivity {

	@ViewInject(R.id.fl_choose_folder_loading)
	private FrameLayout loading;
	@ViewInject(R.id.tv_choose_folder_name)
	private TextView tvName;
	
	@ViewInject(R.id.lv_choose_folder)
	private ListView listView;
	@ViewInject(R.id.btn_choose_folder)
	private Button btnOk;
	/**
	 * 标题
	 */
	@ViewInject(R.id.tv_head_title)
	private TextView title;
	/**
	 * 返回
	 */
	@ViewInject(R.id.imgbtn_head_back)
	private ImageView back;
	
	private ChooseFolderAdapter adapter;
	
	/**
	 * Decides whether getData sends parentId and whether refreshListView adds the back row; set
	 * false on any item click, and back to true only when going up reaches the root.
	 */
	private boolean isRootFolder = true;
	/**
	 * Id of the folder currently listed; empty at the root, and the confirm button refuses to
	 * return while it is empty.
	 */
	private String folderId = "";
	/**
	 * Name of the current folder, cut to its first 10 characters plus "..." when longer; this cut
	 * form is also what goes back in the "name" extra.
	 */
	private String currentFolderName;
	/**
	 * Stack of parent ids, one pushed per descent; an empty string marks a top-level folder, so
	 * reaching it on the way back means returning to the root.
	 */
	private List<String> parentIdList = new ArrayList<>();
	/**
	 * Stack of full folder names; its top after a pop is the name shown for the folder returned
	 * to.
	 */
	private List<String> folderNameList = new ArrayList<>();
	public EnterpriseCloudListBean bean;

	@Override
	public void initView() {
		setContentView(R.layout.activity_choose_folder);
		ViewUtils.inject(this);
		
		listView.setOnItemClickListener(onItemClickListener);
		title.setText("网盘目录");
	}

	@Override
	public void initData() {
		LogUtils.e("initData");
		isRootFolder = true;
		// Seeds the name stack with the root prompt before the first request.
		folderNameList.add("请选择网盘");
		getData();
	}
	
	
	private void getData(){
		loading.setVisibility(View.VISIBLE);
		String url = App.APPHOST + "/diskApp/queryAllMyDisk";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		// At the root no parentId is sent, so the server lists the top-level disks; below it the
		// current folderId selects the children.
		if(!isRootFolder){
			params.addBodyParameter("parentId", folderId);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("网盘列表请求成功:" + responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("网盘列表请求失败:" + msg);
				loading.setVisibility(View.GONE);
				Toast.makeText(ChooseFolderActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	private void processData(String result){
		loading.setVisibility(View.GONE);
		// The list is emptied before parsing, so a reply that fails to parse or has an errorCode
		// other than "1" leaves an empty list.
		list.clear();
		folderList.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		try {
			bean = GsonUtil.jsonToBean(result, EnterpriseCloudListBean.class);
			if(bean.errorCode.equals("1")){
				if(bean.data.size() > 0){
					//遍历所有列表项，isFile为true时是文件，为false时是文件夹
					for(EnterpriseCloudListBean.Data d : bean.data){
						// Files are dropped here, so only folders can be opened or chosen.
						if(!d.isFile){
							folderList.add(d);
						}
					}
					LogUtils.e("folder list size :" + folderList.size());
					if(folderList.size() == 0){
					}
				}
				refreshListView();
			}
		} catch (Exception e) {
			LogUtils.e("解析错误:" + e.getMessage());
		}
	}
	
	private void refreshListView(){
		if(!isRootFolder){
			// Data is an inner class, so an outer EnterpriseCloudListBean instance is needed just
			// to construct it.
			EnterpriseCloudListBean.Data data = new EnterpriseCloudListBean().new Data();
			// The id "-1" is what onItemClick checks to treat this row as "go up one level".
			data.id = "-1";
			data.name = "返回上一级";
			folderList.add(0, data);
		}
		if(adapter == null){
			// The adapter is created once over folderList itself, so later clears and adds only
			// need notifyDataSetChanged.
			adapter = new ChooseFolderAdapter(ChooseFolderActivity.this, folderList);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	public List<EnterpriseCloudListBean.Data> folderList = new ArrayList<>();
	/**
	 * 选中项刷新列表
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.e("position:" + position);
			if(folderList.get(position).id.equals("-1")){
				// An empty top parent id means the current folder is top level: going back reloads
				// the root listing with no parentId and clears the stack, returning early so
				// isRootFolder stays true.
				if(TextUtils.isEmpty(parentIdList.get(parentIdList.size() - 1))){
					folderId = "";
					tvName.setText("请选择网盘");
					parentIdList.clear();
					isRootFolder = true;
					getData();
					return;
				}else{
					// Otherwise pop the current name and show the one beneath it; e.g. at B inside
					// A, names [prompt, A, B] become [prompt, A] and A is shown, while
					// parentIdList ["", A] yields folderId A and becomes [""].
					folderNameList.remove(folderNameList.size() - 1);
					currentFolderName = folderNameList.get(folderNameList.size() - 1);
					if(currentFolderName.length() > 10){
						currentFolderName = currentFolderName.substring(0, 10) + "...";
					}
					tvName.setText(currentFolderName);
					folderId = parentIdList.get(parentIdList.size()- 1);
					parentIdList.remove(parentIdList.get(parentIdList.size() - 1));
				}
			}else{
				// Descending: push the clicked folder's parentId, or "" for a top-level folder, so
				// a later back click knows whether it leads to the root.
				if(TextUtils.isEmpty(folderList.get(position).parentId)){
					parentIdList.add("");
				}else{
					parentIdList.add(folderList.get(position).parentId);
				}
				folderId = folderList.get(position).id;
				//获取当前文件夹名字
				currentFolderName = folderList.get(position).name;
				// The full name is pushed before truncation, so the stack keeps untruncated names.
				folderNameList.add(currentFolderName);
				if(currentFolderName.length() > 10){
					currentFolderName = currentFolderName.substring(0, 10) + "...";
				}
				tvName.setText(currentFolderName);
			}
			// Both non-root paths land here, so the next load sends parentId and shows the back
			// row.
			isRootFolder = false;
			getData();
		}
	};
	
	
	@OnClick({R.id.imgbtn_head_back, R.id.btn_choose_folder})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.imgbtn_head_back:
			finish();
			break;
		case R.id.btn_choose_folder:
			if(TextUtils.isEmpty(folderId)){
				Toast.makeText(this, "请选择网盘", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("id", folderId);
				intent.putExtra("name", currentFolderName);
				// Result code 1 with extras "id" and "name" carries the choice back to the caller.
				setResult(1, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	
	
	public List<EnterpriseCloudListBean.Data> list = new ArrayList<>();

}
