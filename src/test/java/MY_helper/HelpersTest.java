/*
 * Robolectric tests for the base library's helpers, one helper per test: date parsing, formatting,
 * differences and zone shifts; writing and deleting an app file; calls to the stub backend's /sms
 * endpoint; starting an activity from an AsyncTask; connectivity checks; and the bitmap cache with
 * CanvasPaint. The tests share state only through statics: GLOBAL_VAR.DYNAMIC_LABEL, the
 * ImageNetworkCache singleton and the backend that StubBackend.start() returns. Each helper is
 * used through chained setters, so the order of the calls sets which format or input is in force.
 */
package MY_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import MY_base.MyActivity;
import MY_global.GLOBAL_VAR;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.itdept.itandroidbase.R;
import com.syrivel.image.loaderrunner.CanvasPaint;
import com.syrivel.image.loaderrunner.ImageNetworkCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubBackend;

/** The base library's helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void dateTimeHelperFormatsDiffsAndShiftsZones() {
		// The first format only parses "05/08/2006" as day 05, month 08. The format set after
		// setVal governs the output, giving "2006-08-05".
		assertEquals("2006-08-05", new MY_DateTimeHelper().use_format("dd/MM/yyyy").setVal("05/08/2006")
				.use_format("yyyy-MM-dd").get_String_output("DATE"));
		// A .NET "T" between date and time is read as a space.
		MY_DateTimeHelper h = new MY_DateTimeHelper().use_format("yyyy-MM-dd HH:mm:ss").setVal("2024-02-28T23:30:00");
		// The compare value is parsed with the format in force, "yyyy-MM-dd HH:mm:ss".
		h.setCompareVal("2024-02-27 22:00:00");
		// From 2024-02-27 22:00 to 2024-02-28 23:30 is 25.5 hours. The day difference is 1, and
		// the hour difference is the whole 25 hours, with the half hour dropped.
		assertEquals(1, (int) h.get_day_diff());
		assertEquals(25, (int) h.get_hour_diff());
		// set_revertCompare(true) returns the helper, so the call chains, and it flips the sign of
		// the same 25-hour gap.
		assertEquals(-25, (int) h.set_revertCompare(true).get_hour_diff());
		// 8.0 to -5.5 moves the value back 13.5 hours.
		assertEquals("2024-02-28 10:00:00", h.changeTimeZone(8.0, -5.5).get_String_output("DATETIME"));
		// A time zone changes only the text.
		MY_DateTimeHelper utc = new MY_DateTimeHelper().use_format("HH:mm").setVal(0L)
				.set_timezone(TimeZone.getTimeZone("GMT+08:00"));
		// Epoch 0 shown in GMT+8 reads 08:00, while the stored instant stays at 0 ms.
		assertEquals("08:00", utc.get_String_output("DATETIME"));
		assertEquals(0L, utc.getTimeInMillis());
		try {
			// The text lacks the time part that the format requires, so parsing must throw
			// IllegalArgumentException. The empty catch is the passing path.
			h.setCompareVal("2024-02-27");
			fail("a compare date that does not match the format was taken");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void fileManagerWritesAndDeletesALocalFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// In LOCAL mode the file goes under the app's files directory with the given name, as the
		// next assert checks.
		FileManager fm = new FileManager(ctx, FileManager.LOCAL, "aejob.data");
		File f = fm.writeFile(new ByteArrayInputStream("[1,2]".getBytes("UTF-8")));
		assertEquals(new File(ctx.getFilesDir(), "aejob.data"), f);
		assertEquals("[1,2]", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		fm.deleteFile();
		assertFalse(f.exists());
		// A stream that fails during the read makes writeFile return null instead of throwing.
		assertNull(fm.writeFile(new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		}));
	}

	@Test
	public void webApiClientReadsPlainAnswers() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		URI sms = new URI(StubBackend.start().url() + "/sms");
		String in = "{\"mobile\":\"13800000000\"}";
		// Asked for a plain (not gzip) answer, the client reads the body as it is; a delete's answer has no error.
		Obj_web_response r = new Web_api_client(ctx).set_input_val(in).set_encoding("identity").fn_conn_login(false, sms);
		assertTrue(String.valueOf(r.obj), r.obj.get("result").toString().contains("13800000000"));
		// Here the address is built from host:port and the service name, not from a full URI.
		r = new Web_api_client(ctx).set_send_addr(sms.getAuthority()).set_service_name("sms").set_input_val(in)
				.set_encoding("identity").fn_conn_web_api();
		assertTrue(String.valueOf(r.obj), r.obj.get("result").toString().contains("13800000000"));
		r = new Web_api_client(ctx).set_input_val(in).fn_conn_Delete(sms);
		// A delete counts as successful when the response map has no "error_handle_msg" key.
		assertFalse(r.obj.toString(), r.obj.containsKey("error_handle_msg"));
	}

	@Test
	public void startActivityAsyncStartsTheIntentBehindALoadingDialog() {
		MyActivity act = Robolectric.buildActivity(MyActivity.class).setup().get();
		// DYNAMIC_LABEL is static. The entry put here is what GLOBAL_VAR.t returns for
		// "msg_get_data" below.
		GLOBAL_VAR.DYNAMIC_LABEL.put("msg_get_data", "加载中");
		Intent next = new Intent(act, MyActivity.class);
		Async_start_activity task = new Async_start_activity(act, next);
		task.execute();
		// Polls at most 500 times, each time idling the main looper and then sleeping 10 ms, which
		// is roughly a 5 s ceiling. The idling lets the task's main-thread callbacks run.
		for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		// The task's visible effect is starting the intent it was given from act.
		assertEquals(next.getComponent(), shadowOf(act).getNextStartedActivity().getComponent());
		// t(default, code) returns the label stored for the code, and the default when the code is
		// absent.
		assertEquals("加载中", GLOBAL_VAR.t("Loading. Please wait.", "msg_get_data"));
		assertEquals("Loading. Please wait.", GLOBAL_VAR.t("Loading. Please wait.", "no_code"));
		// The one-argument form returns a fixed "**GLOBAL_VAR Not Found**" marker for a missing
		// code.
		assertEquals("**GLOBAL_VAR Not Found**", GLOBAL_VAR.t("no_code"));
	}

	@Test
	public void connManagerFollowsTheNetworkState() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is disconnected and Wi-Fi is connected, so only the Wi-Fi checks below should
		// report online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(ConnManager.isNetworkOnline(ctx));
		assertTrue(ConnManager.isNetworkOnline(ctx, ConnManager.WIFI));
		assertFalse(ConnManager.isNetworkOnline(ctx, ConnManager.MOBILE));
		assertFalse(ConnManager.isNetworkOnline(ctx, ConnManager.WIFI, ConnManager.WIFI));
	}

	@Test
	public void imageCacheAndShadowPaint() {
		// The cache is keyed by URL string. A lookup returns the very same Bitmap instance, and
		// after remove it returns null.
		ImageNetworkCache cache = ImageNetworkCache.getInstance();
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		cache.addBitmapToCache("http://photos.example/a", bmp);
		assertSame(bmp, cache.getBitmapFromCache("http://photos.example/a"));
		cache.remove("http://photos.example/a");
		assertNull(cache.getBitmapFromCache("http://photos.example/a"));

		// Builds the paint from a drawable resource with a 40 x 40 size. The test only requires a
		// bitmap at least 40 wide.
		CanvasPaint shadow = new CanvasPaint(RuntimeEnvironment.getApplication(), R.drawable.checked, 40, 40);
		assertNotNull(shadow.getBitmap());
		assertTrue(shadow.getBitmap().getWidth() >= 40);
	}
}
