/*
 * Reads and writes the app's per-user settings in the default SharedPreferences, one key per
 * value, through a lazily created singleton whose methods each take a Context and commit
 * synchronously. The login record has two shapes: saveUser and setUser write overlapping keys
 * (user_userId, user_headUrl, user_nickName, user_account, username), and getUser reads both back
 * into one User. getUser copies shared values into the older field names, and fills the older car
 * fields from the stored Car when none were chosen. isLogined and getUserId derive login state
 * from the stored user id alone, so clearUser, or setUser with an empty userId, ends the session.
 * The remaining methods hold the chosen city, the last location, red-dot dates, the client id and
 * small UI flags.
 */
package com.car.slave.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.car.slave.activity.city.City;
import com.car.slave.model.Car;
import com.car.slave.model.Location;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;

public class UserPreferences {

	/**
	 * The only field; every stored value lives in SharedPreferences, so this instance carries no
	 * user data of its own.
	 */
	private static UserPreferences sInstance;

	/**
	 * Synchronized so two threads calling at once cannot build two instances; after destory clears
	 * the reference, the next call builds a new one.
	 */
	public static synchronized UserPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new UserPreferences();
		}
		return sInstance;
	}


	/**
	 * Returns true only once per app version: the key embeds the version string, so after an
	 * upgrade the missing key defaults to true and is then overwritten with false. Example: the
	 * first call on a new version returns true and stores false, and every later call on that
	 * version returns false.
	 */
	public boolean isFirshLaunch(Context context) {
		String version = CommonUtil.getCurrentVersion(context);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean state = sharedPreferences
				.getBoolean("firstLaunch " + version, true);
		if (state) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean("firstLaunch " + version, false).commit();
		}

		return state;
	}

	/**
	 * getUser never returns null, so a missing user_userId reads back as null and counts as logged
	 * out, the same as an empty one.
	 */
	public boolean isLogined(Context context) {
		User user = getInstance().getUser(context);
		return !TextUtils.isEmpty(user.user_id);
	}

	/**
	 * Returns an empty string rather than null when nobody is logged in; the preferences are read
	 * twice, once inside isLogined and once here.
	 */
	public String getUserId(Context context) {
		return isLogined(context) ? getUser(context).user_id : "";
	}

	/**
	 * Falls back to the literal string "deviceToken" when the key is missing or empty, so callers
	 * never get null or empty.
	 */
	public String getDeviceToken(Context context) {
		String deviceToken = PreferenceManager
				.getDefaultSharedPreferences(context).getString("deviceToken",
						"");
		if (TextUtils.isEmpty(deviceToken)) {
			deviceToken = "deviceToken";
		}
		return deviceToken;
	}

	/**
	 * Writes the newer field names, including the chat token under user_userToken, which setUser
	 * does not write.
	 */
	public void saveUser(Context context, User user) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();

		editor.putString("user_userId", user.user_id);
		editor.putString("user_userToken", user.im_token);
		editor.putString("user_headUrl", user.avatar);
		editor.putString("user_nickName", user.nickname);
		editor.putString("user_account", user.account);
		editor.putString("username", user.username);
		// After this, getUser returns a null passwd until setUser writes one, and setUser removes
		// it as well.
		editor.remove("passwd");
		
		// The car goes through its own editor, which commits before this editor's commit below, so
		// the car keys land first.
		saveUserCar(context, user.car);
		editor.commit();
	}

	/**
	 * Builds a User from stored keys: missing strings come back null, gender 0 and remeberPwd
	 * true. It always returns an object, even when nobody is logged in.
	 */
	public User getUser(Context context) {
         SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
         User user = new User();
         user.user_id = sharedPreferences.getString("user_userId",null);
         user.avatar = sharedPreferences.getString("user_headUrl",null);
         user.nickname = sharedPreferences.getString("user_nickName",null);
         user.account = sharedPreferences.getString("user_account", null);
         user.im_token = sharedPreferences.getString("user_userToken", null);
         // Null unless the brand, series and type ids are all valid, as decided in getUserCar.
         user.car = getUserCar(context);
         // 旧版界面的字段：userId、headUrl、nickName、telephone与上面共用同一键
         user.userId = user.user_id;
         user.headUrl = user.avatar;
         user.nickName = user.nickname;
         user.username = sharedPreferences.getString("username", null);
         user.passwd = sharedPreferences.getString("passwd", null);
         user.realname = sharedPreferences.getString("realname", null);
         user.telephone = user.account;
         user.address = sharedPreferences.getString("address", null);
         user.carNumber = sharedPreferences.getString("carNumber", null);
         user.gender = sharedPreferences.getInt("gender", 0);
         user.remeberPwd = sharedPreferences.getBoolean("remeberPwd", true);
         user.carBrandId = sharedPreferences.getString("carBrandId", null);
         user.carSeriesId = sharedPreferences.getString("carSeriesId", null);
         user.carTypeId = sharedPreferences.getString("carTypeId", null);
         user.carType = sharedPreferences.getString("carType", null);
         user.curMileage = sharedPreferences.getString("curMileage", null);
         user.lastMileage = sharedPreferences.getString("lastMileage", null);
         // 旧版界面未选过车型时，用新版保存的车
         if (user.carTypeId == null && user.car != null) {
             user.carBrandId = user.car.brand_id;
             user.carSeriesId = user.car.series_id;
             user.carTypeId = user.car.type_id;
             user.carType = user.car.brand_name + " " + user.car.series_name + " " + user.car.type_name;
         }
		return user;
	}

	/**
	 * 旧版界面保存用户；userId为空即退出登录
	 */
	public void setUser(Context context, User user) {
		// Writes the older field names into the same keys saveUser uses, so each writer replaces
		// the other's id, avatar, nickname and account; telephone lands in user_account. The
		// user_userToken and user_car_* keys are left unchanged.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("user_userId", user.userId);
		editor.putString("user_headUrl", user.headUrl);
		editor.putString("user_nickName", user.nickName);
		editor.putString("username", user.username);
		editor.remove("passwd");
		editor.putString("realname", user.realname);
		editor.putString("user_account", user.telephone);
		editor.putString("address", user.address);
		editor.putString("carNumber", user.carNumber);
		editor.putInt("gender", user.gender);
		editor.putBoolean("remeberPwd", user.remeberPwd);
		editor.putString("carBrandId", user.carBrandId);
		editor.putString("carSeriesId", user.carSeriesId);
		editor.putString("carTypeId", user.carTypeId);
		editor.putString("carType", user.carType);
		editor.putString("curMileage", user.curMileage);
		editor.putString("lastMileage", user.lastMileage);
		editor.commit();
	}
	
	/**
	 * Changes only user_headUrl, which getUser returns as both avatar and headUrl.
	 */
	public void updataUserAvatar(Context context, String avatar) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("user_headUrl", avatar);
		editor.commit();
	}
	
	/**
	 * Commits on its own; getUserCar later treats the whole car as absent if any of the three ids
	 * fails CommonUtil.isInvalid.
	 */
	public void saveUserCar(Context context, Car car) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("user_car_brand_id", car.brand_id);
		editor.putString("user_car_brand_name", car.brand_name);
		editor.putString("user_car_series_id", car.series_id);
		editor.putString("user_car_series_name", car.series_name);
		editor.putString("user_car_type_id", car.type_id);
		editor.putString("user_car_type_name", car.type_name);
		editor.commit();
	}
	
	public Car getUserCar(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Car car = new Car();
		car.brand_id = sharedPreferences.getString("user_car_brand_id", null);
		car.brand_name = sharedPreferences.getString("user_car_brand_name", null);
		car.series_id = sharedPreferences.getString("user_car_series_id", null);
		car.series_name = sharedPreferences.getString("user_car_series_name", null);
		car.type_id = sharedPreferences.getString("user_car_type_id", null);
		car.type_name = sharedPreferences.getString("user_car_type_name", null);
		// Names are not checked, only ids; one invalid id discards the car rather than returning a
		// partial one.
		if (CommonUtil.isInvalid(car.brand_id) || CommonUtil.isInvalid(car.series_id) || CommonUtil.isInvalid(car.type_id)) {
			car = null;
		}
		return car;
	}

	/**
	 * Removes the four login keys saveUser writes first plus all six car keys in one commit; once
	 * user_userId is gone, isLogined returns false. Keys written by setUser, such as username,
	 * user_account and realname, are not removed here.
	 */
	public void clearUser(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.remove("user_userId").remove("user_userToken")
				.remove("user_headUrl").remove("user_nickName");
		editor.remove("user_car_brand_id")
				.remove("user_car_brand_name")
				.remove("user_car_series_id")
				.remove("user_car_series_name")
				.remove("user_car_type_id")
				.remove("user_car_type_name");
		editor.commit();
	}

	/**
	 * Removes the five area_* keys in a single commit.
	 */
	public void clearArea(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.remove("area_id").remove("area_pid").remove("area_name").remove("area_type").remove("area_py");
		editor.commit();
	}

	/**
	 * Tries three sources in order: the saved city name, then the city of the saved location, then
	 * the fixed default "上海", so the result is never null. Example: with no city_name saved and an
	 * empty location_city, both checks fail and the default is returned.
	 */
	public City getUsefulCity(Context context){
		City city = getInstance().getCity(context);
		if(city == null){
			Location loaction = getInstance().getLocation(context);
			if(loaction != null){
				if(!TextUtils.isEmpty(loaction.getCity())){
					String locationName = loaction.getCity();
					city = new City(locationName);
				}
			}
			
		}
		if(city == null){
			city = new City("上海");
		}
		return city;
	}
	
	
	
	public void saveClientId(Context context,String clientId){
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("client_id", clientId);
		editor.commit();
	}
	
	/**
	 * Returns an empty string, not null, when no client id was saved.
	 */
	public String getClientId(Context context){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("client_id", "");
	}
	
	
	/**
	 * A missing or empty city_name means no choice and gives null, which is what lets
	 * getUsefulCity fall back to the location.
	 */
	private City getCity(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String cityName = sharedPreferences.getString("city_name","");
		return TextUtils.isEmpty(cityName)?null:new City(cityName);
	}
	
	/**
	 * Only cityName is stored, so getCity rebuilds a City from the name alone and no other field
	 * survives.
	 */
	public void saveCity(Context context,City city) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("city_name", city.cityName);
		editor.commit();
	}
	/**
	 * The four red-date pairs follow one pattern: save stores the string as given, and the getter
	 * maps a missing or empty value to null, so null means never saved.
	 */
	public void saveQaRedDate(Context context,String date) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("qa_date", date);
		editor.commit();
	}
	public String getQaRedDate(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String date = sharedPreferences.getString("qa_date", "");
		return TextUtils.isEmpty(date)? null : date;
	}

	public void saveCommentRedDate(Context context,String date) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("comment_date", date);
		editor.commit();
	}
	public String getCommentRedDate(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String date = sharedPreferences.getString("comment_date", "");
		return TextUtils.isEmpty(date)? null : date;
	}
	
	public void saveNotificationRedDate(Context context,String date) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("notification_date", date);
		editor.commit();
	}

	public String getNotificationRedDate(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String date = sharedPreferences.getString("notification_date", "");
		return TextUtils.isEmpty(date)? null : date;
	}
	



	
	public void saveCouponRedDate(Context context, String date) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("coupon_date", date);
		editor.commit();
	}

	public String getCouponRedDate(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String date = sharedPreferences.getString("coupon_date", "");
		return TextUtils.isEmpty(date)? null : date;
	}
	
	/**
	 * Coordinates are stored as strings from String.valueOf so getLocation can parse them back
	 * with Double.parseDouble.
	 */
	public void saveLocation(Context context,Location location) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("location_latitude", String.valueOf(location.getLatitude()));
		editor.putString("location_longitude", String.valueOf(location.getLongitude()));
		editor.putString("location_province", location.getProvince());
		editor.putString("location_city", location.getCity());
		editor.putString("location_district", location.getDistrict());
		editor.putString("location_address", location.getAddress());
		editor.commit();
	}
	
	/**
	 * Always returns a Location; when nothing was saved both coordinates are 0 and the text fields
	 * are empty strings, not null.
	 */
	public Location getLocation(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		double latitude = Double.parseDouble(sharedPreferences.getString("location_latitude", "0"));
		double longitude = Double.parseDouble(sharedPreferences.getString("location_longitude", "0"));
		String province = sharedPreferences.getString("location_province", "");
		String city = sharedPreferences.getString("location_city", "");
		String district = sharedPreferences.getString("location_district", "");
		String address = sharedPreferences.getString("location_address", "");
		return new Location(latitude, longitude, province, city, district, address);
	}
	
	

	public void setKeyboardHeight(Context context, int height) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		// The value is stored under "keyHeight". getKeyboardHeight reads it back and returns 0 when
		// it was never set.
		editor.putInt("keyHeight", height);
		editor.commit();
	}
	
	public int getKeyboardHeight(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getInt("keyHeight", 0);
	}

	/**
	 * Index 0 is longitude and index 1 is latitude, the same order getLongLatitude returns; the
	 * array needs at least two elements.
	 */
	public void setLongLatitude(Context context, double[] longLatitude) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("long", String.valueOf(longLatitude[0]));
		editor.putString("lat", String.valueOf(longLatitude[1]));
		editor.commit();
	}

	/**
	 * {经度, 纬度}，未保存时为{0, 0}
	 */
	public double[] getLongLatitude(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		double longitude = Double.parseDouble(sharedPreferences.getString("long", "0"));
		double latitude = Double.parseDouble(sharedPreferences.getString("lat", "0"));
		return new double[] { longitude, latitude };
	}

	/**
	 * Defaults to true when never set.
	 */
	public boolean isAutoNotification(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAutoNotification", true);
	}

	public void setAutoNotification(Context context, boolean isAutoNotification) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("isAutoNotification", isAutoNotification).commit();
	}

	/**
	 * Defaults to false when never set.
	 */
	public boolean isPersonalNewMessage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("personalNewMessage", false);
	}

	public void setPersonalNewMessage(Context context, boolean personalNewMessage) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("personalNewMessage", personalNewMessage).commit();
	}

	public void setMyProgramNewMessage(Context context, boolean myProgramNewMessage) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("myProgramNewMessage", myProgramNewMessage).commit();
	}

	public void setAnswerNewMessage(Context context, boolean isNewMessage) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("_answerNewMessage", isNewMessage).commit();
	}

	/**
	 * 语音的开关按钮
	 */
	public void setVoiceTag(Context context, int listVoiceTag) {
		// Stored under the plain key "position"; getVoiceTag returns 0 when it was never set.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("position", listVoiceTag).commit();
	}

	public int getVoiceTag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("position", 0);
	}

	/**
	 * Drops only the singleton reference; stored preferences remain, and the next getInstance
	 * creates a fresh object.
	 */
	public void destory() {
		sInstance = null;
	}
	
	
}
