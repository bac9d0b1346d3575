package com.tormevex.video.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tormevex.video.Device;

import java.util.ArrayList;

/**
 * APK下载记录的本地数据库
 */
public class DatabaseUtils {

	private static final String TABLE = "records";

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, "tormevex_download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkg_name TEXT,"
					+ " downsucc TEXT, installsucc TEXT, appactive TEXT, notify INTEGER, appname TEXT, owner TEXT,"
					+ " dayofyear INTEGER, file_path TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static DBHelper open(Context context) {
		return new DBHelper(context.getApplicationContext());
	}

	private static ContentValues toValues(Record record) {
		ContentValues values = new ContentValues();
		if (record.url != null) values.put("url", record.url);
		if (record.pkgName != null) values.put("pkg_name", record.pkgName);
		if (record.downsucc != null) values.put("downsucc", record.downsucc);
		if (record.installsucc != null) values.put("installsucc", record.installsucc);
		if (record.appactive != null) values.put("appactive", record.appactive);
		if (record.notify != null) values.put("notify", record.notify);
		if (record.appname != null) values.put("appname", record.appname);
		if (record.owner != null) values.put("owner", record.owner);
		if (record.dayofyear != null) values.put("dayofyear", record.dayofyear);
		if (record.filePath != null) values.put("file_path", record.filePath);
		return values;
	}

	private static Record fromCursor(Cursor c) {
		Record record = new Record();
		record.url = c.getString(c.getColumnIndexOrThrow("url"));
		record.pkgName = c.getString(c.getColumnIndexOrThrow("pkg_name"));
		record.downsucc = c.getString(c.getColumnIndexOrThrow("downsucc"));
		record.installsucc = c.getString(c.getColumnIndexOrThrow("installsucc"));
		record.appactive = c.getString(c.getColumnIndexOrThrow("appactive"));
		record.notify = c.getInt(c.getColumnIndexOrThrow("notify"));
		record.appname = c.getString(c.getColumnIndexOrThrow("appname"));
		record.owner = c.getString(c.getColumnIndexOrThrow("owner"));
		record.dayofyear = c.getInt(c.getColumnIndexOrThrow("dayofyear"));
		record.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
		return record;
	}

	private static ArrayList<Record> query(Context context, String selection, String... args) {
		ArrayList<Record> records = new ArrayList<Record>();
		DBHelper helper = open(context);
		Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				records.add(fromCursor(c));
			}
		} finally {
			c.close();
			helper.close();
		}
		return records;
	}

	public static long insertRecord(Context context, Record record) {
		DBHelper helper = open(context);
		try {
			return helper.getWritableDatabase().insert(TABLE, null, toValues(record));
		} finally {
			helper.close();
		}
	}

	/**
	 * 按url查找；url为空时按包名查找。取最新的一条，没有时返回null
	 */
	public static Record getRecord(Context context, String url, String pkgName) {
		ArrayList<Record> records = TextUtils.isEmpty(url)
				? query(context, "pkg_name = ?", pkgName)
				: query(context, "url = ?", url);
		return records.isEmpty() ? null : records.get(0);
	}

	public static ArrayList<Record> getTodayRecords(Context context) {
		return query(context, "dayofyear = ?", String.valueOf(Device.getToday()));
	}

	public static void updateRecord(Context context, Record record, String pkgName) {
		DBHelper helper = open(context);
		try {
			helper.getWritableDatabase().update(TABLE, toValues(record), "pkg_name = ?", new String[] { pkgName });
		} finally {
			helper.close();
		}
	}
}
