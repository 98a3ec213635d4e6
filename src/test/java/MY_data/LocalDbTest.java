/*
 * Robolectric tests of the local SQLCipher database, opened through Db_Connect with the settings
 * that configure writes into GLOBAL_VAR. They cover DataSypara's insert, query, range criteria and
 * truncate, its JSON stream import (both the success and the rollback cases), and getRead and
 * getWrite failing when the database file cannot be opened. The rows helper reads all of sypara's
 * columns, ordered by job_no, so the expected order is fixed.
 */
package MY_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MY_global.GLOBAL_VAR;
import MY_helper.Db_Connect;

import android.content.ContentValues;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database: opened through Db_Connect as GLOBAL_VAR names it, table sypara, query, truncate. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {

	/**
	 * The Robolectric application context, fresh for each test.
	 */
	private Context ctx;

	/** What an app sets before it touches the database (SQLite reads the first two once, when it loads). */
	public static void configure() {
		// Static so that AsyncDataTest can apply the same settings before it opens the database.
		GLOBAL_VAR.DATABASE_NAME = "library.db";
		GLOBAL_VAR.DATABSE_VERSION = 1;
		GLOBAL_VAR.SQLITE_FULL_CLASS_NAME = "MY_data.SQLite";
	}

	@Before
	public void open() throws Exception {
		configure();
		ctx = RuntimeEnvironment.getApplication();
		// Db_Connect is constructed before any getRead or getWrite call.
		new Db_Connect(ctx);
	}

	private static ArrayList<HashMap<String, Object>> rows(SQLiteDatabase db, String where, String... args) {
		return my_data.getResultSet("sypara", null, where, args, null, null, "job_no", db);
	}

	@Test
	public void syparaIsCreatedFilledQueriedAndTruncated() throws Exception {
		SQLiteDatabase db = Db_Connect.getWrite(ctx);
		DataSypara sypara = new DataSypara(ctx);
		// Opening the database has already created sypara.
		assertTrue(sypara.is_table_exists(db));

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();
		for (String job : new String[] { "J2", "J1" }) {
			ContentValues cv = new ContentValues();
			// A unique_id is supplied, yet the test below shows it is not kept.
			cv.put("unique_id", 99);
			cv.put("job_no", job);
			cv.put("flight_date", "2024-03-01");
			cv.put("pkg", 3);
			data.add(cv);
		}
		// insertCVAejob returns 1 for the whole batch of two rows, not a row count.
		assertEquals(1, sypara.insertCVAejob(data, db));

		ArrayList<HashMap<String, Object>> got = rows(Db_Connect.getRead(ctx), "pkg = ?", "3");
		assertEquals(2, got.size());
		// J2 was inserted first, but ordering by job_no puts J1 first.
		assertEquals("J1", got.get(0).get("job_no"));
		// flight_date is kept as the local midnight of that day, in milliseconds; unique_id is a fresh rowid.
		assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01").getTime()),
				got.get(0).get("flight_date"));
		assertTrue(!"99".equals(got.get(0).get("unique_id")));
		// A RANGE criterion with both bounds joins them with "and".
		HashMap<String, String> range = new HashMap<String, String>();
		range.put("fieldName", "pkg");
		range.put("DataType", "INTEGERRANGE");
		range.put("value1", "2");
		range.put("value2", "4");
		HashMap<String, Object> where = sypara.reformSearchCriteria(Arrays.asList(range));
		// The range 2 to 4 includes pkg 3, so both rows match.
		assertEquals(2, rows(Db_Connect.getRead(ctx), (String) where.get("selection"), (String[]) where.get("args")).size());

		db = Db_Connect.getWrite(ctx);
		sypara.truncateTable(ctx, db);
		// Truncate leaves no rows behind.
		assertEquals(0, rows(db, null).size());
	}

	@Test
	public void jsonStreamKeepsKnownColumnsAndNullLeavesTheTable() throws Exception {
		DataSypara sypara = new DataSypara(ctx);
		String json = "[{\"job_no\":\"A1\",\"flight_date\":\"2024-01-02\",\"pkg\":5,\"no_such_col\":\"x\",\"kgs\":null}]";
		// One row is written, and the unknown no_such_col is dropped.
		assertEquals(1, sypara.fn_write_json_stream(new ByteArrayInputStream(json.getBytes("UTF-8")), Db_Connect.getWrite(ctx)));
		// A JSON null returns 0 and leaves the table as it was.
		assertEquals(0, sypara.fn_write_json_stream(new ByteArrayInputStream("null".getBytes("UTF-8")), Db_Connect.getWrite(ctx)));
		ArrayList<HashMap<String, Object>> got = rows(Db_Connect.getRead(ctx), null);
		assertEquals(1, got.size());
		// Values read back as strings, so pkg 5 comes back as "5".
		assertEquals("5", got.get(0).get("pkg"));
		// A JSON null is stored and read back as an empty string.
		assertEquals("", got.get(0).get("kgs"));
		// A row without a flight date fails the import, and the old rows stay.
		String bad = "[{\"job_no\":\"B1\",\"flight_date\":\"2024-01-03\"},{\"job_no\":\"B2\"}]";
		// The import returns -1, and B1 is not kept either, although it was valid.
		assertEquals(-1, sypara.fn_write_json_stream(new ByteArrayInputStream(bad.getBytes("UTF-8")), Db_Connect.getWrite(ctx)));
		got = rows(Db_Connect.getRead(ctx), null);
		assertEquals(1, got.size());
		assertEquals("A1", got.get(0).get("job_no"));
	}

	@Test
	public void aDatabaseThatCannotOpenIsAnError() {
		// The handle is closed before its file is deleted.
		Db_Connect.getWrite(ctx).close();
		ctx.deleteDatabase("library.db");
		// A directory at the database path cannot be opened, so both getters must throw instead of
		// returning a handle.
		ctx.getDatabasePath("library.db").mkdirs();
		try {
			Db_Connect.getRead(ctx);
			fail("getRead gave a handle");
		} catch (RuntimeException expected) {
		}
		try {
			Db_Connect.getWrite(ctx);
			fail("getWrite gave a handle");
		} catch (RuntimeException expected) {
		}
	}
}
