package com.quanotix.china.zhongjin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.quanotix.china.zhongjin.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 设置窗口背景透明度（1 为不透明）
	 */
	public static void setBackGroiundAlpha(float bgAlpha, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 当前版本名，取不到时为空串
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 屏幕宽高（像素）
	 */
	public static Point getWindowXY(Activity activity) {
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	/**
	 * 下载文件目录，以分隔符结尾：调用处有直接拼接文件名的，也有先加 "/" 的
	 */
	public static String downloadFilePath(Context context) {
		return dir(context, "download");
	}

	/**
	 * 临时文件目录，以分隔符结尾
	 */
	public static String tempPath(Context context) {
		return dir(context, "temp");
	}

	private static String dir(Context context, String name) {
		File dir = context.getExternalFilesDir(name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 服务器时间（毫秒数）转为 yyyy-MM-dd HH:mm；已是日期文本的原样返回，空值返回空串
	 */
	public static String formateDate(String time) {
		if (TextUtils.isEmpty(time) || "null".equals(time)) {
			return "";
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * 下载目录中是否已有该文件
	 */
	public static boolean checkFileIsExist(Context context, String fileName) {
		return new File(downloadFilePath(context) + fileName).exists();
	}

	/**
	 * 用系统中能打开该类型的应用打开下载目录中的文件
	 */
	public static void openFile(Context context, String fileName) {
		File file = new File(downloadFilePath(context) + fileName);
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	/**
	 * 图片缓存目录，以分隔符结尾
	 */
	public static String imgCachePath(Context context) {
		return dir(context, "imgcache");
	}

	/**
	 * 当前时间文本，"4" 为传输记录的时间 yyyy-MM-dd HH:mm
	 */
	public static String getCurrentTime(String code) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 文件大小（字节）转为 B/KB/MB/GB 文本
	 */
	public static String formatFileSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new DecimalFormat(i == 0 ? "0" : "0.00").format(size) + units[i];
	}

	/**
	 * 按后缀分类："document" 文档、"picture" 图片、"other" 其他
	 */
	public static String checkFileType(String ext) {
		if (Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "pdf").contains(ext)) {
			return "document";
		}
		if (Arrays.asList("jpg", "jpeg", "png", "gif").contains(ext)) {
			return "picture";
		}
		return "other";
	}

	/**
	 * 按后缀取文件类型图标
	 */
	public static int fileTypeRes(String ext) {
		switch (checkFileType(ext)) {
			case "document":
				return R.mipmap.ico_file_document;
			case "picture":
				return R.mipmap.ico_file_picture;
			default:
				return R.mipmap.ico_file_other;
		}
	}
}
