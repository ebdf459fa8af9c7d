/*
 * Keeps a local SQLite record of which coupons a user has activated, in coupon.db under the app's
 * own db directory. The shared instance comes from shareInstance. The read and write openers each
 * retry once with a fresh helper if opening fails. Each operation closes the database when done,
 * so the next call reopens it.
 */
package com.car.slave.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.car.slave.im.IMClient;
import com.car.slave.util.FileHelper;

import java.io.File;

public class CouponDao extends SQLiteOpenHelper {

	/**
	 * onUpgrade drops and recreates the table on any version change, so raising this value erases
	 * all activated coupons.
	 */
	private static final int DATABASE_VERSION = 5; // 当前数据库版本

	private Context context;

	private static final String COLUMN_UESER_ID = "userId";
	private static final String COLUMN_COUPON_ID = "couponId";

	private static final String TABLE_NAME = "coupon";

	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMN_UESER_ID + " TEXT, " + COLUMN_COUPON_ID
			+ " TEXT);";

	private static final String TABLE_DROP = "DROP TABLE " + TABLE_NAME;

	private static CouponDao sInstance;

	public CouponDao(Context context) {
		// The path comes from a static method because it is needed before the helper instance
		// exists.
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	public static synchronized CouponDao shareInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CouponDao(context);
			// The first caller's context is kept and reused for any recovery instance.
			sInstance.context = context;
		}

		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(TABLE_DROP);
		db.execSQL(TABLE_CREATE);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase sd = null;
		try {
			sd = super.getWritableDatabase();
		} catch (Exception e) {
			// On failure a new helper replaces the shared instance and opens through a private
			// wrapper that calls the base method directly, so a second failure throws instead of
			// re-entering this catch.
			sInstance = new CouponDao(context);
			sInstance.context = context;
			sd = sInstance.openWritableDatabase();
		}
		return sd;
	}

	private SQLiteDatabase openWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase sd = null;
		try {
			sd = super.getReadableDatabase();
		} catch (Exception e) {
			sInstance = new CouponDao(context);
			sInstance.context = context;
			sd = sInstance.openReadableDatabase();
		}
		return sd;
	}

	private SQLiteDatabase openReadableDatabase() {
		return super.getReadableDatabase();
	}

	private static synchronized String getUserDatabaseName(Context context) {
		return new File(getAppPath(context), "coupon.db").getAbsolutePath();
	}

	private static File getAppPath(Context context) {
		File packFile = new File(FileHelper.getAppPath(context), "db");

		if (!packFile.exists()) {
			packFile.mkdir();
		}
		return packFile;
	}
	
	/**
	 * 激活优惠券
	 * @param context
	 */
	public void activeCoupon(Context context, String couponId) {
		ContentValues cv = new ContentValues();
		// Rows are inserted without checking for an existing pair, so activating twice stores
		// duplicate rows; isCouponActive only tests whether the count is above zero.
		cv.put(COLUMN_UESER_ID, UserPreferences.getInstance().getUserId(context));
		cv.put(COLUMN_COUPON_ID, couponId);
		
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}
	
	/**
	 * 查询优惠券
	 * @param context
	 * @return
	 */
	public boolean isCouponActive(Context context, String couponId) {
		SQLiteDatabase db = getReadableDatabase();
		String uin = IMClient.shareInstance().getUin(context);
		
		// Both values are bound as arguments; the result is true when at least one row matches the
		// uin from IMClient and the coupon id.
		Cursor c = db.query(TABLE_NAME, null, COLUMN_UESER_ID + "=? and " + COLUMN_COUPON_ID + "=?",
				new String[] {uin, couponId}, null, null, null, null);
		
		int cnt = c.getCount();
		
		c.close();
		db.close();
		
		return cnt > 0;
	}
}
