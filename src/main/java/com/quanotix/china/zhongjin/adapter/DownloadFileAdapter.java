/*
 * Lists attached files, each row showing name, time with owner, and a button. The local file name
 * is the file id plus "." plus the extension. Utils.checkFileIsExist on that name decides whether
 * the button opens the file with Utils.openFile or downloads it with xUtils HttpUtils into
 * Utils.downloadFilePath, using the shared App.cookieStore. After a successful download,
 * notifyDataSetChanged re-binds the rows so the label switches to the open state. Static read and
 * write helpers re-encode text, and convertFileFormat uses them to copy a temp file from gb2312 to
 * utf-8.
 */
package com.quanotix.china.zhongjin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.base.MyBaseAdapter;
import com.quanotix.china.zhongjin.bean.FileListBean;
import com.quanotix.china.zhongjin.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class DownloadFileAdapter extends MyBaseAdapter<FileListBean.FileInfo> {

    private Context context;
    private List<FileListBean.FileInfo> list;

    public DownloadFileAdapter(Context context, List<FileListBean.FileInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (null == view) {
            view = View.inflate(context, R.layout.item_download_file, null);
            new Holder(view);
        }
        // final because the click listener below captures the holder.
        final Holder holder = (Holder) view.getTag();

        holder.tv_item_download_file_name.setText(list.get(position).file_name);
        // The tag marks which file the button currently shows; the download callbacks compare
        // against it because a recycled row may show another file by then.
        holder.btn_download_file.setTag(list.get(position).file_id);
        holder.tv_item_download_file_timeuser.setText(list.get(position).file_time + "         " + list.get(position).file_owner);

        //动态刷新按钮状态
        LogUtils.e("fileid:" + list.get(position).file_id);
        // For example, id "a1" and extension "pdf" give "a1.pdf", the same name that download
        // writes, since it gets the id as its file name.
        if (Utils.checkFileIsExist(context, list.get(position).file_id + "." + list.get(position).file_ext)) {
            holder.btn_download_file.setText("查看");
        } else {
            holder.btn_download_file.setText("下载");
        }

        holder.btn_download_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Existence is checked again at tap time instead of trusting the label, which may
                // be out of date.
                if (!Utils.checkFileIsExist(context, list.get(position).file_id + "." + list.get(position).file_ext)) {
                    download(list.get(position).file_id, list.get(position).file_id, list.get(position).file_ext, holder.btn_download_file);
                }else{
                    LogUtils.e("查看文件");
                    Utils.openFile(context,list.get(position).file_id + "." + list.get(position).file_ext);
                }
            }
        });
        return view;
    }

    private class Holder {
        @ViewInject(R.id.tv_item_download_file_name)
        private TextView tv_item_download_file_name;
        @ViewInject(R.id.tv_item_download_file_timeuser)
        private TextView tv_item_download_file_timeuser;
        @ViewInject(R.id.btn_download_file)
        private Button btn_download_file;

        Holder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    /**
     * fileName and fileId are the same value at the only call site.
     */
    private void download(String fileName, final String fileId, String fileExt, final Button button) {
        // The button is disabled while the request runs to stop a second download of the same
        // file. Both callbacks enable it again while the button still shows this file (its tag is
        // the file id).
        button.setClickable(false);
        button.setText("下载中");
        // The attachment is requested by id from App.APPHOST; the extension is used only for the
        // local file name.
        String downloadUrl = App.APPHOST + "/base/downloadAttachment?id=" + fileId;
        LogUtils.e("url:"+downloadUrl);

        // Parts are joined with no separator added, so the name lands right after whatever prefix
        // downloadFilePath returns.
        String path = Utils.downloadFilePath(context) + fileName + "." + fileExt;
        HttpUtils httpUtils = new HttpUtils();
        // Sharing App.cookieStore sends the app's current session cookies with the request.
        httpUtils.configCookieStore(App.cookieStore);
        httpUtils.download(downloadUrl, path, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The label is not set here; notifyDataSetChanged re-binds, and the existence
                // check then picks the open label for this file.
                if (fileId.equals(button.getTag())) {
                    button.setClickable(true);
                }
                LogUtils.e("文件下载成功:"+String.valueOf(responseInfo.result));
                Toast.makeText(context, "文件下载成功", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("文件下载失败:"+s);
                // On failure the label goes back to download, but only while the button still
                // belongs to this file.
                if (fileId.equals(button.getTag())) {
                    button.setClickable(true);
                    button.setText("下载");
                }
                Toast.makeText(context, "文件下载失败:"+s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the temp copy as gb2312 and writes it to the download folder as utf-8 under the same
     * name. Nothing happens if the temp file is missing, and any exception is caught without a
     * toast or refresh.
     */
    private void convertFileFormat(String fileId, String fileExt) {
        String spath = Utils.tempPath(context) + fileId + "." + fileExt;
        String tpath = Utils.downloadFilePath(context) + fileId + "." + fileExt;
        File file = new File(spath);
        if (file.exists()) {
            try {
                String temp = read(spath, "gb2312");
                write(tpath, temp, "utf-8");
                Toast.makeText(context, "文件下载成功", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    /**
     * 将字符串写入到文本文件中
     *
     * @param path
     * @throws IOException
     */
    public static void write(String path, String str, String encoding) throws IOException {
        File file = new File(path);
        // Deleting and then recreating makes the new text replace the old contents instead of
        // appending to them.
        file.delete(); //每次清空文件
        file.createNewFile();
        BufferedWriter bufferedWriter = null;
        bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file), encoding));
        bufferedWriter.write(str);
        bufferedWriter.close();
    }

    /**
     * Each line is appended with "\n", so "a\r\nb" becomes "a\nb\n" and any non-empty file ends
     * with a newline; an empty file gives "". A missing file throws before the reader opens.
     */
    public static String read(String path, String encoding) throws IOException {
        String result = "";
        File file = new File(path);
        BufferedReader bufferedReader = null;
        bufferedReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), encoding));
        String temp;
        while ((temp = bufferedReader.readLine()) != null) {
            result += (temp + "\n");
        }
        bufferedReader.close();

        return result;
    }
}
