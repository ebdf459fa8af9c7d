/*
 * Stores search terms as single-column rows in content.db under the app's db directory, and lets
 * callers add, test for, list and delete them. Access goes through shareInstance. Each read or
 * write opens the database through overrides that retry once with a new helper on failure, then
 * closes it afterwards. Nothing stops duplicates, so callers check isContent before saving if they
 * want each term stored once.
 */
package com.car.slave.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.car.slave.util.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class SearchHistoryDao extends SQLiteOpenHelper {

	/**
	 * onUpgrade drops and recreates the table, so raising this value clears all saved searches.
	 */
	private static final int DATABASE_VERSION = 1; // 当前数据库版本

	private Context context;

	private static final String COLUMN_HISTORY_CONTENT = "content";

	private static final String TABLE_NAME = "history";

	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMN_HISTORY_CONTENT + " TEXT"  + ");";

	private static final String TABLE_DROP = "DROP TABLE " + TABLE_NAME;

	private static SearchHistoryDao sInstance;

	public SearchHistoryDao(Context context) {
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	public static synchronized SearchHistoryDao shareInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SearchHistoryDao(context);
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
			sInstance = new SearchHistoryDao(context);
			sInstance.context = context;
			// Opens through the new shared instance via a wrapper that calls the base method
			// directly, so a second failure propagates instead of retrying again.
			sd = sInstance.openWritableOnce();
		}
		return sd;
	}

	private SQLiteDatabase openWritableOnce() {
		return super.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase sd = null;
		try {
			sd = super.getReadableDatabase();
		} catch (Exception e) {
			sInstance = new SearchHistoryDao(context);
			sInstance.context = context;
			sd = sInstance.openReadableOnce();
		}
		return sd;
	}

	private SQLiteDatabase openReadableOnce() {
		return super.getReadableDatabase();
	}

	private static synchronized String getUserDatabaseName(Context context) {
		// An absolute path, so the database file sits in the app's db directory rather than the
		// default database location.
		return new File(getAppPath(context), "content.db").getAbsolutePath();
	}

	private static File getAppPath(Context context) {
		File packFile = new File(FileHelper.getAppPath(context), "db");

		// mkdir creates only this last level, so the directory from FileHelper must already exist.
		if (!packFile.exists()) {
			packFile.mkdir();
		}
		return packFile;
	}

	/**
	 * 保存搜索记录
	 * @param context
	 */
	public void svaeHistoryContent(Context context, String content) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_HISTORY_CONTENT, content);

		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}
	
	/**
	 * 判断是否有这条搜索记录
	 * @param context
	 * @param content
	 * @return
	 */
	public boolean isContent(Context context, String content) {
		SQLiteDatabase db = getReadableDatabase();
		
		// Exact, case-sensitive match on the whole term, passed as a bound argument.
		Cursor c = db.query(TABLE_NAME, null, COLUMN_HISTORY_CONTENT + "=?", new String[] { content }, null, null, null, null);
		
		int cnt = c.getCount();
		
		c.close();
		db.close();
		
		return cnt > 0;
	}
	
	/**
	 * 查询搜索记录
	 * @param context
	 * @return
	 */
	public ArrayList<String> findContent(Context context) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<String> contentList = null;
		
		// No ordering is requested, so terms come back in whatever order SQLite returns,
		// duplicates included.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (c != null) {
			contentList = new ArrayList<String>();

			while (c.moveToNext()) {
				String content = c.getString(c.getColumnIndex(COLUMN_HISTORY_CONTENT));
				contentList.add(content);
			}
		}

		c.close();
		db.close();
		
		return contentList;
	}
	
	/**
	 * 全删
	 * @param context
	 */
	public void deleteAll(Context context) {
		SQLiteDatabase db = getWritableDatabase();
		
		// A null where clause removes every row but keeps the table.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
	
	/**
	 * 单个搜索记录删除
	 * @param context
	 * @param content
	 */
	public void deleteItem(Context context, String content) {
		SQLiteDatabase db = getWritableDatabase();
		
		// Removes every row equal to content, so all duplicates of one term go together.
		db.delete(TABLE_NAME, COLUMN_HISTORY_CONTENT + "=?", new String[] {content});
		db.close();
	}
}
