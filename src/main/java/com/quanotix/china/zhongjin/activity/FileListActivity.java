/*
 * Shows a project's document checklist as an expandable list grouped by document type. onCreate
 * takes its JSON either from the "data" intent extra or, when the "flag" extra is "2", from a POST
 * made by getData with the projectId extra. processData parses that JSON, drops child entries
 * whose matching project document has no files, attaches each enabled attachment of the remaining
 * documents to its child as a FileInfo, and fills FileListAdapter. Tapping a child with files
 * opens DownloadFileActivity with its file list; other outcomes show the no-data view or a toast.
 */
package com.quanotix.china.zhongjin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.adapter.FileListAdapter;
import com.quanotix.china.zhongjin.base.BaseActivity;
import com.quanotix.china.zhongjin.bean.ApproveRecordBean;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 资料清单界面
 */
public class FileListActivity extends BaseActivity {

	// 标题
	@ViewInject(R.id.nav_title)
	private TextView nav_title;

	@ViewInject(R.id.nav_back)
	private ImageView nav_back;

	@ViewInject(R.id.elv_file_list)
	private ExpandableListView elv_file_list;

	// 资料列表父类
	private FileListBean fileListBean;

	// 数据加载中
	@ViewInject(R.id.fl_file_list_laoding)
	private FrameLayout fl_file_list_laoding;

	// 无数据时界面
	@ViewInject(R.id.tv_file_list_nodata)
	private TextView tv_file_list_nodata;

	// 文件类型名称列表
	private List<FileListBean.DocumentTypeList> documentTypeLists = new ArrayList<>();
	// 文件列表
	private List<FileListBean.DocumentList> documentLists = new ArrayList<>();
	private List<FileListBean.FileInfo> fileInfos = new ArrayList<>();

	/**
	 * Holds each FileInfo built in processData only until it is added to a child's list; a new
	 * object is made per attachment, so added entries stay distinct.
	 */
	private FileListBean.FileInfo fileInfo;
	private FileListBean.ChildList childList;
	private FileListAdapter adapter;
	private ApproveRecordBean bean;

	private SqlUtil sqlUtil = null;
	private HttpUtils httpUtils;

	// 请求地址id
	private String id;
	// 标记
	private String flag;

	// 传入的资料数据
	private String data;
	// 数据处理标志
	private String processFlag;

