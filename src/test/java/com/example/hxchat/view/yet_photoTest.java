/*
 * Robolectric tests of the class photo screen. photos() logs in, taps the photo tab and idles the
 * main looper until the first row shows both images. adapter() and row() turn the list's
 * header-wrapped adapter and visible children into item terms. The tests cover paging to a third
 * photo, a pull that swaps in a fresh adapter, saving a photo from a long-press popup, and a
 * manual refresh after an empty first load.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.HomeTabs;
import com.example.hxchat.R;
import com.example.hxchat.adapter.ImgAdaper;
import com.example.hxchat.bimp.FileUtils;
import com.example.hxchat.utils.RefreshListView;
import com.syrivel.image.loaderrunner.ImageNetworkCache;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * These tab shadows apply to every test here; realTabs() calls HomeTabs.enable() before each test,
 * so photos() can reach the photo tab's screen.
 */
@Config(shadows = { HomeTabs.RealTabHost.class, HomeTabs.RealTabSpec.class })
public class yet_photoTest extends AppTestBase {

	@Before
	public void realTabs() {
		HomeTabs.enable();
	}

	// The list wraps its ImgAdaper in a HeaderViewListAdapter for the header row, so counts and
	// identity checks must use the wrapped adapter.
	private static ImgAdaper adapter(RefreshListView list) {
		return (ImgAdaper) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row of adapter item i (the list's header row comes first). */
	private static View row(RefreshListView list, int i) {
		// getChildAt counts only visible children: item 0 with first visible position 0 is child 1
		// (past the header), and any row scrolled off gives null.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** Logs in, opens the photo tab and waits until its first row shows its photo and avatar (both null until loaded). */
	private RefreshListView photos(Act_home home) {
		home.findViewById(R.id.main_tab_ranklist).performClick();
		final RefreshListView list = (RefreshListView) HomeTabs.screen(home, R.string.photo)
				.findViewById(R.id.photo_listview);
		// Idling the looper inside the poll lets posted load and image callbacks run between
		// checks.
		waitUntil("photos", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return list.isShown() && adapter(list).getCount() >= 2 && row(list, 0) != null
					&& ((ImageView) row(list, 0).findViewById(R.id.img_id)).getDrawable() != null
					&& ((ImageView) row(list, 0).findViewById(R.id.text_img)).getDrawable() != null;
		});
		return list;
	}

	@Test
	public void photosFillTheListLoadMoreAndAPullRefreshes() {
		RefreshListView list = photos(loginAsParent());
		View row = row(list, 0);
		assertEquals("李老师", ((TextView) row.findViewById(R.id.text_me)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.text_time)).getText().toString().matches("2026-1\\d-\\d\\d \\d\\d:\\d\\d"));

		// the first page holds 2 of the class's 3 photos; scrolling to the end loads the next page
		assertEquals(2, adapter(list).getCount());
		// Each round scrolls half a list height until the end is reached and the next page's third
		// photo lands in the adapter.
		waitUntil("next page", () -> {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return adapter(list).getCount() == 3;
		});

		// Back at the top with the header in view, so the drag below starts a pull, not a scroll.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A refresh is seen as a new adapter instance, because the count falls back to 2 and can't
		// mark it.
		final ImgAdaper before = adapter(list);
		long t = SystemClock.uptimeMillis();
		// One gesture: down at y=10, move to y=250 after 50 ms, up at 100 ms, a 240 px pull from
		// the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 250, 0));
		waitUntil("refreshed", () -> adapter(list) != before);
		assertEquals(2, adapter(list).getCount());
	}

	@Test
	public void aLongPressSavesThePhoto() {
		RefreshListView list = photos(loginAsParent());
		// Position 1 counts the header row, so this long-presses item 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		// Exactly one .jpg in the save folder shows a single non-empty file was written.
		File[] saved = new File(FileUtils.getRootPath()).listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// a photo no longer in the cache is neither saved nor reported saved
		ImageNetworkCache.getInstance().clear();
		// Any toast after the cache is cleared would raise this count, so equality rules out every
		// message, not just the success one.
		int toasts = ShadowToast.shownToastCount();
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void aPullReloadsAfterAnEmptyFirstLoad() throws Exception {
		// 13800000004's class has no photos
		AllUrl.requestAccessToken("13800000004", "123456");
		final yet_photo screen = Robolectric.buildActivity(yet_photo.class).setup().get();
		// The loading dialog closing marks the end of the empty first load.
		waitUntil("first load", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The token now belongs to an account whose class has photos, so the manual refresh must
		// fetch 2 rows into a list that started empty.
		AllUrl.requestAccessToken("13800000001", "123456");
		screen.OnRefresh();
		final RefreshListView list = (RefreshListView) screen.findViewById(R.id.photo_listview);
		waitUntil("photos", () -> adapter(list).getCount() == 2);
	}
}
