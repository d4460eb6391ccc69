/*
 * Hosts a three-tab file screen (cloud disk, local files, transfers) whose fragments are created
 * on first use and then only hidden or shown, so each instance lives as long as the activity. Tab
 * index `current`, the shared selection `App.list` and the folder stack in
 * `App.folderIds`/`App.folderNameList` drive what the toolbar and bottom buttons do. Fragments and
 * this activity talk only through local broadcasts, and many action names end in the tab index,
 * such as "reset_view_1". Downloads are queued through SqlUtil and DownloadService. Uploads go
 * through ChooseFolderActivity, camera or album results into SqlUtil and UploadService. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.quanotix.china.zhongjin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.bean.FileTransferBean;
import com.quanotix.china.zhongjin.bean.ResultBean;
import com.quanotix.china.zhongjin.fragment.EnterpriseCloudFragment;
import com.quanotix.china.zhongjin.fragment.FileTransferFragment;
import com.quanotix.china.zhongjin.fragment.LocalFileFragment;
import com.quanotix.china.zhongjin.service.DownloadService;
import com.quanotix.china.zhongjin.service.UploadService;
import com.quanotix.china.zhongjin.util.GsonUtil;
import com.quanotix.china.zhongjin.util.LocalBroadcastUtil;
import com.quanotix.china.zhongjin.util.PermissionString;
import com.quanotix.china.zhongjin.util.PermissionUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;
import com.quanotix.china.zhongjin.util.Utils;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission callback so that onRequestPermissionsResult below can close the screen
 * when a request made in checkPermission is denied.
 */
