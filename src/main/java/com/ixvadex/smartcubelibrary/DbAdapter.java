/*
 * Wraps one SQLite database holding a single table of image rows, each a MIME type and a binary
 * blob, and offers insert, update, delete and read calls keyed by row id. open builds the helper
 * and a writable handle. Most methods call checkAndOpenDB first, which reopens the handle after
 * close, but it dereferences mDb, so open must have run once. Reads return cursors already moved
 * to the first row; the blob and bitmap reads decode the data and close the cursor for the caller.
 * Schema SQL comes from createTableString.
 */
package com.ixvadex.smartcubelibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class DbAdapter {

	/**
	 * Joins the column definitions with commas and trims the last one: table t with {"a int", "b
	 * text"} gives "create table t (a int,b text);". At least one column is needed, since with
	 * none the trim removes the opening parenthesis instead.
	 */
	public static String createTableString(String tableName,
			String[] columnsWithDetails) {

		String temp = "(";

		int length = columnsWithDetails.length;
		for (int i = 0; i < length; i++) {

			temp += columnsWithDetails[i] + ",";
		}

		temp = temp.substring(0, temp.length() - 1) + ");";

		String finalqueryStrin = "create table " + tableName + " " + temp;
		Log.i("sqlQuery", finalqueryStrin);
		System.out.println("finalqueryStrin==" + finalqueryStrin);

		return finalqueryStrin;
	}

	public void createTable(String tableName, String[] columnsWithDetails) {

		mDb.execSQL(createTableString(tableName, columnsWithDetails));

	}

	public static final String KEY_TITLE = "title";
	public static final String KEY_BODY = "body";
	public static final String KEY_ROWID = "_id";

	public static final String KEY_EMAIL = "email";

	public static final String KEY_SHA1DKEY = "sha1dkey";

	public static final String KEY_CONTENTPROVIDER_BINARYDATA = "binarydata";

	public static final String KEY_CONTENTPROVIDER_MIME_TYPE = "mime_type";

	private static final String LOG_TAG = "SmartCube";

	public static final String DATABASE_NAME = "smartcube1";

	/**
	 * Raising this makes onUpgrade drop and recreate the table, deleting every stored image.
	 */
	private static final int DATABASE_VERSION = 1;

	// BINARY - CONTENTPROVIDER TABLE //
	public static final String TABLE_NAME_SMARTCUBEIMAGES = "smartcubeimages";

	public static final String[] COLUMNS_SMARTCUBEIMAGES = {
			KEY_ROWID + " integer primary key autoincrement",
			KEY_CONTENTPROVIDER_MIME_TYPE + " text not null",
			KEY_CONTENTPROVIDER_BINARYDATA + " blob not null", };

	private DatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(createTableString(TABLE_NAME_SMARTCUBEIMAGES,
					COLUMNS_SMARTCUBEIMAGES));

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.w(LOG_TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SMARTCUBEIMAGES);
			onCreate(db);
		}
	}

	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void dropTable(String tableName) {
		mDb.execSQL("DROP TABLE " + tableName);
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long insertTableCONTENTPROVIDER(String mime_type, byte[] binarydata) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTENTPROVIDER_MIME_TYPE, mime_type);
		initialValues.put(KEY_CONTENTPROVIDER_BINARYDATA, binarydata);

		checkAndOpenDB();

		return mDb.insert(TABLE_NAME_SMARTCUBEIMAGES, null, initialValues);
	}

	public boolean updateTableCONTENTPROVIDER(Long rowId, String mime_type,
			byte[] binarydata) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CONTENTPROVIDER_MIME_TYPE, mime_type);
		initialValues.put(KEY_CONTENTPROVIDER_BINARYDATA, binarydata);

		checkAndOpenDB();

		// The row id is concatenated into the WHERE clause; the result is true only if at least
		// one row changed.
		return mDb.update(TABLE_NAME_SMARTCUBEIMAGES, initialValues, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	public boolean deleteCONTENTPROVIDER_ENTRY(long rowId) {
		checkAndOpenDB();

		return mDb.delete(TABLE_NAME_SMARTCUBEIMAGES, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * The caller owns the returned cursor and must close it. It reads only the MIME type, and when
	 * no row matches moveToFirst fails, so check getCount before reading.
	 */
	public Cursor getBinaryHouse_Cursor(long rowId) throws SQLException {
		checkAndOpenDB();

		Cursor mCursor =

		mDb.query(true, TABLE_NAME_SMARTCUBEIMAGES, new String[] { KEY_CONTENTPROVIDER_MIME_TYPE },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {

			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor getCONTENTPROVIDER_Cursor(long rowId) throws SQLException {
		checkAndOpenDB();

		Cursor mCursor =

		mDb.query(true, TABLE_NAME_SMARTCUBEIMAGES,
				new String[] { KEY_CONTENTPROVIDER_BINARYDATA }, KEY_ROWID
						+ "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {

			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public byte[] getCONTENTPROVIDER_Blob(long rowId) throws SQLException {

		byte[] binarydata = null;

		Cursor mCursor = getCONTENTPROVIDER_Cursor(rowId);
		if (mCursor != null) {
			// no row for this id leaves binarydata null
			if (mCursor.getCount() > 0) {
				binarydata = mCursor.getBlob(mCursor
						.getColumnIndex(KEY_CONTENTPROVIDER_BINARYDATA));
			}
			mCursor.close();
		}
		return binarydata;
	}

	public Bitmap getCONTENTPROVIDER_Bitmap(long rowId) throws SQLException {

		Bitmap bitmap = null;

		byte[] binarydata = getCONTENTPROVIDER_Blob(rowId);
		if (binarydata != null) {
			// decodeByteArray also returns null for bytes it cannot decode, so a null result
			// covers both a missing row and unreadable data.
			bitmap = BitmapFactory.decodeByteArray(binarydata, 0,
					binarydata.length);
		} else {

			Log.d(LOG_TAG, "getCONTENTPROVIDER_Bitmap  binarydata is NULL");

		}

		return bitmap;
	}

	/**
	 * Unlike the id-keyed reads, this does not call checkAndOpenDB, so the database must already
	 * be open. Autoincrement ids start at 1, so _id>0 matches every row.
	 */
	public Cursor getCONTENTPROVIDER_Cursor() throws SQLException {

		Cursor mCursor =

		mDb.query(true, TABLE_NAME_SMARTCUBEIMAGES, new String[] { KEY_ROWID,
				KEY_CONTENTPROVIDER_MIME_TYPE, KEY_CONTENTPROVIDER_BINARYDATA },
				KEY_ROWID + ">0", null, null, null, null, null);

		if (mCursor != null) {

			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Reopening replaces mDbHelper and mDb with fresh instances.
	 */
	public void checkAndOpenDB() {
		if (!mDb.isOpen()) {
			open();
		}
	}

}
