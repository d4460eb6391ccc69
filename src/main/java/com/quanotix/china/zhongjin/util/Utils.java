/*
 * Groups stateless static helpers for Android screens. They cover window dimming and sizes,
 * app-specific storage folders, date and time text, date and time pickers, phone calls, input
 * checks, and file sizes and types. The date helpers share one model: server times arrive as
 * millisecond text, and dates are text in yyyy-MM-dd form, optionally followed by HH:mm or
 * HH:mm:ss. They are parsed and formatted with SimpleDateFormat in the default locale and time
 * zone. The folder helpers all go through dir, so every returned path ends with a separator.
 */
package com.quanotix.china.zhongjin.util;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quanotix.china.zhongjin.R;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 设置窗口背景透明度（1 为不透明）
	 */
	public static void setBackGroiundAlpha(float bgAlpha, Activity activity) {
		// Changing alpha on the window attributes fades the whole window, for example 0.5 for
		// half-transparent. The attributes must be set back for the change to apply.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 当前版本名，取不到时为空串
	 */
	public static String getVersion(Context context) {
		try {
			// Returns versionName from the manifest, or "" on NameNotFoundException.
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
		// Fills the point with the default display size as reported to the app, x being width and
		// y height.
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
		// Uses app-specific external storage under the given folder name; mkdirs does nothing when
		// the folder already exists.
		File dir = context.getExternalFilesDir(name);
		dir.mkdirs();
		// Because of the trailing separator, callers can append a bare file name, for example the
		// download folder plus "a.pdf".
		return dir.getAbsolutePath() + File.separator;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 服务器时间（毫秒数）转为 yyyy-MM-dd HH:mm；已是日期文本的原样返回，空值返回空串
	 */
	public static String formateDate(String time) {
		// The literal text "null" is treated the same as empty input.
		if (TextUtils.isEmpty(time) || "null".equals(time)) {
			return "";
		}
		try {
			// Text of digits such as "1500000000000" is read as epoch milliseconds. Text that is
			// not a number, such as "2018-03-05 09:30", makes parseLong throw and is returned
			// unchanged.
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
		// NEW_TASK lets this start an activity from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	/**
	 * 当前时间文本，code 选格式："1" 为日期 yyyy-MM-dd，"3" 为 HH:mm，其余为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime(String code) {
		String pattern;
		// Any code other than "1" or "3", for example "2", gets the full date-time pattern; a null
		// code throws here.
		switch (code) {
			case "1":
				pattern = "yyyy-MM-dd";
				break;
			case "3":
				pattern = "HH:mm";
				break;
			default:
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;
		}
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 今天是星期几
	 */
	public static String getWeekDay() {
		return weekDay(new Date());
	}

	/**
	 * 时间文本（yyyy-MM-dd ...）那天是星期几，读不出时为空串
	 */
	public static String getWeekDay(String time) {
		// SimpleDateFormat.parse reads only the leading "yyyy-MM-dd" and ignores the rest, so
		// "2018-03-05 09:30:00" resolves to that day.
		Date date = parse(time, "yyyy-MM-dd");
		return date == null ? "" : weekDay(date);
	}

	/**
	 * 时间文本（yyyy-MM-dd HH:mm:ss）中的时和分 HH:mm，读不出时为空串
	 */
	public static String getHM(String time) {
		// The seconds are ignored, so "2018-03-05 09:30:00" gives "09:30"; a plain date has no
		// time part, fails to parse and gives "".
		Date date = parse(time, "yyyy-MM-dd HH:mm");
		return date == null ? "" : new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * 服务器时间（毫秒数）转为 HH:mm:ss
	 */
	public static String convertServerDate(Long time) {
		// The Long is unboxed, so time must not be null.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}

	/**
	 * 本机 IPv4 地址，取不到时为空串
	 */
	public static String getIp(Context context) {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order. Any exception
			// during the scan yields "", and so does an empty scan.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	private static String weekDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// starting at 星期日.
		return new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"}[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Date parse(String time, String pattern) {
		try {
			// Any failure returns null, including a null or unparseable time, so callers only need
			// a null check.
			return new SimpleDateFormat(pattern).parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * yyyy-MM-dd 的日期是否为今天
	 */
	public static boolean isToday(String date) {
		// This is a plain text comparison, so "2018-3-5" never matches even when that day is
		// today.
		return getCurrentTime("1").equals(date);
	}

	/**
	 * 日期选择框，选中的日期以 yyyy-MM-dd 写入 tv
	 */
	public static void setDate(Context context, TextView tv) {
		// Theme 0 leaves the dialog on the context's default theme.
		setDate(context, tv, 0);
	}

	/**
	 * 日期选择框（theme 为对话框主题），选中的日期以 yyyy-MM-dd 写入 tv
	 */
	public static void setDate(Context context, final TextView tv, int theme) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, theme, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is 0-based, hence +1; Locale.US keeps the digits ASCII, for
				// example "2018-03-05".
				tv.setText(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 时间选择框，选中的时间以 HH:mm 写入 tv
	 */
	public static void setTime(Context context, final TextView tv) {
		Calendar c = Calendar.getInstance();
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				tv.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	/**
	 * 拨打电话；未获拨号权限时不拨（调用处先申请权限）
	 */
	public static void callPhone(String phone, Context context) {
		// Without the CALL_PHONE grant nothing happens and no error is shown.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 身份证号：15 位数字，或 17 位数字加一位数字或 X
	 */
	public static boolean isCardNum(String num) {
		// matches requires the whole string to fit, and only the form is checked.
		// "11010519491231002X" passes; 16 digits fail.
		return num.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/**
	 * 电话号码：座机为（区号-）7~8 位号码（-分机）；type 1 电话也可为手机号，2 传真只能是座机
	 */
	public static boolean isPhoneNum(String num, int type) {
		// "010-12345678-123" passes as a landline. Type 1 also accepts an 11-digit number starting
		// with 1, such as "13812345678". Every type other than 1 accepts landlines only.
		String landline = "(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?";
		return num.matches(type == 1 ? landline + "|1\\d{10}" : landline);
	}

	/**
	 * 日期选择框，选中的日期（yyyy-MM-dd）写入 view，从 years 年前开始选；past 时只能选今天及以前，
	 * 否则只能选今天及以后
	 */
	public static void getDate(Context context, final TextView view, boolean past, int years) {
		Calendar calendar = Calendar.getInstance();
		// Now is captured before the years are subtracted, so the limit below uses the current
		// moment while the picker starts years earlier.
		long today = calendar.getTimeInMillis();
		calendar.add(Calendar.YEAR, -years);
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				view.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (past) {
			dialog.getDatePicker().setMaxDate(today);
		} else {
			// The minimum is set one second (1000 ms) before the current moment.
			dialog.getDatePicker().setMinDate(today - 1000);
		}
		dialog.show();
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentTime() {
		return getCurrentTime("1");
	}

	/**
	 * 屏幕宽高（像素）：[宽, 高]
	 */
	public static float[] getScreenDispaly(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Sizes come from the resources' display metrics and are returned as floats in the order
		// width, height.
		return new float[]{metrics.widthPixels, metrics.heightPixels};
	}

	/**
	 * 图片缓存目录，以分隔符结尾
	 */
	public static String imgCachePath(Context context) {
		return dir(context, "imgcache");
	}

	/**
	 * 文件大小（字节）转为 B/KB/MB/GB 文本
	 */
	public static String formatFileSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the units reach GB. For example, 1536
		// becomes "1.50KB", 500 stays "500B", and 2 TB shows as "2048.00GB".
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// Byte counts use "0", with no decimals; larger units keep two decimals.
		return new DecimalFormat(i == 0 ? "0" : "0.00").format(size) + units[i];
	}

	/**
	 * 按后缀分类："document" 文档、"picture" 图片、"other" 其他
	 */
	public static String checkFileType(String ext) {
		// Matching is case-sensitive, so "PDF" or "JPG" is classed as "other".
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

	/**
	 * 格式化日期：type 1 为 yyyy-MM-dd HH:mm，2 为 yyyy-MM-dd（毫秒数先转成日期，日期文本截到该长度）
	 */
	public static String formateDate(String time, int type) {
		// The text is first normalised to yyyy-MM-dd HH:mm or left as given, then cut to 16 or 10
		// characters. "2018-03-05 09:30:15" gives "2018-03-05 09:30" for type 1 and "2018-03-05"
		// for any other type.
		String date = formateDate(time);
		int length = type == 1 ? 16 : 10;
		return date.length() > length ? date.substring(0, length) : date;
	}

	/**
	 * 打开界面
	 */
	public static void gotoActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