	// 项目id
	private String projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_list);
		ViewUtils.inject(this);
		App.getInstance().addActivity(this);

		nav_title.setText("资料清单");

		try {
			flag = getIntent().getStringExtra("flag");
			id = getIntent().getStringExtra("id");
			data = getIntent().getStringExtra("data");
			projectId = getIntent().getStringExtra("projectId");
		} catch (Exception e) {
		}

		// Any flag other than "2" parses the passed-in data string directly, with no network call.
		if (flag.equals("2")) {
			getData();
		} else {
			processData(data);
		}

	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	/**
	 * Posts projectId with fixed flag and mark values. A failure is logged and shows the no-data view.
	 */
	private void getData() {
		String url = App.APPHOST + "/m/activiti/projectData.json";
		HttpUtils httpUtils = new HttpUtils();
		// Shares cookies with the app's other requests that use App.cookieStore.
		httpUtils.configCookieStore(App.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("projectId", projectId);
		params.addBodyParameter("flag", "detail");
		params.addBodyParameter("mark", "P");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("会议资料清单请求成功:"+responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("会议资料清单请求失败:"+msg);
						fl_file_list_laoding.setVisibility(View.GONE);
						elv_file_list.setVisibility(View.GONE);
						tv_file_list_nodata.setVisibility(View.VISIBLE);
					}
				});
	}

	private void processData(String result) {
		// Hidden first, so the loading overlay is gone on every outcome, including a parse
		// failure.
		fl_file_list_laoding.setVisibility(View.GONE);
		try {
			fileListBean = GsonUtil.jsonToBean(result,
					FileListBean.class);
		} catch (Exception e) {
			// A response that fails to parse and contains the server-error text is treated as
			// needing login. Other parse failures show the no-data view and return.
			if (result.contains("服务器端异常")) {
				LogUtils.e("服务器端异常------------------------");
				// 跳转到登录页
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				FileListActivity.this.finish();
			}
			elv_file_list.setVisibility(View.GONE);
			tv_file_list_nodata.setVisibility(View.VISIBLE);
			return;
		}

		// A missing or empty documentTypeList shows the no-data view instead of the list.
		if (fileListBean.documentTypeList != null) {
			if (fileListBean.documentTypeList.size() > 0) {
				// 1.把资料清单数据拿出来
				documentTypeLists.addAll(fileListBean.documentTypeList);
				// 2.把上传项目的文档列表数据拿出来
				if (fileListBean.projectDocumentList != null
						&& fileListBean.projectDocumentList.size() > 0) {
					documentLists.addAll(fileListBean.projectDocumentList);
				}

				// 3.删除不需要显示的二级列表
				List<FileListBean.ChildList> tempList = new ArrayList<FileListBean.ChildList>();
				// A child is collected when some project document has a documentTypeId equal to
				// the child's id and a fileNumber parsing to 0; a child matched by several such
				// documents is collected more than once.
				for (FileListBean.DocumentTypeList d : documentTypeLists) {
					for (FileListBean.ChildList c : d.childList) {
						for (FileListBean.DocumentList p : documentLists) {
							if (c.id.equals(p.documentTypeId)) {
								if (Integer.parseInt(p.fileNumber) == 0) {
									tempList.add(c);
								}
							}
						}
					}
				}

				// Removes each collected child from each group's childList with List.remove, which
				// drops the first equal element per call and does nothing where it is absent.
				for (FileListBean.DocumentTypeList d : documentTypeLists) {
					for (FileListBean.ChildList cList : tempList) {
						d.childList.remove(cList);
					}
				}

				// 去掉没有文件的文档
				Iterator<FileListBean.DocumentList> iterator = documentLists
						.iterator();
				// Documents whose fileNumber parses to 0 are dropped, so the loops below see only
				// documents with files; the Iterator is used because removing inside a for-each
				// would throw ConcurrentModificationException.
				while (iterator.hasNext()) {
					FileListBean.DocumentList str = iterator.next();
					if (Integer.parseInt(str.fileNumber) == 0) {
						iterator.remove();
					}
				}

				/* 4.资料的多文件情况 */
				for (int i = 0; i < documentTypeLists.size(); i++) {
					// For a child whose id equals a document's documentTypeId, file_num takes the
					// document's fileNumber; if that is positive, every attachment whose
					// enableFlag is "true" becomes a FileInfo appended to the child's fileInfo
					// list.
					for (int k = 0; k < documentTypeLists.get(i).childList
							.size(); k++) {
						for (int j = 0; j < documentLists.size(); j++) {
							if (documentTypeLists.get(i).childList.get(k).id
									.equals(documentLists.get(j).documentTypeId)) {
								documentTypeLists.get(i).childList.get(k).file_num = documentLists
										.get(j).fileNumber;
								if (Integer
										.parseInt(documentTypeLists.get(i).childList
												.get(k).file_num) > 0) {
									for (int m = 0; m < documentLists.get(j).attachmentList
											.size(); m++) {
										if (documentLists.get(j).attachmentList
												.get(m).enableFlag
												.equals("true")) {
											// FileInfo is an inner class of FileListBean, so an
											// enclosing FileListBean is created just to construct
											// it; file_time keeps lastUpdateDate minus its last 7
											// characters, so a 26-character value keeps its first
											// 19.
											fileInfo = new FileListBean().new FileInfo();
											fileInfo.file_id = documentLists
													.get(j).attachmentList
													.get(m).id;
											fileInfo.file_ext = documentLists
													.get(j).attachmentList
													.get(m).ext;
											fileInfo.file_name = documentLists
													.get(j).attachmentList
													.get(m).originalFileName;
											fileInfo.file_owner = documentLists
													.get(j).attachmentList
													.get(m).ownerName;
											// 时间去掉末尾7个字符
											fileInfo.file_time = documentLists
													.get(j).attachmentList
													.get(m).lastUpdateDate
													.substring(
															0,
															documentLists
																	.get(j).attachmentList
																	.get(m).lastUpdateDate
																	.length() - 7);
											// Created lazily on the first enabled attachment, so a
											// child matched by several documents accumulates the
											// files of all of them in one list.
											if (documentTypeLists.get(i).childList
													.get(k).fileInfo == null) {
												documentTypeLists.get(i).childList
														.get(k).fileInfo = new ArrayList<FileListBean.FileInfo>();
											}
											documentTypeLists.get(i).childList
													.get(k).fileInfo.add(fileInfo);
										}
									}
								}
							}
						}
					}
				}

				// Second pass: a child whose id equals a document's own id takes that document's
				// name and fileNumber, overwriting any file_num set by the previous pass.
				for (int i = 0; i < documentTypeLists.size(); i++) {
					for (int j = 0; j < documentLists.size(); j++) {
						// 判断是否为公共资料
						if (documentTypeLists.get(i).id
								.equals(documentLists.get(j).type)
								&& documentLists.get(j).isDefault.equals("false")) {
						}

						// 判断二级列表是否有该项目
						for (int k = 0; k < documentTypeLists.get(i).childList
								.size(); k++) {
							if (documentTypeLists.get(i).childList.get(k).id
									.equals(documentLists.get(j).id)) {
								documentTypeLists.get(i).childList.get(k).name = documentLists
										.get(j).name;
								documentTypeLists.get(i).childList.get(k).file_num = documentLists
										.get(j).fileNumber;
							}
						}
					}
				}
				// Passing null removes the ExpandableListView's default group indicator arrow.
				elv_file_list.setGroupIndicator(null);

				adapter = new FileListAdapter(getApplicationContext(),
						documentTypeLists);
				elv_file_list.setAdapter(adapter);

				// 展开
				for (int i = 0; i < documentTypeLists.size(); i++) {
					// Every group starts expanded, so all children are visible without tapping a
					// group header.
					elv_file_list.expandGroup(i);
				}

				elv_file_list
						.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							// 设置ExpandableListView的Item点击侦听器
							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								LogUtils.e("onChildClick--groupPosition:" + groupPosition
										+ "--childPosition:" + childPosition
										+ "--id" + id);

								// groupPosition and childPosition index documentTypeLists and its
								// childList directly, since the adapter was built from this same
								// list.
								try {
									// A child with no enabled attachment has a null fileInfo,
									// which counts as having no files.
									int size = documentTypeLists.get(groupPosition).childList.get(childPosition).fileInfo == null ? 0 : documentTypeLists.get(groupPosition).childList.get(childPosition).fileInfo.size();
									if (size > 0) {
										Intent intent = new Intent(
												getApplicationContext(),
												DownloadFileActivity.class);
										Bundle bundle = new Bundle();
										// The child's fileInfo list goes under the "file" key; the
										// cast is needed because putSerializable takes a
										// Serializable while the field is typed as a List.
										bundle.putSerializable(
												"file",
												(Serializable) documentTypeLists
														.get(groupPosition).childList
														.get(childPosition).fileInfo);
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										Toast.makeText(getApplicationContext(),
												"没有文件", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {

								}
								// Returning false reports the click as not handled by this
								// listener.
								return false;
							}
						});

			} else {
				elv_file_list.setVisibility(View.GONE);
				tv_file_list_nodata.setVisibility(View.VISIBLE);
			}
		} else {
			elv_file_list.setVisibility(View.GONE);
			tv_file_list_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registered by ViewUtils.inject; the back arrow closes the screen.
	 */
	@OnClick({ R.id.nav_back })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		default:
			break;
		}
	}

}
