/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which can't be had here: the served package needs native
 * code that can't load on this machine. It hands on to Android's own SQLite and does NOT encrypt anything.
 * Only the members the base library calls.
 */
package net.sqlcipher;

/** A query result, as Android's Cursor. */
public interface Cursor extends android.database.Cursor {
}
