/*
 * Shows a small popup offering camera capture, album pick or cancel. Results go back to the host
 * activity under request codes 2 and 3. initPop must be called before any button is tapped,
 * because onClick dismisses the PopupWindow that initPop creates. The camera path is stored in
 * App.IMG_PATH before the camera starts: the capture result does not carry the path back, so
 * whoever handles request 2 reads the file from there.
 */
package com.quanotix.china.zhongjin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.activity.AlbumActivity;
import com.quanotix.china.zhongjin.util.Utils;

import java.io.File;

/**
 * 上传Pop：拍照（请求码 2，照片存到 App.IMG_PATH）或从相册（AlbumActivity）多选图片（请求码 3，结果带 "pathList"）
 */
public class PopUpload implements View.OnClickListener {

    private Context context;

    private Activity activity;

    private PopupWindow popupWindow;

    private View view;

    public PopUpload(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        view = View.inflate(context, R.layout.pop_upload, null);
        view.findViewById(R.id.btn_pop_upload_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_pop_upload_album).setOnClickListener(this);
        view.findViewById(R.id.btn_pop_upload_cancel).setOnClickListener(this);
    }

    public PopupWindow initPop() {
        // Focusable (true) so the popup takes touches; the transparent background lets outside
        // touches dismiss it on older Android versions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first makes every button close the popup, cancel included, which needs no
        // case of its own.
        popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.btn_pop_upload_camera:
                // A millisecond timestamp in the temp folder names each photo uniquely, and the
                // shared path stays readable after the camera returns.
                App.IMG_PATH = Utils.tempPath(context) + System.currentTimeMillis() + ".jpg";
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the photo to this file instead of returning
                // it in the result intent.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.IMG_PATH)));
                activity.startActivityForResult(camera, 2);
                break;
            case R.id.btn_pop_upload_album:
                activity.startActivityForResult(new Intent(context, AlbumActivity.class), 3);
                break;
        }
    }
}
