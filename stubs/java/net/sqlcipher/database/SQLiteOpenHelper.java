/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which can't be had here: the served package needs native
 * code that can't load on this machine. It hands on to Android's own SQLiteOpenHelper and does NOT encrypt
 * anything: the password is ignored. Only the members the base library calls.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/** The password is ignored (no encryption). */
	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return new SQLiteDatabase(mHelper.getReadableDatabase());
	}

	/** The password is ignored (no encryption). */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return new SQLiteDatabase(mHelper.getWritableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
	}
}
