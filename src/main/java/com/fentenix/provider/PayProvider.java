/*
 * Stores account records (app id, access token, expiry, user name and three spare data columns) in
 * one SQLite table and serves them through ContentProvider insert, query, update and delete.
 * onCreate only builds the DbHelper. The database is opened or created on the first
 * getWritableDatabase or getReadableDatabase call inside one of those methods. A shared UriMatcher
 * turns each URI into code 1 for the whole table or code 2 for one row named by its last path
 * segment, and every method branches on that code. Failures are logged through FileTracer and
 * returned as 0 or null rather than thrown.
 */
package com.fentenix.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.fentenix.trace.FileTracer;

import java.util.HashMap;

/**
 * 账户信息的ContentProvider，数据保存在SQLite数据库中
 */
public class PayProvider extends ContentProvider {

	private static final String TAG = "PayProvider";
	private static final UriMatcher uriMatcher;

	/**
	 * Assigned in onCreate; each method's null check only returns early if it runs before that.
	 */
	private DbHelper dbHelper = null;

	/**
	 * Every entry maps a column name to itself; query hands this map to SQLiteQueryBuilder, which
	 * resolves the requested projection columns through it.
	 */
	private static HashMap projectionMap;

	/**
	 * Provider 的标识
	 */
	private static final String AUTHORITY = "com.iapppapy.provider";

	private static final String DATABASE_NAME = "fentenix.db";

	private static final String DATABASE_TABLE = "fentenix_account";

	/**
	 * Raising this makes onUpgrade drop and recreate the table, discarding every stored account.
	 */
	private static final int DATABASE_VERSION = 1;

	static {
		/** 与数据库匹配操作 **/
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is ".../account" (all rows) and code 2 is ".../account/<n>". The "#" wildcard
		// only matches a numeric segment, so the id later read from path segment 1 is digits.
		uriMatcher.addURI(AUTHORITY, "account", 1);
		uriMatcher.addURI(AUTHORITY, "account/#", 2);
		projectionMap = new HashMap();
		projectionMap.put(ProviderContract.AccountColumns._ID,
				ProviderContract.AccountColumns._ID);
		projectionMap.put("username", "username");
		projectionMap.put("appid", "appid");
		projectionMap.put("accesstoken", "accesstoken");
		projectionMap.put("expiretime", "expiretime");
		projectionMap.put("data3", "data3");
		projectionMap.put("data2", "data2");
		projectionMap.put("data1", "data1");
		projectionMap.put("modified", "modified");
	}

	private static final class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/** 创建数据库 **/
		@Override
		public final void onCreate(SQLiteDatabase db) {

			// _id is declared INTEGER PRIMARY KEY, so it is SQLite's row id; the id returned by
			// insert is the value used in ".../account/<id>" URIs.
			if (db != null) {
				// 创建表
				db.execSQL("CREATE TABLE " + DATABASE_TABLE + "("
						+ ProviderContract.AccountColumns._ID + " INTEGER PRIMARY KEY,"
						+ "username TEXT,"
						+ "appid TEXT,"
						+ "accesstoken TEXT,"
						+ "expiretime TEXT," + "modified"
						+ " INTEGER," + "data1" + " TEXT," + "data2"
						+ " TEXT," + "data3" + " TEXT" + "); ");
			}
		}

