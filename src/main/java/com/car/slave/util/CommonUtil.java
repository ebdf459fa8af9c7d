/*
 * Static helpers shared across the app: network checks through ConnectivityManager, timestamp
 * formatting and parsing, phone-number masking and validation, screen metrics and dp conversion,
 * package and manifest lookups, and task inspection through ActivityManager. The only shared state
 * is the compiled phone pattern that hideStringPhone reuses; every other method builds what it
 * needs per call, so no call order is required. Time units differ: formatDateRange takes epoch
 * seconds and getDateSecond returns them, while isToday and getFormatedDateTime take milliseconds.
 */
package com.car.slave.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.activity.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 
 * @description 工具类：网络，时间，手机号隐藏等
 * 
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtil {
	/**
	 * Matches 11 digits: a three-digit prefix from the listed ranges, four middle digits, then
	 * four final digits in group 2. It has no anchors, so find() also hits 11-digit runs inside
	 * longer text.
	 */
	private static Pattern pattern = Pattern.compile("(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{4}([0-9]{4})");


	/**
	 * 检查当前网络是否可用
	 *
	 * @param context
	 * @return 网络不可用时返回true
	 */

	public static boolean isNetworkUnavailable(Activity context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null here means there is no default network, which counts as unavailable.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// 当前网络不可用
			return true;
		} else {
			if (info.getState() == NetworkInfo.State.CONNECTED) {// 当前所连接的网络可用
				return false;
			}
		}
		// Reached only when isConnected() is true but getState() is not CONNECTED; that case is
		// also reported as unavailable.
		return true;
	}

    /**
     * Both arguments are epoch seconds. The start shows month, day and time, but the end shows
     * only hours and minutes, so an end on another day prints without its date.
     */
    public static String formatDateRange(long dateStart, long dateEnd){
        String strPattern1 = "MM月dd日 HH:mm";
        String strPattern2 = "HH:mm";
        SimpleDateFormat sdfStart = new SimpleDateFormat(strPattern1);
        SimpleDateFormat sdfEnd = new SimpleDateFormat(strPattern2);
        StringBuilder sb = new StringBuilder();
        Date ds = new Date(dateStart * 1000);
        Date de = new Date(dateEnd * 1000);
        sb.append(sdfStart.format(ds)).append(" 至 ").append(sdfEnd.format(de));
        return sb.toString();
    }
	/**
	 * 判断时间戳 是否是当天
	 *
	 * @param time  毫秒时间戳
	 * @return
	 */
	public static boolean isToday(long time) {

		// yCalendar becomes today's midnight, because yesterday at hour 24 rolls forward one day
		// under the lenient default Calendar. tCalendar is tomorrow's midnight. The time, in
		// milliseconds, must fall strictly between the two.
		Calendar yCalendar = Calendar.getInstance();
		yCalendar.add(Calendar.DAY_OF_MONTH, -1);
		yCalendar.set(Calendar.HOUR_OF_DAY, 24);
		yCalendar.set(Calendar.MINUTE, 0);
		yCalendar.set(Calendar.SECOND, 0);

		Calendar tCalendar = Calendar.getInstance();
		tCalendar.add(Calendar.DAY_OF_MONTH, +1);
		tCalendar.set(Calendar.HOUR_OF_DAY, 0);
		tCalendar.set(Calendar.MINUTE, 0);
		tCalendar.set(Calendar.SECOND, 0);

		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time)) ;
		return c.after(yCalendar) && c.before(tCalendar);
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm" string in the default time zone into epoch seconds. A string
	 * that fails to parse prints a stack trace and yields 0.
	 */
	public static long getDateSecond(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long result = 0;
		try {
			Date d = format.parse(date);
			result = d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each match keeps its first three and last four digits and masks the middle four: 13900001111
	 * becomes 139****1111. String.replace swaps every copy of the match, while the matcher keeps
	 * scanning the unmodified input. Any exception is swallowed, and the text is returned with the
	 * replacements made so far.
	 */
	public static String hideStringPhone(String text) {
		try {
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String val = matcher.group();
				String last = val.substring(val.length() - 4, val.length());
				String first = val.substring(0, val.length() - 8);
				text = text.replace(val, first + "****" + last);
			}
		} catch (Exception e) {
		}
		return text;
	}
	
	/**
	 * dateTime is in epoch milliseconds. A null argument throws NullPointerException when it is
	 * unboxed for the addition.
	 */
	public static String getFormatedDateTime(Long dateTime) {
        String pattern = "MM-dd HH:mm:ss";
 
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
        return sDateFormat.format(new java.util.Date(dateTime + 0));
    }
	
	public static void showPixels(Activity activity) {
       DisplayMetrics dm = new DisplayMetrics();
       // 获取屏幕信息
       activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

       //toast提示 以像素为单位（px)的屏幕宽度
       String msg = "widthPixels=" + dm.widthPixels + "\nheightPixels=" + dm.heightPixels + "\ndensity"  + dm.density;
       Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Width in pixels of the default display; getWindowsWidth below computes the same value.
	 */
	public static int getPixelsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
       // 获取屏幕信息
       activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
       
       return dm.widthPixels;
	}
	

	    /**
	     *  获取屏幕的宽度
	     * @return
	     */
       public static int getWindowsWidth(Activity activity){
    	   DisplayMetrics dm = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        return dm.widthPixels ;
       }

	/**
	 * dp值换算成像素
	 */
	public static int getDimension(int dp, Context context) {
		// Multiplies by the display density and adds 0.5 before truncating, which rounds positive
		// results to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float numberFormat(double value) {
		// Keeps at least one integer digit and exactly two decimals, rounding half-even as
		// DecimalFormat does by default. The text is then parsed back, so 3.14159 gives "3.14" and
		// then 3.14f.
		DecimalFormat format = new DecimalFormat("##0.00");
		return Float.parseFloat(format.format(value));
	}

	/* get the version name to name the package just like 1.5.3 */
	public static String getCurrentVersion(Context context) {
		String newVersionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			String pkname = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(pkname, 0);
			// Keeps only the text before the first hyphen, so a versionName of 1.5.3-beta yields
			// 1.5.3 and a name without a hyphen is returned whole. If the package is not found,
			// the result is the empty string.
			newVersionName = packageInfo.versionName.split("-")[0];
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return newVersionName;
	}

	/**
	 * Check if the wifi is activated.
	 * 
	 * @param context
	 * @return true if it is active, false if not.
	 */
	public static boolean isWifiConnected(Context context) {
		// A null context gives false. isAvailable() is checked rather than isConnected(), so this
		// reports whether Wi-Fi connectivity is possible.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 获取Manifest中TD_CHANNEL_ID的值
	 */
	public static String getMetaData(Context context) {
		ApplicationInfo appInfo;
		String channelId = "";
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the key is absent, so callers can receive null as
			// well as the empty default.
			channelId = appInfo.metaData
					.getString("TD_CHANNEL_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelId;
	}

	/**
	 * @param phone
	 * @return true if the phone number is valid.
	 */
	public static boolean isPhone(String phone) {
		// 验证手机号正则表达式
		String telRegex = "[1][35874]\\d{9}";
		// String.matches needs the whole input to match. Only 11-digit strings that start with 1
		// and have 3, 4, 5, 7 or 8 as the second digit pass. Null or empty input returns false.
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			return phone.matches(telRegex);
		}

	}

	/**
	 * Try to close the stream if it is opened
	 * 
	 * @param stream
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 主页activity入口
	 * 
	 * @param activity
	 */
	public static void toMainActivity(Activity activity) {
		// The transition is applied right after startActivity. Finishing the caller keeps it off
		// the back stack.
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
		activity.finish();

	}

	/**
	 * 主页activity是否已经开启或者运行在前台
	 * 
	 * @param context
	 */
	public static boolean isMainActivityOpen(Activity context) {
		boolean isOpen = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			List<ActivityManager.RunningTaskInfo> rtiList = activityManager
					.getRunningTasks(1);
			// Compares against the base, or bottom, activity of the most recent task. The result
			// is true when MainActivity roots the foreground task, even if another activity sits
			// above it. A SecurityException leaves it false.
			isOpen = MainActivity.class.getCanonicalName().equals(
					rtiList.get(0).baseActivity.getClassName());
		} catch (SecurityException e) {
			// 这里异常是因为无法获取到系统权限，临时规避。
			e.printStackTrace();
		}
		return isOpen;
	}
	
	public static int getTopTaskActivityCount(Activity context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 2 is returned when reading the running tasks throws SecurityException.
		int numActivities = 2;
		try {

			numActivities = activityManager.getRunningTasks(1).get(0).numActivities;
	
		} catch (SecurityException e) {
			// 这里异常是因为无法获取到系统权限，临时规避。
			e.printStackTrace();
		}
		return numActivities;
	}

	/**
	 * 当前任务最底层activity的类，取不到时返回null
	 */
	public static Class<?> getRootActivity(Activity context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			// Loads the class named by the foreground task's base activity. Any failure, from a
			// SecurityException to an unknown class name, yields null.
			return Class.forName(activityManager.getRunningTasks(1).get(0).baseActivity.getClassName());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 判断是否为无效数据
	 * 
	 * @param val
	 * @return
	 */
	public static boolean isInvalid(String val) {
		// isEmpty runs first, so toLowerCase never sees null. Only the exact string "0" counts as
		// invalid; "0.0" or " 0" pass as valid.
		return TextUtils.isEmpty(val)
				|| "null".equals(val.toLowerCase())
				|| "0".equals(val);
	}

	/**
	 * 公里数显示：12000显示为"12,000公里"；不是数字时原样加单位，空值返回空串
	 */
	public static String mileageFormat(String mileage) {
		if (TextUtils.isEmpty(mileage)) {
			return "";
		}
		try {
			// The input is trimmed and rounded half-even to a whole number, so 12000.6 gives
			// 12,001公里. The fallback appends the unit to the untrimmed input.
			return new DecimalFormat("#,##0").format(Double.parseDouble(mileage.trim())) + "公里";
		} catch (NumberFormatException e) {
			return mileage + "公里";
		}
	}

}
