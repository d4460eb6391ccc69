/*
 * Drives the 网盘 screens from end to end under Robolectric and asserts on what the lists show as
 * well as on the server's cloud items and file contents. The test takes the system's part. Before
 * each test it creates the download and upload services and registers their binders for
 * bindService. runServices hands each started service intent to the matching controller,
 * MediaScanner answers media-store calls, and startedForResult with receiveResult plays the
 * screens the app starts. Holding the monitor of server.cloud stalls transfers that need it, so a
 * test can inspect or stop a running transfer before letting it finish, and settle polls while
 * moving the main looper's clock forward.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.activity.AlbumActivity;
import com.quanotix.china.zhongjin.activity.ChooseFolderActivity;
import com.quanotix.china.zhongjin.activity.CloudSearchActivity;
import com.quanotix.china.zhongjin.activity.EnterpriseCloudActivity;
import com.quanotix.china.zhongjin.activity.PhotoReviewActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.adapter.FileTransferListAdapter;
import com.quanotix.china.zhongjin.adapter.LocalFileAdapter;
import com.quanotix.china.zhongjin.adapter.UploadListAdapter;
import com.quanotix.china.zhongjin.bean.EnterpriseCloudListBean;
import com.quanotix.china.zhongjin.fragment.FileTransferFragment;
import com.quanotix.china.zhongjin.fragment.LocalFileFragment;
import com.quanotix.china.zhongjin.service.DownloadService;
import com.quanotix.china.zhongjin.service.UploadService;
import com.quanotix.china.zhongjin.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The enterprise cloud (网盘): browse, search, preview, download, delete, upload, local files and
 * the transfer lists. The test plays the system's part: it grants the screen's permissions, runs
 * the services the app starts (and hands their binders to bindService), and plays the camera,
 * the media store and a slow network (by holding the stand-in's cloud while a transfer runs).
 */
public class EnterpriseCloudTest extends OaTest {
    /**
     * The application context that permissions, started services and popups are read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service controllers are created fresh before each test and are the only instances that
     * runServices starts.
     */
    private ServiceController<DownloadService> downloads;
    private ServiceController<UploadService> uploads;
    /**
     * Set by open(); reopen replaces both with a newly built screen.
     */
    private ActivityController<EnterpriseCloudActivity> cloudScreen;
    private EnterpriseCloudActivity cloud;

