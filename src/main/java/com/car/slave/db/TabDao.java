/*
 * Stores tab id and name pairs in tab.db under the app's db directory. Callers save pairs one at a
 * time, ask whether any are stored, read them all back as Tab objects, or clear them. Every call
 * opens the database through overrides that retry once with a new shared helper, and closes it
 * when done.
 */
package com.car.slave.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.car.slave.model.Tab;
import com.car.slave.util.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class TabDao extends SQLiteOpenHelper {

	/**
	 * onUpgrade drops and recreates the table, so a version change empties the stored tabs.
	 */
	private static final int DATABASE_VERSION = 1; // 当前数据库版本

	private Context context;

	private static final String COLUMN_TAB_ID = "tabId";
	private static final String COLUMN_TAB_NAME = "tabName";

	private static final String TABLE_NAME = "tab";

	private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COLUMN_TAB_ID + " TEXT, " + COLUMN_TAB_NAME
			+ " TEXT" + ");";

	private static final String TABLE_DROP = "DROP TABLE " + TABLE_NAME;

	private static TabDao sInstance;

	public TabDao(Context context) {
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	public static synchronized TabDao shareInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TabDao(context);
			// The context is set only when the instance is first made; later calls return it
			// unchanged whatever context they pass.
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
			// On failure the shared instance is replaced and the open goes through the base method
			// directly, so a second failure throws.
			sInstance = new TabDao(context);
			sInstance.context = context;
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
			sInstance = new TabDao(context);
			sInstance.context = context;
			sd = sInstance.openReadableOnce();
		}
		return sd;
	}

	private SQLiteDatabase openReadableOnce() {
		return super.getReadableDatabase();
	}

	private static synchronized String getUserDatabaseName(Context context) {
		// Computed statically because the path is passed to the super constructor before the
		// instance exists.
		return new File(getAppPath(context), "tab.db").getAbsolutePath();
	}

	private static File getAppPath(Context context) {
		File packFile = new File(FileHelper.getAppPath(context), "db");

		if (!packFile.exists()) {
			packFile.mkdir();
		}
		return packFile;
	}

	/**
	 * 保存类型
	 * @param context
	 */
	public void svaeTab(Context context, String tabId, String tabName) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_TAB_ID, tabId);
		cv.put(COLUMN_TAB_NAME, tabName);
		
		SQLiteDatabase db = getWritableDatabase();
		// Plain insert: saving the same id twice adds a second row, and findTab returns both.
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}

	/**
	 * 判断是否有类型
	 * @param context
	 * @return
	 */
	public boolean isTab(Context context) {
		SQLiteDatabase db = getReadableDatabase();
		
		// True as soon as the table holds any row; the tab values themselves are not read.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		
		int cnt = c.getCount();
		
		c.close();
		db.close();
		
		return cnt > 0;
	}
	
	/**
	 * 查询类型
	 * @param context
	 * @return
	 */
	public ArrayList<Tab> findTab(Context context) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Tab> tabList = null;

		// Rows are read in SQLite's unspecified order, and each becomes one Tab with id and name
		// copied from its columns.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (c != null) {
			tabList = new ArrayList<Tab>();

			while (c.moveToNext()) {
				Tab tab = new Tab();
				tab.id = c.getString(c.getColumnIndex(COLUMN_TAB_ID));
				tab.name = c.getString(c.getColumnIndex(COLUMN_TAB_NAME));
				
				tabList.add(tab);
			}
		}

		c.close();
		db.close();

		return tabList;
	}
	
	/**
	 * 全删
	 * @param context
	 */
	public void deleteTab(Context context) {
		SQLiteDatabase db = getReadableDatabase();
		
		// A null where clause deletes every stored tab.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
