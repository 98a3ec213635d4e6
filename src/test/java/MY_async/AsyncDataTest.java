/*
 * Runs Async_data with DL_AEJOB inside a MyActivity and waits until the task is FINISHED. Then it
 * checks either the rows that landed in sypara or the single error entry in result_list. The
 * @Before method configures and opens the local database and stores the username; each test then
 * sets the password, which decides whether the stub backend accepts the login.
 */
package MY_async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MY_base.MyActivity;
import MY_data.LocalDbTest;
import MY_data.my_data;
import MY_helper.Db_Connect;
import MY_helper.helper_SharedPreferences;

import android.os.AsyncTask;

import com.example.hxchat.AppTestBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The aejob download from the stub backend's /api/Search/aejob_browse into the local table sypara. */
public class AsyncDataTest extends AppTestBase {

	private MyActivity act;

	@Before
	public void database() throws Exception {
		LocalDbTest.configure();
		// An activity built through its lifecycle gives the task and the database a Context.
		act = Robolectric.buildActivity(MyActivity.class).setup().get();
		// The database is opened before the task writes to it.
		new Db_Connect(act);
		helper_SharedPreferences.set_str_sp("username", "demo", act);
	}

	private Async_data download() {
		final Async_data task = new Async_data(act, Async_data.DL_AEJOB);
		task.execute();
		// execute runs in the background, so the test polls the task status until it reports
		// FINISHED.
		waitUntil("the aejob download", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		return task;
	}

	@Test
	public void aejobRowsLandInSypara() {
		helper_SharedPreferences.set_str_sp("password", "demo123", act);
		Async_data task = download();
		// An empty result_list means no error was recorded; its contents become the failure
		// message.
		assertTrue(task.result_list.toString(), task.result_list.isEmpty());
		// The task asks for flights from 2011-12-21 16:00 UTC on: the seed has two of them.
		ArrayList<HashMap<String, Object>> rows = my_data.getResultSet("sypara", null, null, null, null, null, "job_no",
				Db_Connect.getRead(act));
		// The rows come back ordered by job_no, so AE0002 is first.
		assertEquals(2, rows.size());
		assertEquals("AE0002", rows.get(0).get("job_no"));
		assertEquals("China Southern", rows.get(1).get("carr_name"));
		// A field with no value reads back as an empty string.
		assertEquals("", rows.get(1).get("pallet_id"));
	}

	@Test
	public void aRejectedLoginFillsResultList() {
		helper_SharedPreferences.set_str_sp("password", "wrong", act);
		Async_data task = download();
		// A rejected login leaves exactly one entry: status -1, the process code, and an error_msg
		// map whose status_code is 401.
		assertEquals(1, task.result_list.size());
		assertEquals(-1, task.result_list.get(0).get("status"));
		assertEquals(Async_data.DL_AEJOB, task.result_list.get(0).get("process"));
		assertEquals(401, ((java.util.Map<?, ?>) task.result_list.get(0).get("error_msg")).get("status_code"));
	}
}
