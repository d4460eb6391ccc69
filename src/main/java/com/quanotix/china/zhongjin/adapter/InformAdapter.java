/*
 * Shows a department tree as a flat, indented list in which each row's icon marks it as a leaf, a
 * collapsed parent or an expanded parent. Tapping a collapsed parent posts its id and child level
 * to the organization endpoint and inserts the returned children into App.infoList. Tapping an
 * expanded parent removes its descendants through delChildItems. Expansion state is shared through
 * App: idsList holds the expanded ids, informMap holds the number of children inserted under each
 * id, and App.informAdapter is the adapter refreshed after each change.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.InformDepartmentBean;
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

public class InformAdapter extends MyBaseAdapter<InformDepartmentBean> {
	Context context;
	List<InformDepartmentBean> list = new ArrayList<InformDepartmentBean>();
	private int tempId;
	/**
	 * Level sent with the last expand request; set to 1 again after a collapse.
	 */
	private int lv = 1;
	
	private class Holder{
		@ViewInject(R.id.iv_item_inform)private ImageView iv_item_inform;
		@ViewInject(R.id.tv_item_inform_name)private TextView tv_item_inform_name;
		@ViewInject(R.id.rl_item_infom)private RelativeLayout rl_item_infom;
		/**
		 * Tags the row view with this holder and binds the annotated fields, so getTag on a
		 * recycled row returns a ready holder.
		 */
		Holder(View v){
			v.setTag(this);
			ViewUtils.inject(this, v);
		}
	}
	
	public InformAdapter(Context context,List<InformDepartmentBean> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_inform, null);
			holder = new Holder(convertView);
		}
		// Read back from the tag on both fresh and recycled rows, because the constructor stored
		// itself there.
		holder = (Holder) convertView.getTag();

		if(list.get(position).isParent.equals("true")){
			// An expanded parent gets inform2, a collapsed parent gets inform1 and a leaf gets
			// inform0.
			if(App.idsList.contains(list.get(position).id)){
				holder.iv_item_inform.setBackgroundResource(R.mipmap.inform2);
				
			}else{
				holder.iv_item_inform.setBackgroundResource(R.mipmap.inform1);
				
			}
		}else{
			holder.iv_item_inform.setBackgroundResource(R.mipmap.inform0);
			
		}
		// Indents by level at 50 px each, so a level-2 row gets 100 px of left padding.
		holder.tv_item_inform_name.setPadding(list.get(position).lv*50, 0, 0, 0);
		holder.tv_item_inform_name.setText(list.get(position).name);
		// Set again on every bind, so the listener captures the row's current position rather than
		// the one a recycled view had before.
		holder.rl_item_infom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.get(position).isParent.equals("false")){
				}else{
					LogUtils.e("size : "+App.idsList.size());
					if(App.idsList.contains(list.get(position).id)){
						LogUtils.e("移除子节点-----------------");
						// informMap holds the direct child count from the last expand. Each
						// delChildItems call removes the row just below, so three children take
						// three calls.
						Integer temp = App.informMap.get(list.get(position).id);
						// With no recorded count, or a count of 0, nothing is removed and the id
						// stays marked as expanded.
						if(temp != null && temp > 0){
							for (int i = 0; i < temp; i++) {
								delChildItems(position);
							}
							lv = 1;
							App.informAdapter.notifyDataSetChanged();
							
							App.idsList.remove(list.get(position).id);
						}
					}else{
						LogUtils.e("添加子节点-----------------");
						// Marked as expanded before the request is sent. A second tap while the
						// request is in flight finds no informMap count yet, so it does nothing.
						App.idsList.add(list.get(position).id);
						// Children sit one level below the clicked row.
						final InformDepartmentBean parentBean = list.get(position);
						final int childLv = parentBean.lv + 1;
						lv = childLv;
						LogUtils.e("lv-------------"+lv);
						LogUtils.e("lv -----------"+lv);
						//更新数据
						HttpUtils httpUtils = new HttpUtils();
						httpUtils.configCookieStore(App.cookieStore);
						RequestParams params = new RequestParams();
						params.addBodyParameter("id", list.get(position).id);
						// The level travels as a decimal string, for example "2" when expanding a
						// level-1 row.
						params.addBodyParameter("lv", lv+"");
						String url = App.APPHOST+"/organization/organizationForm.json";
						LogUtils.e("id="+list.get(position).id+"--lv = "+lv);
						httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.d("知会--部门数据请求成功:"+responseInfo.result);
								Gson gson = new Gson();
								// The body is parsed as a JSON array of department beans.
								List<InformDepartmentBean>  children = gson.fromJson(responseInfo.result, new TypeToken<List<InformDepartmentBean>>(){}.getType());
								for (InformDepartmentBean i:children) {
									// The server's level is overwritten so that indentation always
									// follows the parent's level plus one.
									i.lv = childLv;
								}
								int parentPos = App.infoList.indexOf(parentBean);
								// If no children came back, or the parent is no longer in the
								// list, the expansion is undone by dropping the id.
								if(children.size()>0 && parentPos >= 0){
									for (int i = 0; i < children.size(); i++) {
										// root records the parent id on each inserted child.
										children.get(i).root = parentBean.id;
										// Children go directly below the clicked row in order.
										// With the row now at 3 and two children, they land at 4 and 5.
										App.infoList.add(parentPos+i+1, children.get(i));
									}
									if(App.informAdapter!=null){
										App.informAdapter.notifyDataSetChanged();
									}
									// Stored so a later collapse knows how many rows below the
									// parent to remove.
									App.informMap.put(parentBean.id, children.size());
								}else{
									App.idsList.remove(parentBean.id);
									if(App.informAdapter!=null){
										App.informAdapter.notifyDataSetChanged();
									}
								}
								LogUtils.e("inform size :"+list.size());
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								LogUtils.e("知会--部门数据请求失败:"+msg);
								// Rolls back the early expanded mark so the next tap tries to
								// expand again.
								App.idsList.remove(parentBean.id);
								if(App.informAdapter!=null){
									App.informAdapter.notifyDataSetChanged();
								}
							}
						});
					}
					
				}
			}
		});
		return convertView;
	}

	// Removes the item right after position, first collapsing its own expanded children
	private void delChildItems(int position) {
		// Index position+1 must exist, so with position 3 the list needs at least 5 rows.
		if (App.infoList.size() >= position +2) {
			
			// If the next row is itself expanded, its own children are removed first (recursively)
			// and its id is cleared from idsList, so no deeper rows are left behind.
			Integer temp = App.informMap.get(list.get(position + 1).id);
			if (temp != null && temp > 0) {
				for (int i = 0; i < temp; i++) {
					delChildItems(position + 1);
				}
				App.idsList.remove(list.get(position + 1).id);
			}
			App.infoList.remove(position + 1);
			// Reset after every single removal, so the clicked row's count reads 0 once it has
			// collapsed.
			App.informMap.put(list.get(position).id, 0);
		}
	}
}
