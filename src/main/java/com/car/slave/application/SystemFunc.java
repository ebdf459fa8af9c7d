/*
 * Static helpers that act on the Activity or Context passed in and keep no state of their own.
 * loginIM collects the saved user, client id and location from UserPreferences, adds the version
 * and channel held by CzlApplication, and passes them all to IMClient. logoutIM goes to the same
 * client. The use-version pair stores and reads one string under use_version in the default shared
 * preferences.
 */
package com.car.slave.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.model.Location;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;

import java.io.File;

/**
 * 系统功能：键盘、IM登录登出、安装包、用户使用的版本
 */
public class SystemFunc {

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles rather than shows, so calling it while the keyboard is open may close it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * 用已保存的用户登录IM，未登录时不做任何事
	 */
	public static void loginIM(Context context) {
		UserPreferences preferences = UserPreferences.getInstance();
		// Past this check, user and location are dereferenced directly, so both must be saved
		// whenever isLogined is true.
		if (!preferences.isLogined(context))
			return;
		User user = preferences.getUser(context);
		Location location = preferences.getLocation(context);
		CzlApplication app = CzlApplication.getInstance();
		// Coordinates are sent as text through String.valueOf, so 31.2 becomes "31.2". channel is
		// set only in the application's main process.
		IMClient.shareInstance().login(context, user.user_id, user.im_token, preferences.getClientId(context),
				user.nickname, user.avatar, String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude()), location.getCity(), location.getDistrict(),
				location.getAddress(), app.version, app.channel);
	}

	public static void logoutIM(Context context) {
		IMClient.shareInstance().logout(context);
	}

	/**
	 * 交给系统安装器安装
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 保存用户使用App的版本
	 */
	public static void saveUseVersion(Context context) {
		// commit() writes synchronously, unlike apply().
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("use_version", CommonUtil.getCurrentVersion(context)).commit();
	}

	public static String getUseVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("use_version", "");
	}
}
