/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which can't be had here: the served package needs native
 * code that can't load on this machine. It hands on to Android's own SQLite and does NOT encrypt anything: the
 * password is ignored and the file is plain SQLite. Only the members the base library calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	/** Android's own cursor factory; SQLCipher has its own with the same role. */
	public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/** SQLCipher loads its native libraries here; Android's SQLite needs nothing. */
	public static void loadLibs(Context context) {
	}

	/** Opens or creates the file; the password is ignored (no encryption). */
	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new SQLCursor(mDb.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return new SQLCursor(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		mDb.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	/** Closing twice is harmless, as Db_Connect does. */
	public void close() {
		if (mDb.isOpen()) {
			mDb.close();
		}
	}

	private static class SQLCursor extends CursorWrapper implements Cursor {
		SQLCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
