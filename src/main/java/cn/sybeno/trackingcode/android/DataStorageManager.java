/*
 * Keeps a queue of message strings in a local SQLite table: insertDatabase appends a row,
 * queryDatabase reads every row oldest first, and deleteDatabase removes rows by their exact text.
 */
package cn.sybeno.trackingcode.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DataStorageManager extends SQLiteOpenHelper {

	private final static String DB_NAME = "sybeno_tracking.db";
	private final static String TABLE_NAME = "messages";

	DataStorageManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	void insertDatabase(String msg) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	void deleteDatabase(String msg) {
		// Removes every row whose text equals msg, so two identical queued messages both go in one
		// call; the ? placeholder binds msg as a value, not as SQL text.
		getWritableDatabase().delete(TABLE_NAME, "msg = ?", new String[] { msg });
	}

	// the message text is column 1, in the order the messages were added
	Cursor queryDatabase() {
		return getReadableDatabase().query(TABLE_NAME, new String[] { "_id", "msg" }, null, null, null, null, "_id");
	}
}