		/** 数据库升级 **/
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {

			if (db != null) {
				// 删除旧表
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				// Rebuilds the schema after the drop; old rows are not carried over.
				onCreate(db);
			}

		}

	}

	/**
	 * Code 1 deletes every row matching selection, and code 2 deletes only the row with the path
	 * id, further narrowed by selection. Returns the number of rows removed; an unmatched URI is
	 * logged and yields 0.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		// 如果数据库打开失败,则退出删除操作
		if (dbHelper == null) {
			FileTracer.log(TAG, "Database is null, pls reboot the app");
			return 0;
		}

		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {

		// 删除表中所有行数据
		case 1:
			count = db.delete(DATABASE_TABLE, selection, selectionArgs);
			break;

		// 删除一行
		case 2:
			String id = uri.getPathSegments().get(1);
			// Example: ".../account/5" with selection "appid=?" becomes "_id=5 AND (appid=?)"; the
			// parentheses stop an OR inside selection from escaping the id filter.
			count = db.delete(DATABASE_TABLE,
					"_id=" + id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			FileTracer.log(TAG, "Unnown URI" + uri);
		}

		return count;
	}

	/**
	 * Only the whole-table URI accepts inserts. On success it returns contentUri with the new row
	 * id appended, which matches code 2.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		if (uriMatcher.match(uri) != 1) {
			FileTracer.log(TAG, "Unknown URI " + uri);
			return null;
		}

		// 如果数据库打开失败,则退出插入操作
		if (dbHelper == null) {
			FileTracer.log(TAG, "Database is null, pls reboot the app");
			return null;
		}
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy, so the defaults added below never change the caller's object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		Long now = System.currentTimeMillis();

		// 保证必须添加的字段存在,不存在则使用默认值
		if (!values.containsKey("modified")) {
			// modified defaults to the current time in milliseconds.
			values.put("modified", now);
		}

		if (!values.containsKey("username")) {
			// A missing username falls back to the system string android.R.string.unknownName.
			Resources r = Resources.getSystem();
			values.put("username",
					r.getString(android.R.string.unknownName));
		}

		// appid and accesstoken have no default, so a row lacking either is rejected before the
		// database is opened.
		if (!values.containsKey("appid")) {
			FileTracer.log(TAG, "appid is necessary,Failed to insert row into"
					+ uri);
			return null;
		}

		if (!values.containsKey("accesstoken")) {
			FileTracer.log(TAG,
					"access token is necessary,Failed to insert row into"
							+ uri);
			return null;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// "appid" is the null-column hack; appid is always present by now, so values are never
		// empty.
		long rowId = db.insert(DATABASE_TABLE,
				"appid", values);
		// SQLiteDatabase.insert returns -1 on error, so only a positive id counts as success.
		if (rowId > 0) {
			return ContentUris.withAppendedId(
					ProviderContract.AccountColumns.contentUri, rowId);
		}

		// 如果返回值不大于零,则记录日志并返回null
		FileTracer.log(TAG, "Failed to insert row into" + uri);
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * Returns a cursor over the table, or over one row by id, with the caller's projection,
	 * selection, arguments and sort order applied; an unknown URI gives null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		if (dbHelper == null) {
			FileTracer.log(TAG, "Database is null, pls reboot the app");
			return null;
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {

		// 查询所有的账户信息
		case 1:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(projectionMap);
			break;

		// 查询单个的账户信息
		case 2:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(projectionMap);
			String id = uri.getPathSegments().get(1);
			// The path id becomes a WHERE term that the builder ANDs with the caller's selection.
			qb.appendWhere(ProviderContract.AccountColumns._ID + "=" + id);
			break;
		default:
			FileTracer.log(TAG, "Unknown URI " + uri);
			return null;
		}

		// 没有指定排序，则不排序
		String orderBy;
		// An empty order string makes the builder leave out ORDER BY, so row order is up to
		// SQLite.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		return qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
	}

	/**
	 * Mirrors delete: code 1 updates rows matching selection, and code 2 limits the update to
	 * "_id=<id> AND (selection)". Returns the rows changed, or 0 for an unknown URI. Unlike
	 * insert, modified is not refreshed here.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// 如果数据库打开失败,则退出更新操作
		if (dbHelper == null) {
			FileTracer.log(TAG, "Database is null, pls reboot the app");
			return 0;
		}

		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update(DATABASE_TABLE, values, selection, selectionArgs);
			break;

		case 2:
			String id = uri.getPathSegments().get(1);
			count = db.update(DATABASE_TABLE, values, "_id="
					+ id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		default:
			FileTracer.log(TAG, "Unknow URI " + uri);
		}

		return count;
	}

	/**
	 * Gives null for every URI, so no MIME type is reported.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

}