public class EnterpriseCloudActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewInject(R.id.fl_enterprise_cloud_content)
    private FrameLayout fragment;//fragment容器
    @ViewInject(R.id.rb_enterprise_cloud)
    private RadioButton rbCloud;
    @ViewInject(R.id.rg_enterprise_cloud)
    private RadioGroup radioGroup;//radio组
    @ViewInject(R.id.rl_enterprise_root)
    private RelativeLayout rlRoot;//根布局
    @ViewInject(R.id.ll_enterprise_cloud)
    private LinearLayout llBottom;//底部多选按钮布局
    @ViewInject(R.id.btn_enterprise_cloud_download)
    private Button btnDownload;//底部下载按钮
    @ViewInject(R.id.btn_enterprise_cloud_delete)
    private Button btnDelete;//底部删除按钮
    @ViewInject(R.id.nav_tv_back)
    private ImageView back;
    @ViewInject(R.id.nav_tv_center)
    private TextView title;
    @ViewInject(R.id.nav_tv_left)
    private TextView tvLeft;
    @ViewInject(R.id.nav_tv_right)
    private TextView tvRight;

    /**
     * The value must stay in step with the radio ids handled in onCheckedChangeListener, because
     * it picks the broadcast suffix and the download/delete branch.
     */
    private int current = 0;//当前子fragment  0:云盘  1:本地  2:传输

    private EnterpriseCloudFragment enterpriseCloudFragment;//企业网盘fragment
    private LocalFileFragment localFileFragment;//本地文件Fragment
    private FileTransferFragment fileTransferFragment;//文档传输Fragment
    /**
     * Holds the fragment now on screen; each tab switch hides it before showing the new one, and
     * it is null only before the first tab is checked.
     */
    private Fragment tmpFragment;//fragment临时

    /**
     * Each branch creates its fragment lazily and adds it on first selection, hiding the previous
     * one. Later selections only hide and show, so fragment state survives tab changes.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LogUtils.e("onCheckedChangeListener");
            // The shared App.receive flag is raised on every tab change, before the fragment
            // transaction.
            App.receive=true;
            switch (checkedId) {
                case R.id.rb_enterprise_cloud:
                    current = 0;

                    // The title is the deepest open folder, cut to 8 characters plus "...", so a
                    // 10-character name shows its first 8; with an empty stack the default title
                    // is used.
                    if (App.folderNameList.size()>0){
                        String name= App.folderNameList.get(App.folderNameList.size()-1);
                        if (name.length() > 8) {
                            name = name.substring(0, 8) + "...";
                        }
                        title.setText(name);
                    }else {
                        title.setText("企业网盘");
                    }

                    // setFolderView sets the same title again and also shows the right label only
                    // inside a folder, so multi-select is hidden at the cloud root.
                    setFolderView();

                    if (enterpriseCloudFragment == null) {
                        enterpriseCloudFragment = new EnterpriseCloudFragment();
                        if (tmpFragment == null) {
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fl_enterprise_cloud_content, enterpriseCloudFragment).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(tmpFragment).add(R.id.fl_enterprise_cloud_content, enterpriseCloudFragment).commit();
                        }
                    } else {
                        // Re-checking the tab already on screen commits nothing.
                        if (tmpFragment != null && tmpFragment != enterpriseCloudFragment) {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(tmpFragment).show(enterpriseCloudFragment).commit();
                        }
                    }
                    tmpFragment = enterpriseCloudFragment;
                    break;

                case R.id.rb_enterprise_local:
                    current = 1;
                    title.setText("本地文件");
                    tvRight.setText("多选");
                    tvRight.setVisibility(View.VISIBLE);
                    if (localFileFragment == null) {
                        localFileFragment = new LocalFileFragment();
                        if (tmpFragment == null) {
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fl_enterprise_cloud_content, localFileFragment).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(tmpFragment).add(R.id.fl_enterprise_cloud_content, localFileFragment).commit();
                        }
                    } else {
                        if (tmpFragment != null && tmpFragment != localFileFragment) {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(tmpFragment).show(localFileFragment).commit();
                            // The refresh is sent only when an existing hidden fragment comes
                            // back, not when it is first created.
                            LocalBroadcastUtil.send(new Intent("local_file_refresh"));
                        }
                    }
                    tmpFragment = localFileFragment;
                    break;
                case R.id.rb_enterprise_transfer:
                    current = 2;
                    title.setText("文档传输");
                    tvRight.setText("多选");
                    tvRight.setVisibility(View.VISIBLE);
                    if (fileTransferFragment == null) {
                        fileTransferFragment = new FileTransferFragment();
                        if (tmpFragment == null) {
                            getSupportFragmentManager().beginTransaction().
                                    add(R.id.fl_enterprise_cloud_content, fileTransferFragment).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().
                                    hide(tmpFragment).add(R.id.fl_enterprise_cloud_content, fileTransferFragment).commit();
                        }
                    } else {
                        if (tmpFragment != null && tmpFragment != fileTransferFragment) {
                            getSupportFragmentManager().beginTransaction().
                                    hide(tmpFragment).show(fileTransferFragment).commit();
                            // Same rule as the local tab: only a fragment shown again gets
                            // "file_transfer_refresh".
                            LocalBroadcastUtil.send(new Intent("file_transfer_refresh"));
                        }
                    }
                    tmpFragment = fileTransferFragment;
                    break;
            }
        }
    };
    private String folderId;
    private String folderName;
    /**
     * This instance is used only by download(); every other database call goes through
     * SqlUtil.getInstance().
     */
    private SqlUtil sqlUtil;
    private List<String> pathList = new ArrayList<>();
    /**
     * Scratch value for the last broadcast action; each sender overwrites it before use.
     */
    private String intentStr = "";
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_enterprise_cloud);
        // Fills every @ViewInject field and binds the @OnClick handler; the title and radio views
        // are null until this runs.
        ViewUtils.inject(this);
        title.setText("企业网盘");
        // 新打开的网盘从网盘列表开始：上次离开时的目录状态不带过来
        App.isRootFolder = true;
        App.folderIds.clear();
        App.folderNameList.clear();
        // The listener is attached before setChecked so that checking the cloud tab fires
        // onCheckedChanged and adds the first fragment; in the other order the container would
        // stay empty.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        rbCloud.setChecked(true);

        sqlUtil = new SqlUtil(this);

        initReceiver();

        checkPermission();
    }

    /**
     * Camera (request code 4) and storage (code 5) are checked and requested separately, so two
     * requests can be made one after the other.
     */
    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.CAMERA, 4);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PermissionString.RES, 5);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denial finishes the activity whatever the request code, as judged by
        // PermissionUtil.vertifyPermission on the results.
        if (!PermissionUtil.vertifyPermission(grantResults)) {
            finish();
        }
    }

    private void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_enterprise_cloud_content, fragment).commit();
    }

    @OnClick({R.id.nav_tv_back, R.id.nav_tv_right, R.id.nav_tv_left
            , R.id.btn_enterprise_cloud_download, R.id.btn_enterprise_cloud_delete,R.id.nav_tv_center})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_tv_center:
                break;
            case R.id.nav_tv_back:
                // The flag is raised before either branch, so the back-to-parent case and the
                // finish case both set it.
                App.onBackPressed=true;
                // Inside a cloud subfolder back means "go up one level", which the cloud fragment
                // handles on "back_to_parent"; at the root or on other tabs the screen closes.
                if (rbCloud.isChecked()&& App.folderIds.size()>0){
                    LocalBroadcastUtil.send(new Intent("back_to_parent"));
                }else{
                    finish();
                }
                break;
            case R.id.nav_tv_right:
                setTvRightValue();
                break;
            case R.id.nav_tv_left:
                resetView();
                break;
            case R.id.btn_enterprise_cloud_download:
                // The same button downloads on the cloud tab and uploads on the local tab, as
                // labelled in multiSelect; on the transfer tab it is hidden, so no branch is
                // needed.
                if (current==0){
                    if (App.list.size() == 0) {
                        Toast.makeText(EnterpriseCloudActivity.this, "请选择下载文件", Toast.LENGTH_SHORT).show();
                    } else {
                        download();
                    }
                }else if (current == 1){
                    if (App.list.size() == 0) {
                        Toast.makeText(EnterpriseCloudActivity.this, "请选择上传文件", Toast.LENGTH_SHORT).show();
                    } else {
                        chooseFolder();
                    }
                }
                break;
            case R.id.btn_enterprise_cloud_delete:
                // With nothing selected the delete button does nothing and shows no message.
                // Otherwise, after confirmation, the call is routed by `current` to the server,
                // local or transfer delete.
                if (App.list.size() != 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确定删除所选文件吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (current == 0) {
                                delete();
                            } else if (current == 1) {
                                deleteLocalFiles();
                            } else if (current == 2) {
                                deleteTransferFile();
                            }
                        }
                    }).show();
                }
                break;
        }
    }

    /**
     * 添加到下载列表
     */
    private void download() {
        // Selected ids are matched against the loaded cloud list App.etList in selection order;
        // ids not found are skipped, and the break takes only the first match. For selection [b,
        // a] and list [a, b, c] this gives [b, a].
        List<EnterpriseCloudListBean.Data> downloadDatas = new ArrayList<>();
        for (String id : App.list) {
            for (EnterpriseCloudListBean.Data data : App.etList) {
                if (id.equals(data.id)) {
                    downloadDatas.add(data);
                    break;
                }
            }
        }

        // The ids returned by SqlUtil are appended to the shared queue. If the queue is empty, the
        // returned list itself becomes App.downloadList.
        List<String> downList = sqlUtil.insertDownloadList(downloadDatas);
        if (App.downloadList.size() > 0) {
            App.downloadList.addAll(downList);
        } else {
            App.downloadList = downList;
        }
        LogUtils.e("size:" + App.downloadList.size());
        // While App.isDownloading is set the service is not started again; the new ids are only
        // added to the shared queue.
        if (!App.isDownloading) {
            intent_download = new Intent(EnterpriseCloudActivity.this, DownloadService.class);
            startService(intent_download);
        }
        Toast.makeText(this, "已添加至下载列表", Toast.LENGTH_SHORT).show();
        // Clears App.list and leaves multi-select mode, so a second tap cannot queue the same
        // files again.
        resetView();
    }

    private Intent intent_download;

    /**
     * 删除文件
     */
    private void delete() {
        // Ids are joined with a trailing comma, e.g. selection [a, b] is sent as "a,b,".
        StringBuilder ids = new StringBuilder();
        for (String id : App.list) {
            ids.append(id).append(",");
        }
        String url = App.APPHOST + "/diskApp/deleteFolderAndFile";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCookieStore(App.cookieStore);
        RequestParams params = new RequestParams();
        // The parent is the deepest folder id; an empty folder stack makes get(-1) throw
        // IndexOutOfBoundsException.
        params.addBodyParameter("parentId", App.folderIds.get(App.folderIds.size() - 1));
        params.addBodyParameter("ids", ids.toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("ok:" + responseInfo.result);
                try {
                    ResultBean resultBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
                    // Only errorCode "1" counts as success. A null bean or null errorCode throws
                    // inside the try and ends in the server-error toast.
                    if (resultBean.errorCode.equals("1")) {
                        Toast.makeText(EnterpriseCloudActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                        // Reachable with current 0 from the button and from the "delete_from_list"
                        // broadcast; for other tabs intentStr keeps its previous value.
                        if (current == 0) {
                            intentStr = "delete_file_0";
                        } else if (current == 1) {
                            intentStr = "delete_file_1";
                        }
                        LocalBroadcastUtil.send(new Intent(intentStr));
                    } else {
                        Toast.makeText(EnterpriseCloudActivity.this, resultBean.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(EnterpriseCloudActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
                // The view is reset after success or a parse failure. onFailure only logs, so the
                // selection and multi-select mode stay as they were.
                resetView();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("err:" + s);
            }
        });
    }

    /**
     * On the local tab App.list holds database row ids. Each row is looked up, its file is removed
     * from the download folder by name, and then the row is deleted; rows whose bean has an empty
     * rowId are skipped. The lookup must return a non-null bean.
     */
    private void deleteLocalFiles() {
        for (String rowId : App.list) {
            FileTransferBean transferBean = SqlUtil.getInstance().getFileInfoByRowId(rowId);
            if (!TextUtils.isEmpty(transferBean.rowId)) {
                File file = new File(Utils.downloadFilePath(this) + "/" + transferBean.name);
                if (file.exists()) {
                    file.delete();
                }
                SqlUtil.getInstance().deleteFileInfoByRowId(rowId);
            }
        }
        resetView();
        App.receive = true;//重置
        LocalBroadcastUtil.send(new Intent("local_file_refresh"));
    }

    private void deleteTransferFile() {
        // App.transferPager 0 is the download page of the transfer tab; any other value is treated
        // as the upload page.
        if (App.transferPager == 0) {//下载
            for (String id : App.list) {
                // Selected ids are first dropped from the in-memory pending queue.
                if (App.downloadList.contains(id)) {
                    App.downloadList.remove(id);
                }
            }
            // The running download is taken out of the selection, cancelled by broadcast and
            // deleted here, so the loop below does not delete it a second time.
            if (App.isDownloading && App.list.contains(App.downloadId)) {//取消当前下载
                App.list.remove(App.downloadId);
                LocalBroadcastUtil.send(new Intent("cancel_download"));
                SqlUtil.getInstance().deleteDownloadItemById(App.downloadId);
            }
            // Each remaining selected id is deleted from the download table.
            for (String id : App.list) {//删除
                SqlUtil.getInstance().deleteDownloadItemById(id);
            }
            resetView();
            LocalBroadcastUtil.send(new Intent("file_transfer_refresh"));
        } else {//上传
            // Upload states are set to "0" for every selected row before the running upload is
            // cancelled and before any row is deleted.
            for (String rowId : App.list) {
                SqlUtil.getInstance().updateUploadState(rowId, "0");
            }
            if (App.isUploading) {
                // A cancel is broadcast only when the running upload is among the selected rows;
                // other running uploads continue.
                if (App.list.contains(App.uploadId)) {//包含当前上传文件
                    LocalBroadcastUtil.send(new Intent("cancel_upload"));
                }
            }
            for (String rowId : App.list) {
                SqlUtil.getInstance().deleteUploadInfoByRowId(rowId);
            }
            resetView();
            LocalBroadcastUtil.send(new Intent("file_transfer_refresh"));
        }
        App.list.clear();
    }

    private void chooseFolder() {
        Intent intent = new Intent(EnterpriseCloudActivity.this, ChooseFolderActivity.class);
        // Request code 1 is matched in onActivityResult to receive the chosen target folder.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode:" + requestCode + "--resultCode:" + resultCode);
        switch (requestCode) {
            case 1://选择文件夹
                // Only the presence of data is checked, not resultCode; a null result, e.g. from
                // pressing back, queues nothing.
                if (data != null) {
                    folderId = data.getStringExtra("id");
                    folderName = data.getStringExtra("name");
                    // Runs before resetView, which clears App.list and leaves selection mode.
                    SqlUtil.getInstance().setUploadData(folderId, folderName);
                    resetView();
                    if (!App.isUploading) {
                        startService(new Intent(this, UploadService.class));
                    }
                    Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2://相机返回
                // Request code 2 expects the camera to have written its photo to App.IMG_PATH.
                if (resultCode == RESULT_OK) {
                    //拍照上传
                    compressPicture();
                }
                break;
            case 3:
                if (data != null) {
                    // Request code 3 reads the "pathList" extra; a missing extra gives null, which
                    // uploadFromAlbum cannot iterate.
                    ArrayList<String> paths = data.getStringArrayListExtra("pathList");
                    //相册上传
                    uploadFromAlbum(paths);
                }
                break;
        }
    }

    /**
     * Decodes the photo at App.IMG_PATH in two passes, first reading only its size and then a
     * downsampled bitmap. It writes that bitmap as a JPEG into the image cache and queues the copy
     * for upload into the current folder.
     */
    private void compressPicture() {
        int imgW = 800;
        int imgH = 800;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(App.IMG_PATH, options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;
        // Integer division picks the smaller ratio: a 3264x2448 photo gives min(4, 3) = 3. Android
        // rounds inSampleSize down to a power of two, so this decodes at half size; photos under
        // 800 pixels give 0, treated as 1.
        int factor = Math.min(photoW / imgW, photoH / imgH);

        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(App.IMG_PATH, options);
        // The last path segment is the file name, reused for the cached copy and the upload entry.
        String[] str = App.IMG_PATH.split("/");

        File file = new File(Utils.imgCachePath(this) + "/" + str[str.length - 1]);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Quality 60 of 100 trades detail for a smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            outputStream.flush();
            outputStream.close();
            // Target folder id and name are the deepest entries of the folder stack. An empty
            // stack throws here, after the copy is written, and the catch shows the failure toast.
            SqlUtil.getInstance().setUserUploadData(str[str.length - 1], "jpg", App.folderIds.get(App.folderIds.size() - 1)
                    , App.folderNameList.get(App.folderNameList.size() - 1), file.length() + "", Utils.imgCachePath(this) + "/" + str[str.length - 1]);
            resetView();
            if (!App.isUploading) {
                startService(new Intent(this, UploadService.class));
            }
            Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.e("error:" + e.getMessage());
            Toast.makeText(this, "添加上传失败", Toast.LENGTH_SHORT).show();
        } finally {
            // Closes the stream when an exception left it open; after a normal run it is closed a
            // second time.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Queues each album path into the deepest open folder with its file name, extension and size,
     * then starts the upload service once if it is idle. There is no try/catch here, so an empty
     * folder stack throws out of this method.
     */
    private void uploadFromAlbum(List<String> pathList){
        LogUtils.e("len:"+pathList.size());
        for (String path:pathList){
            String[] str = path.split("/");
            String suffix = str[str.length - 1];
            // The extension is the text after the last dot, e.g. "IMG_1.jpg" gives
            // "jpg" and "a.b.jpg" gives "jpg"; a name without a dot gives "".
            int dot = suffix.lastIndexOf('.');
            String ext = dot >= 0 ? suffix.substring(dot + 1) : "";
            // File.length() is 0 for a path that does not exist, so such an entry is queued with
            // size "0".
            File file=new File(path);
            SqlUtil.getInstance().setUserUploadData(str[str.length - 1], ext, App.folderIds.get(App.folderIds.size() - 1)
                    , App.folderNameList.get(App.folderNameList.size() - 1), file.length() + "", path);
        }
        resetView();
        if (!App.isUploading) {
            startService(new Intent(this, UploadService.class));
        }
        Toast.makeText(this, "已添加至上传列表", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Like the toolbar back arrow, but leaving multi-select mode takes priority over
        // navigating up or closing.
        App.onBackPressed=true;
        if (App.multiSelect) {
            resetView();
        } else {
            if (rbCloud.isChecked() && App.folderIds.size() > 0) {
                LocalBroadcastUtil.send(new Intent("back_to_parent"));
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Lets fragments drive this activity by local broadcast: folder titles, the right label,
     * folder choice for upload, and the local, download and delete actions. Only the six actions
     * added to the filter are delivered, so getAction() is never null in the switch.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("folder_view");//根目录下标题设置
        intentFilter.addAction("refresh_multi_select");//设置tvRight
        intentFilter.addAction("choose_folder");
        intentFilter.addAction("delete_local_file");//删除本地文件
        intentFilter.addAction("download_from_list");//下载
        intentFilter.addAction("delete_from_list");//删除
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.e("onReceive");
                if (intent != null) {
                    switch (intent.getAction()) {
                        case "folder_view":
                            setFolderView();
                            break;
                        case "refresh_multi_select":
                            // Expects "type" to be "0" or "1"; a null extra would throw in
                            // setRefreshView's switch on a String.
                            String type = intent.getStringExtra("type");
                            setRefreshView(type);
                            break;
                        case "choose_folder":
                            chooseFolder();
                            break;
                        case "delete_local_file":
                            deleteLocalFiles();
                            break;
                        case "download_from_list":
                            download();
                            break;
                        case "delete_from_list":
                            delete();
                            break;
                    }
                }
            }
        };
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void setFolderView() {
        // Inside a folder the right label offers multi-select and the title is the folder name cut
        // to 8 characters plus "..."; at the root the label is hidden.
        if (App.folderNameList.size() > 0) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("多选");
            String temp = App.folderNameList.get(App.folderNameList.size() - 1);
            if (temp.length() > 8) {
                temp = temp.substring(0, 8) + "...";
            }
            title.setText(temp);
        } else {
            title.setText("企业网盘");
            tvRight.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bottom bar and labels the first button for the current tab: download on the cloud
     * tab, save to the cloud disk on the local tab, hidden on the transfer tab where only delete
     * stays. It then tells that tab's fragment to enter selection mode.
     */
    private void multiSelect() {
        llBottom.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.VISIBLE);
        if (current == 0) {
            btnDownload.setText("下载");
            intentStr = "multi_select_0";
        } else if (current == 1) {
            btnDownload.setText("存入网盘");
            intentStr = "multi_select_1";
        } else if (current == 2) {
            btnDownload.setVisibility(View.GONE);
            intentStr = "multi_select_2";
        }

        LocalBroadcastUtil.send(new Intent(intentStr));
    }

    private void setRefreshView(String type) {
        // "0" sets the select-all label and "1" the unselect-all label; any other value leaves the
        // label as it is.
        switch (type) {
            case "0":
                tvRight.setText("全选");
                break;
            case "1":
                tvRight.setText("全不选");
                break;
        }
    }

    /**
     * The label text acts as the state: "多选" enters selection mode and swaps the back arrow for
     * the left cancel text; "全选" sends select_all_N; "全不选" sends unselect_all_N, with N the tab
     * index. Any other text does nothing, so the strings must match setRefreshView and resetView.
     */
    private void setTvRightValue() {
        switch (tvRight.getText().toString()) {
            case "多选":
                tvRight.setText("全选");
                multiSelect();
                back.setVisibility(View.GONE);
                tvLeft.setVisibility(View.VISIBLE);
                break;
            case "全选":
                tvRight.setText("全不选");
                if (current == 0) {
                    intentStr = "select_all_0";
                } else if (current == 1) {
                    intentStr = "select_all_1";
                } else if (current == 2) {
                    intentStr = "select_all_2";
                }
                LocalBroadcastUtil.send(new Intent(intentStr));
                break;
            case "全不选":
                tvRight.setText("全选");
                if (current == 0) {
                    intentStr = "unselect_all_0";
                } else if (current == 1) {
                    intentStr = "unselect_all_1";
                } else if (current == 2) {
                    intentStr = "unselect_all_2";
                }
                LocalBroadcastUtil.send(new Intent(intentStr));
                break;
        }
    }

    /**
     * Undoes multiSelect: it restores the back arrow, hides the cancel text and bottom bar, resets
     * the label, clears App.multiSelect and the shared selection, and tells the current tab's
     * fragment to reset. Visibility of the right label is left unchanged.
     */
    private void resetView() {
        back.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
        tvRight.setText("多选");
        App.multiSelect = false;
        App.list.clear();
        //发送广播
        if (current == 0) {
            intentStr = "reset_view_0";
        } else if (current == 1) {
            intentStr = "reset_view_1";
        } else if (current == 2) {
            intentStr = "reset_view_2";
        }
        LocalBroadcastUtil.send(new Intent(intentStr));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an activity destroyed before initReceiver ran.
        if (receiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }
}
