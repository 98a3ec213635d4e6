/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which can't be had here: the served package needs native
 * code that can't load on this machine. It hands on to Android's own SQLite and does NOT encrypt anything.
 */
package net.sqlcipher;

/** A failed SQL statement. */
public class SQLException extends android.database.SQLException {
	public SQLException(String error) {
		super(error);
	}
}