    @Before
    public void grantPermissionsAndServices() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        downloads = Robolectric.buildService(DownloadService.class).create();
        uploads = Robolectric.buildService(UploadService.class).create();
        // onBind(null) gives each service's binder, registered so the app's bindService calls
        // connect to these same instances.
        bind(DownloadService.class, downloads.get().onBind(null));
        bind(UploadService.class, uploads.get().onBind(null));
    }

    @Test
    public void browseTheCloudsAndFoldersAndGoBackUp() {
        open();
        assertEquals("企业网盘", title());
        // At the list of clouds the 多选 action is hidden; the upload button appears once inside a
        // cloud.
        assertEquals(View.GONE, cloud.findViewById(R.id.nav_tv_right).getVisibility());
        tap("企业云");
        settle("the cloud's entries", () -> names().equals(Arrays.asList("制度文件", "年度计划.docx", "园区全景.png", "宣传片.mp4")));
        assertEquals("企业云", title());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.btn_enterprise_cloud_upload).getVisibility());
        tap("制度文件");
        settle("the folder", () -> names().equals(Arrays.asList("2024年度", "考勤制度.pdf")));

        back();
        settle("the cloud again", () -> names().contains("年度计划.docx"));
        assertEquals("企业云", title());
        // App.folderIds holds the ids of the opened path; after going back out of 制度文件 only the
        // cloud's id c1 is left.
        assertEquals(Arrays.asList("c1"), App.folderIds);
        back();
        settle("the clouds again", () -> names().equals(Arrays.asList("企业云", "部门云")));
        assertEquals("企业网盘", title());

        tap("部门云");
        settle("部门云", () -> names().equals(Arrays.asList("空文件夹")));
        tap("空文件夹");
        // An empty folder shows the ll_enterprise_empty view instead of rows.
        settle("the empty folder", () -> cloud.findViewById(R.id.ll_enterprise_empty).getVisibility() == View.VISIBLE);
        assertEquals("空文件夹", title());
    }

    @Test
    public void searchByNameShowsMatchesOrNothing() {
        open();
        cloud.findViewById(R.id.rl_enterprise_cloud_search).performClick();
        CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class, waitForStarted(cloud)).setup().get();
        ListView results = search.findViewById(R.id.lv_cloud_search);
        search(search, "制度");
        settle("the pdf", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // line joins a row's shown texts with spaces, so the first word is the file name.
        assertEquals("考勤制度.pdf", line(results, 0).split(" ")[0]);
        results.performItemClick(null, 0, 0);
        // A pdf cannot be previewed, and tapping it only raises a toast.
        assertEquals("无法预览这种类型的文件", ShadowToast.getTextOfLatestToast());

        search(search, "园区");
        settle("the picture", () -> line(results, 0).startsWith("园区全景.png"));
        results.performItemClick(null, 0, 0);
        Intent preview = shadowOf(search).getNextStartedActivity();
        // Tapping an image starts the preview with the item as the remote extra; its id is p1.
        assertEquals("p1", ((EnterpriseCloudListBean.Data) preview.getSerializableExtra("remote")).id);

        search(search, "不存在");
        // No match shows the no-data view and leaves the adapter empty.
        settle("no result", () -> search.findViewById(R.id.tv_cloud_search_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getCount());
        search.findViewById(R.id.imgbtn_head_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void previewDownloadsTheTappedImage() throws Exception {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().contains("园区全景.png"));
        tap("园区全景.png");
        PhotoReviewActivity preview = Robolectric.buildActivity(PhotoReviewActivity.class, waitForStarted(cloud)).setup().get();
        assertEquals("园区全景.png", ((TextView) preview.findViewById(R.id.nav_title)).getText().toString());
        settle("the picture", () -> ((ImageView) preview.findViewById(R.id.pv_photo_review)).getDrawable() != null);
        // The preview saves the picture under its own name in the temp path, and the saved bytes
        // must equal the server's content for p1.
        assertArrayEquals(server.cloud.contents.get("p1"), Files.readAllBytes(new File(Utils.tempPath(app), "园区全景.png").toPath()));
    }

    @Test
    public void downloadOneThenSeveralShowsThemDoneAndSortedByType() throws Exception {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        // The first file is downloaded on its own through the row menu, and the other two through
        // multi-select.
        download("年度计划.docx");
        multiSelect();
        tap("园区全景.png");
        tap("宣传片.mp4");
        cloud.findViewById(R.id.btn_enterprise_cloud_download).performClick();
        runServices();
        // Waiting for the last file to exist and for App.isDownloading to clear covers all three
        // downloads.
        settle("three downloads", () -> new File(Utils.downloadFilePath(app), "宣传片.mp4").exists() && !App.isDownloading);
        // The docx's bytes must equal the server's content for d1.
        assertArrayEquals(server.cloud.contents.get("d1"), Files.readAllBytes(new File(Utils.downloadFilePath(app), "年度计划.docx").toPath()));

        ListView transfers = transferList(FileTransferListAdapter.class);
        // Four rows: a summary row followed by one row per file. Once all are done, the summary
        // reads 下载完成 and its button reads 全部清空.
        settle("the download list", () -> lines(transfers).size() == 4);
        assertEquals("下载完成 全部清空", line(transfers, 0));
        assertEquals("园区全景.png 来源:企业云 下载完成", line(transfers, 2));

        View local = tab(R.id.rb_enterprise_local, LocalFileFragment.class);
        // Page 0 of the local pager lists every recent download.
        settle("最近下载", () -> pages(local).contains(Arrays.asList("年度计划.docx", "园区全景.png", "宣传片.mp4")));
        String[] byType = { "年度计划.docx", "园区全景.png", "宣传片.mp4" };
        // Pages 1 to 3 each list exactly one file, in byType order: the docx, the png, then the
        // mp4.
        for (int page = 1; page <= 3; page++) {
            pagerTab(local, page);
            List<String> only = Arrays.asList(byType[page - 1]);
            settle(only.toString(), () -> pages(local).contains(only));
        }
    }

    @Test
    public void deleteOneAndSeveralAfterConfirming() {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        // The more button opens the row's actions, and a freshly built row then gives the delete
        // button; confirm accepts the dialog.
        rowButton("宣传片.mp4", R.id.iv_cloud_list_file_more);
        rowButton("宣传片.mp4", R.id.btn_item_enterprise_cloud_delete);
        confirm();
        settle("one deleted", () -> names().equals(Arrays.asList("制度文件", "年度计划.docx", "园区全景.png")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // o1 is the server id of 宣传片.mp4.
        assertFalse(server.cloud.items.containsKey("o1"));

        multiSelect();
        tap("年度计划.docx");
        tap("园区全景.png");
        cloud.findViewById(R.id.btn_enterprise_cloud_delete).performClick();
        confirm();
        settle("two deleted", () -> names().equals(Arrays.asList("制度文件")));
        // d1 and p1 are the ids of the docx and the png, deleted together after one confirmation.
        assertFalse(server.cloud.items.containsKey("d1") || server.cloud.items.containsKey("p1"));
    }

    @Test
    public void photoFromTheCameraIsUploadedIntoTheOpenFolder() throws Exception {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        tap("制度文件");
        settle("the folder", () -> names().size() == 2);
        // The photo must upload into the folder that is open, whose server id is f1.
        String photo = takePhoto();
        runServices();
        settle("the upload", () -> names(server, "f1").contains(photo));

        back();
        // Leaving and entering the folder again must load it from the server, now with the photo
        // in it.
        settle("the cloud", () -> names().size() == 4);
        tap("制度文件");
        settle("the photo in the folder", () -> names().contains(photo));
    }

    @Test
    public void localFileIsSavedToTheChosenCloudFolder() throws Exception {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        download("年度计划.docx");
        settle("the download", () -> !App.isDownloading && new File(Utils.downloadFilePath(app), "年度计划.docx").exists());

        View local = tab(R.id.rb_enterprise_local, LocalFileFragment.class);
        ViewPager pager = local.findViewById(R.id.vp_file_pager);
        // Pager pages are added after the tab opens, so wait until a page with a LocalFileAdapter
        // exists.
        settle("the local file", () -> listWith(pager, LocalFileAdapter.class) != null);
        ListView recent = listWith(pager, LocalFileAdapter.class);
        assertEquals("年度计划.docx", line(recent, 0).split(" ")[0]);
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.iv_item_local_file_more).performClick();
        recent.getAdapter().getView(0, null, recent).findViewById(R.id.btn_item_local_file_upload).performClick();
        // The local file's upload action asks for a folder with request code 1.
        ShadowActivity.IntentForResult request = startedForResult(1);

        ChooseFolderActivity choose = Robolectric.buildActivity(ChooseFolderActivity.class, request.intent).setup().get();
        ListView folders = choose.findViewById(R.id.lv_choose_folder);
        settle("the clouds", () -> lines(folders).equals(Arrays.asList("企业云", "部门云")));
        // Position 1 is 部门云. Inside it, position 0 is 返回上一级 and position 1 is 空文件夹.
        folders.performItemClick(null, 1, 1);
        settle("部门云's folders", () -> lines(folders).equals(Arrays.asList("返回上一级", "空文件夹")));
        folders.performItemClick(null, 1, 1);
        settle("空文件夹", () -> lines(folders).equals(Arrays.asList("返回上一级")));
        // Choosing while inside 空文件夹 returns that folder and closes the chooser.
        choose.findViewById(R.id.btn_choose_folder).performClick();
        assertTrue(choose.isFinishing());

        // Passes the chooser's code and Intent back to the cloud screen, which queues the upload
        // and raises a toast.
        shadowOf(cloud).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        settle("the upload queue", () -> "已添加至上传列表".equals(ShadowToast.getTextOfLatestToast()));
        runServices();
        // f3 is the id of 空文件夹. The uploaded copy gets a new id, found by its parent, and its
        // bytes must equal d1's.
        settle("the upload", () -> names(server, "f3").contains("年度计划.docx"));
        String id = server.cloud.items.values().stream().filter(i -> i.parentId.equals("f3")).findFirst().get().id;
        assertArrayEquals(server.cloud.contents.get("d1"), server.cloud.contents.get(id));
    }

    @Test
    public void downloadListStopsStartsAndClears() {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        multiSelect();
        tap("年度计划.docx");
        tap("园区全景.png");
        ListView list;
        synchronized (server.cloud) { // a slow link: the first download hangs until stopped
            cloud.findViewById(R.id.btn_enterprise_cloud_download).performClick();
            runServices();
            list = transferList(FileTransferListAdapter.class);
            // Three rows: summary, the running file and the waiting one.
            settle("the running download", () -> lines(list).size() == 3);
            assertEquals("正在下载 全部停止", line(list, 0));
            assertTrue(line(list, 1), line(list, 1).endsWith("停止"));
            assertEquals("园区全景.png 来源:企业云 等待下载 等待", line(list, 2));
            // The summary row's state button acts on every file, so 全部停止 stops both and the
            // summary switches to 全部开始.
            click(list, 0, R.id.btn_item_cloud_transfer_state);
            settle("both stopped", () -> line(list, 1).endsWith("未下载 开始") && line(list, 2).endsWith("未下载 开始"));
            assertEquals("正在下载 全部开始", line(list, 0));
            click(list, 0, R.id.btn_item_cloud_transfer_state); // 全部开始, then 停止 on the running row only
            settle("both queued again", () -> line(list, 2).endsWith("等待下载 等待"));
            // The running row's more button stops that file alone, so the waiting file becomes the
            // running one.
            click(list, 1, R.id.btn_item_cloud_transfer_more);
            settle("the first stopped", () -> line(list, 1).endsWith("未下载 开始"));
            assertTrue("the waiting file starts: " + line(list, 2), line(list, 2).endsWith("停止"));
            assertEquals("正在下载 全部停止", line(list, 0));
        }
        // Once the monitor is released, the now-running png can finish.
        settle("the waiting file downloaded", () -> lines(list).contains("园区全景.png 来源:企业云 下载完成"));
        // 全部开始 restarts the stopped docx, and both end as 下载完成.
        click(list, 0, R.id.btn_item_cloud_transfer_state);
        settle("both downloaded", () -> line(list, 0).equals("下载完成 全部清空") && lines(list).size() == 3);
        assertTrue(new File(Utils.downloadFilePath(app), "园区全景.png").exists());
        // With everything done the summary button is 全部清空, which empties the list.
        click(list, 0, R.id.btn_item_cloud_transfer_state);
        settle("the cleared list", () -> lines(list).isEmpty());
    }

    /** A closed transfer screen no longer acts: deleting the running download stops it alone. */
    @Test
    public void afterReopeningDeletingTheRunningDownloadStartsTheNext() {
        open();
        // The first screen's download list is shown before the reopen, so a list still tied to the
        // closed screen would exist.
        transferList(FileTransferListAdapter.class);
        reopen();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        multiSelect();
        tap("年度计划.docx");
        tap("园区全景.png");
        synchronized (server.cloud) {
            cloud.findViewById(R.id.btn_enterprise_cloud_download).performClick();
            runServices();
            ListView list = transferList(FileTransferListAdapter.class);
            settle("the running download", () -> lines(list).size() == 3 && line(list, 1).endsWith("停止"));
            // Deletes row 1, the running docx; the png that was waiting must then start, shown by
            // 停止 on its row.
            deleteFirstRow(list);
            settle("the deletion", () -> lines(list).size() == 2 && !line(list, 1).contains("等待"));
            assertTrue("the waiting file starts: " + line(list, 1), line(list, 1).endsWith("停止"));
        }
    }

    /** The same for uploads: the next upload runs to the end. */
    @Test
    public void afterReopeningDeletingTheRunningUploadStartsTheNext() throws Exception {
        open();
        // The upload list is shown on the first screen for the same reason as in the download
        // case.
        transferList(UploadListAdapter.class);
        reopen();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        ListView list;
        synchronized (server.cloud) {
            pickPhotos("a.png", "b.png");
            runServices();
            list = transferList(UploadListAdapter.class);
            // App.isUploading being set means a.png is in flight while the monitor is held.
            settle("the running upload", () -> lines(list).size() == 3 && App.isUploading);
            deleteFirstRow(list);
            settle("the deletion", () -> lines(list).size() == 2);
        }
        // After the monitor is released, b.png is uploaded to the end.
        settle("the next upload done", () -> lines(list).contains("b.png 上传至:企业云 上传完成"));
    }

    @Test
    public void uploadListStopsStartsAndClears() throws Exception {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        ListView list;
        synchronized (server.cloud) {
            pickPhotos("a.png", "b.png");
            runServices();
            list = transferList(UploadListAdapter.class);
            settle("the running upload", () -> lines(list).size() == 3);
            assertEquals("正在上传 全部停止", line(list, 0));
            assertTrue(line(list, 1), line(list, 1).startsWith("a.png 上传至:企业云") && line(list, 1).endsWith("停止"));
            assertEquals("b.png 上传至:企业云 等待上传 等待", line(list, 2));
            // 全部停止 on the summary row stops both uploads and clears App.isUploading.
            click(list, 0, R.id.btn_item_cloud_transfer_state);
            settle("both stopped", () -> line(list, 1).endsWith("未上传 开始") && line(list, 2).endsWith("未上传 开始"));
            assertFalse(App.isUploading);
        }
        // Outside the held monitor, 全部开始 uploads both files to the end.
        click(list, 0, R.id.btn_item_cloud_transfer_state);
        settle("both uploaded", () -> line(list, 0).equals("上传完成 全部清空") && lines(list).size() == 3);
        // c1 is the id of 企业云, the cloud open while the photos were picked.
        assertTrue(names(server, "c1").containsAll(Arrays.asList("a.png", "b.png")));
        click(list, 0, R.id.btn_item_cloud_transfer_state);
        settle("the cleared list", () -> lines(list).isEmpty());
    }

    /** Going back up a folder must leave the shown folder last in App.folderIds: deletes name it. */
    @Test
    public void deleteAfterGoingBackUpAsksTheShownFolder() {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        tap("制度文件");
        settle("the folder", () -> names().size() == 2);
        // Goes two levels down and back up one, so the deletion must name 制度文件, where 考勤制度.pdf
        // (d2) lives.
        tap("2024年度");
        settle("the subfolder", () -> names().equals(Arrays.asList("报销流程.txt")));
        back();
        settle("制度文件 again", () -> names().size() == 2);
        rowButton("考勤制度.pdf", R.id.iv_cloud_list_file_more);
        rowButton("考勤制度.pdf", R.id.btn_item_enterprise_cloud_delete);
        confirm();
        settle("the deletion", () -> names().equals(Arrays.asList("2024年度")));
        assertFalse(server.cloud.items.containsKey("d2"));
    }

    /** Deleting the running upload from the upload list stops it, so the next upload can start. */
    @Test
    public void deletingTheRunningUploadStopsIt() throws Exception {
        open();
        tap("企业云");
        settle("the cloud's entries", () -> names().size() == 4);
        synchronized (server.cloud) {
            pickPhotos("a.png");
            runServices();
            ListView list = transferList(UploadListAdapter.class);
            // Two rows: the summary and the single running upload.
            settle("the running upload", () -> lines(list).size() == 2 && App.isUploading);
            deleteFirstRow(list);
            settle("the deletion", () -> lines(list).isEmpty());
            assertFalse("the running upload is stopped", App.isUploading);
        }
        // Back on the cloud tab, picking another photo must start the upload service again; peek
        // leaves the intent queued.
        cloud.findViewById(R.id.rb_enterprise_cloud).performClick();
        pickPhotos("c.png");
        assertNotNull("the next upload starts", shadowOf(app).peekNextStartedService());
    }

    // ---- the user's steps ----

    private void open() {
        MainActivity home = loginToHome("zhangsan", "123456");
        // 网盘 is opened as a channel of the home screen's OA entry.
        Intent intent = tapOaChannel(home, "网盘");
        assertEquals(EnterpriseCloudActivity.class.getName(), intent.getComponent().getClassName());
        cloudScreen = Robolectric.buildActivity(EnterpriseCloudActivity.class, intent).setup();
        cloud = cloudScreen.get();
        // Each open ends once the two clouds are listed, so tests start from the top level.
        settle("the clouds", () -> names().equals(Arrays.asList("企业云", "部门云")));
    }

    /** A new 网盘 starts at the list of clouds, whatever folder the last one was left in. */
    @Test
    public void reopeningStartsAtTheListOfClouds() {
        open();
        tap("部门云");
        settle("部门云", () -> names().equals(Arrays.asList("空文件夹")));
        cloud.findViewById(R.id.rb_enterprise_local).performClick();
        back(); // the local tab's back closes the screen
        assertTrue(cloud.isFinishing());
        open();
        assertEquals("企业网盘", title());
        assertEquals(View.GONE, cloud.findViewById(R.id.btn_enterprise_cloud_upload).getVisibility());
    }

    /** The transfer tab's back closes the screen, the system ends it, and 网盘 is opened again. */
    private void reopen() {
        back();
        // The old screen goes through its full lifecycle before a new one is built.
        cloudScreen.pause().stop().destroy();
        open();
    }

    /** 多选, the transfer list's first file, 删除, and 确定. */
    private void deleteFirstRow(ListView list) {
        multiSelect();
        // Row 0 of a transfer list is the summary, so position 1 is the first file.
        list.performItemClick(null, 1, 1);
        cloud.findViewById(R.id.btn_enterprise_cloud_delete).performClick();
        confirm();
    }

    private void multiSelect() {
        cloud.findViewById(R.id.nav_tv_right).performClick(); // 多选
        // Selection mode is read from the shared App.multiSelect flag.
        settle("multi-select", () -> App.multiSelect);
    }

    private String title() {
        return ((TextView) cloud.findViewById(R.id.nav_tv_center)).getText().toString();
    }

    private void back() {
        cloud.findViewById(R.id.nav_tv_back).performClick();
    }

    private ListView cloudList() {
        return ((PullToRefreshListView) cloud.findViewById(R.id.plv_enterprise_cloud)).getRefreshableView();
    }

    /** The names the cloud list shows (below its pull header and search header). */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = cloudList().getAdapter();
        if (adapter == null) return names;
        // The cast expects the header wrapper, and data rows come from the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, cloudList());
            TextView cloudName = row.findViewById(R.id.tv_cloud_list_cloud_name);
            // Cloud rows show tv_cloud_list_cloud_name; file and folder rows hide it, so the file
            // name is read instead.
            names.add((cloudName.getVisibility() == View.VISIBLE ? cloudName : (TextView) row.findViewById(R.id.tv_cloud_list_file_name)).getText().toString());
        }
        return names;
    }

    private void tap(String name) {
        // Adding 2 turns a data index into a ListView position past the pull header and the search
        // header; 年度计划.docx at index 1 becomes position 3.
        int position = names().indexOf(name) + 2;
        cloudList().performItemClick(cloudList().getAdapter().getView(position, null, cloudList()), position, position);
    }

    private void rowButton(String name, int button) {
        int position = names().indexOf(name) + 2;
        // Builds the row afresh from the wrapping adapter, so the same position arithmetic
        // applies.
        cloudList().getAdapter().getView(position, null, cloudList()).findViewById(button).performClick();
    }

    /** A row's more ▸ 下载, and the download service runs. */
    private void download(String name) {
        rowButton(name, R.id.iv_cloud_list_file_more);
        rowButton(name, R.id.btn_item_enterprise_cloud_download);
        // The row's download action confirms with a toast; only then is the service started.
        settle("the queue", () -> "已添加至下载列表".equals(ShadowToast.getTextOfLatestToast()));
        runServices();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void search(CloudSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_cloud_search)).setText(text);
        search.findViewById(R.id.btn_cloud_search).performClick();
    }

    /** 上传 ▸ 拍照, and the camera writes a picture where it was asked to; returns its name. */
    private String takePhoto() throws Exception {
        // Registers MediaScanner for the media-store authority so the app's scan call and image
        // query reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        cloud.findViewById(R.id.btn_enterprise_cloud_upload).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_upload_camera).performClick();
        // The camera is started with request code 2, and its EXTRA_OUTPUT URI names the file to
        // write.
        ShadowActivity.IntentForResult camera = startedForResult(2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes p1's bytes there as the photo, then returns RESULT_OK with no data Intent.
        Files.write(photo.toPath(), server.cloud.contents.get("p1"));
        shadowOf(cloud).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo.getName();
    }

    /** 上传 ▸ 相册: the album lists the pictures on the device's storage, these are put there and ticked. */
    private void pickPhotos(String... names) throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        File pictures = MediaScanner.pictures();
        // Each named file gets p1's bytes in the public pictures directory that MediaScanner
        // lists.
        for (String name : names) Files.write(new File(pictures, name).toPath(), server.cloud.contents.get("p1"));
        cloud.findViewById(R.id.btn_enterprise_cloud_upload).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_upload_album).performClick();
        // The album is started with request code 3.
        ShadowActivity.IntentForResult picker = startedForResult(3);
        assertEquals(AlbumActivity.class.getName(), picker.intent.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, picker.intent).setup().get();
        GridView grid = album.findViewById(R.id.gv_album);
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are file paths, and only those whose file name was asked for are ticked.
            if (Arrays.asList(names).contains(new File((String) grid.getItemAtPosition(i)).getName())) grid.performItemClick(null, i, i);
        }
        album.findViewById(R.id.btn_album).performClick();
        assertTrue(album.isFinishing());
        shadowOf(cloud).receiveResult(picker.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    /** The screen the cloud screen has started for this request code. */
    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        // Waits until any screen was started, drops that plain started record, then walks the
        // for-result records until the code matches; records with other codes are used up along
        // the way.
        settle("a screen for result " + requestCode, () -> shadowOf(cloud).peekNextStartedActivity() != null);
        shadowOf(cloud).getNextStartedActivity();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(cloud).getNextStartedActivityForResult()) != null; )
            if (started.requestCode == requestCode) return started;
        // Fails when no record carries the code.
        throw new AssertionError("nothing started for result " + requestCode);
    }

    /** Switches to a bottom tab and returns its fragment's view. */
    private View tab(int radio, Class<? extends Fragment> type) {
        cloud.findViewById(radio).performClick();
        // The fragment and its view appear only after the tab click has been processed, so both
        // are polled.
        settle("the tab", () -> fragment(type) != null && fragment(type).getView() != null);
        return fragment(type).getView();
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        // Returns the first attached fragment of the type, or null before it is added.
        for (Fragment f : cloud.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /** The transfer tab's list with the given adapter (下载列表 or 上传列表, picked by its tab). */
    private ListView transferList(Class<?> adapter) {
        View transfer = tab(R.id.rb_enterprise_transfer, FileTransferFragment.class);
        // The upload list is the transfer pager's second tab, so it is selected first; the
        // download list needs no tab click.
        if (adapter == UploadListAdapter.class) pagerTab(transfer, 1);
        ViewPager pager = transfer.findViewById(R.id.vp_file_pager);
        settle("the list", () -> listWith(pager, adapter) != null);
        return listWith(pager, adapter);
    }

    private static ListView listWith(ViewPager pager, Class<?> adapter) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is cast to ListView, and pages are matched by adapter class, not by
            // child index.
            ListView list = (ListView) pager.getChildAt(i);
            if (adapter.isInstance(list.getAdapter())) return list;
        }
        return null;
    }

    private static void pagerTab(View fragment, int tab) {
        ((ViewGroup) ((ViewGroup) fragment.findViewById(R.id.ind_file_pager)).getChildAt(0)).getChildAt(tab).performClick();
    }

    /** What each loaded page of a file pager lists, by file name. */
    private static List<List<String>> pages(View fragment) {
        List<List<String>> pages = new ArrayList<>();
        ViewGroup pager = fragment.findViewById(R.id.vp_file_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> names = new ArrayList<>();
            // The first word of each line is the file name.
            for (String line : lines((ListView) pager.getChildAt(i))) names.add(line.split(" ")[0]);
            pages.add(names);
        }
        return pages;
    }

    private static void click(ListView list, int row, int button) {
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    /** Each row as the user reads it: its shown texts, one after another. */
    private static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        // A missing adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) lines.add(line(list, i));
        return lines;
    }

    private static String line(ListView list, int row) {
        List<String> texts = new ArrayList<>();
        collect(list.getAdapter().getView(row, null, list), texts);
        return String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views are skipped with all their children, and empty TextViews add nothing, so a
        // row reads only as its visible labels and buttons.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static List<String> names(oaserver.OaServer server, String folder) {
        List<String> names = new ArrayList<>();
        // Iterates under the server.cloud monitor, the one tests hold to stall transfers; Java
        // monitors are reentrant, so this also works inside those synchronized blocks.
        synchronized (server.cloud) {
            server.cloud.items.values().forEach(i -> { if (i.parentId.equals(folder)) names.add(i.name); });
        }
        return names;
    }

    // ---- the system's part ----

    /** The media store: it scans a camera intent's file and lists the pictures on the storage. */
    public static class MediaScanner extends ContentProvider {
        static File pictures() {
            // The public pictures directory is created if absent, so query always has a folder to
            // list.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            return dir;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The scan answer wraps the given path as a file URI under EXTRA_STREAM; the method
            // name and extras are not read.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every file in the pictures directory becomes one row with only the DATA column, its
            // path; the projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            for (File picture : pictures().listFiles()) cursor.addRow(new Object[] {picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void bind(Class<?> service, IBinder binder) {
        // Maps an Intent for the service class to its component and binder, so bindService
        // connects to the instance this test created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Runs the services the app has started, as the system would. */
    private void runServices() {
        // Drains the started-service queue. Intents for DownloadService go to the download
        // controller and all others to the upload controller, each with flags 0 and start id 1.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(DownloadService.class.getName())) downloads.withIntent(started).startCommand(0, 1);
            else uploads.withIntent(started).startCommand(0, 1);
        }
    }

    /** Waits like waitFor, with the clock running (the transfer lists poll every 600 ms). */
    private static void settle(String what, BooleanSupplier condition) {
        // Gives up after 10 seconds of real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // Moves the looper's clock forward 200 ms a round so timed polls run. The short real
            // sleep lets the service threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
