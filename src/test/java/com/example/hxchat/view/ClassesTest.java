/*
 * Tests the class screens against the stub backend: the teacher contacts list, my classes and
 * their members, the school and class search used to join a class, the kid picker and the
 * relationship picker. The small helpers build rows straight from a list's adapter, count rows
 * with -1 meaning no adapter yet, and fake a disconnected mobile network. searchAgain checks that
 * a new search answer only reaches the list once the UI thread runs it. openMyClasses logs in as
 * the parent and waits for her single class. Many checks read shared static state in PostallData
 * such as kids, kidslist and codep.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.R;
import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.database.PostallData;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubBackend;

/** Teachers, my classes, class members, joining a class, picking a kid and a relationship. */
public class ClassesTest extends AppTestBase {

	/**
	 * A null convertView makes the adapter inflate a fresh row, so rows are independent of the
	 * list's layout.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * -1 keeps "no adapter yet" apart from an empty list. Before a load a wait for 0 rows would
	 * otherwise pass too early, and a wait for 1 cannot match -1.
	 */
	private static int count(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * The shadow ConnectivityManager then reports the mobile network as DISCONNECTED, so the app's
	 * network check fails.
	 */
	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Types q; once the search has posted its answer, the list still shows the old rows until the UI thread takes it. */
	private void searchAgain(Activity a, final ListView list, String q, int before, final int after) throws Exception {
		((EditText) a.findViewById(R.id.edit_content)).setText(q);
		// This polls at most 500 × 20 ms, about 10 s, until the main looper has work queued,
		// meaning the search has posted its answer but the UI thread has not run it yet.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		assertEquals(before, count(list));
		waitUntil(q, () -> count(list) == after);
	}

	/**
	 * The logged-in parent belongs to exactly one class, so one row means the list has loaded.
	 */
	private yet_joinmyclass openMyClasses() {
		Act_home home = loginAsParent();
		home.findViewById(R.id.my_class).performClick();
		final yet_joinmyclass classes = startNext(home, yet_joinmyclass.class);
		final ListView list = (ListView) classes.findViewById(R.id.my_class_list);
		waitUntil("my classes", () -> count(list) == 1);
		return classes;
	}

	@Test
	public void teachersAreGroupedByPinyinLetterAndCanBeCalledOrChatted() throws Exception {
		Act_home home = loginAsParent();
		// a third teacher of 大一班, added after the other two, must sort first
		HttpURLConnection post = (HttpURLConnection) new URL(AllUrl.NetUrl + "/classes/1/teachers").openConnection();
		// The POST adds a third teacher through the backend's API with the token login stored, and
		// 200 confirms it was added before the list is opened.
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", "Bearer " + PostallData.Token);
		post.setRequestProperty("Content-Type", "application/json");
		OutputStream out = post.getOutputStream();
		out.write("{\"name\":\"安老师\",\"mobile\":\"13900000009\"}".getBytes("UTF-8"));
		out.close();
		assertEquals(200, post.getResponseCode());

		home.findViewById(R.id.but_techer).performClick();
		ye_contacts contacts = startNext(home, ye_contacts.class);
		final ListView list = (ListView) contacts.findViewById(R.id.phone_list);
		// Three rows are the two seeded teachers plus the one just posted.
		waitUntil("teachers", () -> count(list) == 3);
		// The pinyin initials are 安 A, 李 L and 张 Z, so the teacher posted last sorts first.
		String[][] expected = { { "A", "安老师", "13900000009" }, { "L", "李老师", "13900000001" }, { "Z", "张老师", "13900000003" } };
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			// Each row shows its letter header because no two teachers share an initial.
			assertEquals(View.VISIBLE, row.findViewById(R.id.catalog).getVisibility());
			assertEquals(expected[i][0], text(row, R.id.catalog));
			assertEquals(expected[i][1], text(row, R.id.text_name));
			assertEquals(expected[i][2], text(row, R.id.text_phone));
		}
		// Row 1 is 李老师. Its phone button should start ACTION_CALL with a tel: URI, and its message
		// button should open ChatActivity with the number in the "userId" extra.
		View li = row(list, 1);
		li.findViewById(R.id.text_but_phone).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		li.findViewById(R.id.text_but_msg).performClick();
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000001", chat.getStringExtra("userId"));
	}

	@Test
	public void teachersWithoutNetworkShowTheToast() {
		Act_home home = loginAsParent();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cut only after login, so logging in works but loading teachers ends in
		// the "没有网络" toast.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		home.findViewById(R.id.but_techer).performClick();
		startNext(home, ye_contacts.class);
		waitUntil("toast", () -> "没有网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myClassesListsTheKidsClassesAndOpensItsMembers() {
		yet_joinmyclass classes = openMyClasses();
		ListView list = (ListView) classes.findViewById(R.id.my_class_list);
		assertEquals("大一班", text(row(list, 0), R.id.myclass));
		// her one kid once, then the parent once
		assertEquals(2, PostallData.kids.size());
		// In PostallData.kids the kid's entry holds the name under "kname" and the parent's entry
		// under "name", while kidslist uses "name" for the kid.
		assertEquals("小明", PostallData.kids.get(0).get("kname"));
		assertEquals("王芳", PostallData.kids.get(1).get("name"));
		assertEquals("小明", PostallData.kidslist.get(0).get("name"));
		// The click hands the class id and name to yet_myclass as the "classid" and "name" extras.
		list.performItemClick(row(list, 0), 0, 0);
		Intent members = shadowOf(classes).getNextStartedActivity();
		assertEquals(yet_myclass.class.getName(), members.getComponent().getClassName());
		assertEquals("1", members.getStringExtra("classid"));
		assertEquals("大一班", members.getStringExtra("name"));
	}

	@Test
	public void classMembersShowTeachersAndParentsToCallChatAndInvite() {
		yet_joinmyclass classes = openMyClasses();
		ListView classList = (ListView) classes.findViewById(R.id.my_class_list);
		classList.performItemClick(row(classList, 0), 0, 0);
		yet_myclass members = startNext(classes, yet_myclass.class);
		final ListView teachers = (ListView) members.findViewById(R.id.teachers_list);
		ListView parents = (ListView) members.findViewById(R.id.parents_list);
		// Parents are checked without a wait of their own, so the test expects both lists to be
		// filled by the time the teachers are.
		waitUntil("members", () -> count(teachers) == 2);
		assertEquals("李老师", text(row(teachers, 0), R.id.text_name));
		assertEquals("张老师", text(row(teachers, 1), R.id.text_name));
		assertEquals(2, count(parents));
		View liu = row(parents, 1);
		assertEquals("刘强", text(liu, R.id.text_name));
		// text_namebai shows the parent's relationship to the kid.
		assertEquals("爸爸", text(liu, R.id.text_namebai));
		assertEquals("妈妈", text(row(parents, 0), R.id.text_namebai));

		liu.findViewById(R.id.text_but_phone).performClick();
		// Row 1 of the parents list is 刘强, whose number the call intent carries.
		assertEquals("tel:13800000003", shadowOf(members).getNextStartedActivity().getDataString());
		row(teachers, 1).findViewById(R.id.text_but_msg).performClick();
		assertEquals("13900000003", shadowOf(members).getNextStartedActivity().getStringExtra("userId"));
		members.findViewById(R.id.but_per).performClick();
		// The invite button opens ShareActivity titled with the class name.
		assertEquals("大一班", text(startNext(members, ShareActivity.class), R.id.title_top));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void joiningAClassSendsTheRequestAndSkipsToTheClass() throws Exception {
		yet_joinmyclass classes = openMyClasses();
		classes.findViewById(R.id.add_class).performClick();
		final yet_schools schools = startNext(classes, yet_schools.class);
		// the focused search box (its layout's requestFocus), which Robolectric's getCurrentFocus() only returns when set
		shadowOf(schools).setCurrentFocus(schools.findViewById(R.id.edit_content));
		final TextView hint = (TextView) schools.findViewById(R.id.text_butom);
		final ListView schoolList = (ListView) schools.findViewById(R.id.search_list);
		((EditText) schools.findViewById(R.id.edit_content)).setText("月亮");
		// "月亮" matches no school, so the hint appears with the query quoted inside it.
		waitUntil("no school hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals("没有您要找的幼儿园 “月亮”", hint.getHint().toString());
		((EditText) schools.findViewById(R.id.edit_content)).setText("阳光");
		waitUntil("schools", () -> schoolList.getVisibility() == View.VISIBLE && count(schoolList) == 1);
		assertEquals("阳光路1号", text(row(schoolList, 0), R.id.text_address));
		schoolList.performItemClick(row(schoolList, 0), 0, 0);

		final yet_addclass addclass = startNext(schools, yet_addclass.class);
		final ListView classList = (ListView) addclass.findViewById(R.id.search_list);
		((EditText) addclass.findViewById(R.id.edit_content)).setText("大一");
		waitUntil("classes", () -> classList.getVisibility() == View.VISIBLE && count(classList) == 1);
		classList.performItemClick(row(classList, 0), 0, 0);
		yet_AllInvite sent = startWhenStarted(addclass, yet_AllInvite.class);
		// StubBackend's private joinRequests list is read by reflection. The first request's text
		// must hold the kid and the requesting parent in JSON form.
		Field f = StubBackend.class.getDeclaredField("joinRequests");
		f.setAccessible(true);
		String request = ((List<Object>) f.get(backend)).get(0).toString();
		assertTrue(request, request.contains("\"kid\":{\"id\":\"1\",\"name\":\"小明\"}"));
		assertTrue(request, request.contains("\"requestedBy\":{\"id\":\"1\",\"name\":\"王芳\",\"mobile\":\"13800000001\"}"));

		assertEquals("大一班", text(sent, R.id.title_top));
		sent.findViewById(R.id.butskip).performClick();
		Intent next = shadowOf(sent).getNextStartedActivity();
		assertEquals(yet_myclass.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("classid"));
		// Once the request is sent, both search screens have finished, so going back skips past
		// them.
		assertTrue(schools.isFinishing() && addclass.isFinishing());
	}

	@Test
	public void myClassesKeepTheirRowsWhileAResumeReloadsThem() {
		final yet_joinmyclass classes = openMyClasses();
		ListView list = (ListView) classes.findViewById(R.id.my_class_list);
		// The identity of the loaded object is kept, because a reload replaces it and != then
		// shows the reload is done.
		final Object shown = classes.GetAllClass;
		new Instrumentation().callActivityOnResume(classes);
		// Right after resume the old row is still there, so the list is not emptied while it
		// reloads.
		assertEquals(1, count(list));
		waitUntil("reloaded", () -> classes.GetAllClass != shown);
		assertEquals(1, count(list));
		// two loads at once: each fills its own list and closes its own progress dialog
		new Instrumentation().callActivityOnResume(classes);
		new Instrumentation().callActivityOnResume(classes);
		// The wait ends only when no dialog that was shown is still showing, so each load closed
		// its own dialog.
		waitUntil("both loads", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals(1, count(list));
	}

	@Test
	public void addClassBeforeTheKidsAreLoadedOpensNothing() {
		Act_home home = loginAsParent();
		// Offline with an empty kids list, the kids cannot be loaded, so add_class must start
		// nothing.
		offline();
		PostallData.kids = new ArrayList<HashMap<String, Object>>();
		home.findViewById(R.id.my_class).performClick();
		yet_joinmyclass classes = startNext(home, yet_joinmyclass.class);
		classes.findViewById(R.id.add_class).performClick();
		assertNull(shadowOf(classes).getNextStartedActivity());
	}

	@Test
	public void searchesHandTheirRowsToTheUiThreadAndBackNeedsNoFocus() throws Exception {
		// This account's login leads straight to the school search and not to home.
		final ye_login login = login("13800000002", "123456");
		yet_schools schools = startWhenStarted(login, yet_schools.class);
		final ListView schoolList = (ListView) schools.findViewById(R.id.search_list);
		((EditText) schools.findViewById(R.id.edit_content)).setText("阳光");
		waitUntil("schools", () -> count(schoolList) == 1);
		// "幼儿园" matches two schools where "阳光" matched one, so the list must go from 1 row to 2.
		searchAgain(schools, schoolList, "幼儿园", 1, 2);
		schoolList.performItemClick(row(schoolList, 0), 0, 0);
		yet_addclass addclass = startNext(schools, yet_addclass.class);
		final ListView classList = (ListView) addclass.findViewById(R.id.search_list);
		((EditText) addclass.findViewById(R.id.edit_content)).setText("大一");
		waitUntil("classes", () -> count(classList) == 1);
		searchAgain(addclass, classList, "班", 1, 2);
		// No focus was set on this screen, so Robolectric's getCurrentFocus() returns null, and
		// back must still finish it.
		schools.findViewById(R.id.but_back).performClick();
		assertTrue(schools.isFinishing());
	}

	@Test
	public void aNewParentPicksAClassAndGoesOnToTheProfile() {
		final ye_login login = login("13800000002", "123456");
		yet_schools schools = startWhenStarted(login, yet_schools.class);
		final ListView schoolList = (ListView) schools.findViewById(R.id.search_list);
		((EditText) schools.findViewById(R.id.edit_content)).setText("星星");
		waitUntil("schools", () -> count(schoolList) == 1);
		schoolList.performItemClick(row(schoolList, 0), 0, 0);
		yet_addclass addclass = startNext(schools, yet_addclass.class);
		final TextView hint = (TextView) addclass.findViewById(R.id.text_butom);
		((EditText) addclass.findViewById(R.id.edit_content)).setText("大一");
		// The 星星 school has no "大一" class, so the hint shows the add_text_chint2 string instead of
		// rows.
		waitUntil("no class hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals(addclass.getString(R.string.add_text_chint2), hint.getHint().toString());
		final ListView classList = (ListView) addclass.findViewById(R.id.search_list);
		((EditText) addclass.findViewById(R.id.edit_content)).setText("小一");
		waitUntil("classes", () -> count(classList) == 1 && classList.getVisibility() == View.VISIBLE);
		classList.performItemClick(row(classList, 0), 0, 0);
		Intent profile = shadowOf(addclass).getNextStartedActivity();
		assertEquals(ye_up_infor.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the picked class's id and name, here class 3, 小一班.
		assertEquals("3", profile.getStringExtra("classid"));
		assertEquals("小一班", profile.getStringExtra("classname"));
		assertEquals("0", profile.getStringExtra("ids"));
	}

	@Test
	public void pickingAKidOpensTheSchoolSearchForIt() {
		// kidslist is filled by hand, so yet_checkkids runs without a login.
		PostallData.kidslist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> kid = new HashMap<String, Object>();
		kid.put("id", "1");
		kid.put("name", "小明");
		PostallData.kidslist.add(kid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), yet_checkkids.class);
		yet_checkkids kids = Robolectric.buildActivity(yet_checkkids.class, intent).setup().get();
		ListView list = (ListView) kids.findViewById(R.id.my_class_list);
		assertEquals("小明", text(row(list, 0), R.id.myclass));
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(kids).getNextStartedActivity();
		assertEquals(yet_schools.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("kid"));
		assertEquals("小明", next.getStringExtra("kname"));
		assertEquals("1", next.getStringExtra("type"));
	}

	@Test
	public void pickingARelationshipMarksTheCurrentOneAndStoresTheTappedCode() {
		Act_home home = loginAsParent();
		home.findViewById(R.id.infor).performClick();
		yet_Myinfor infor = startNext(home, yet_Myinfor.class);
		// The wait ends when the parent's relationship has loaded as MOTHER.
		waitUntil("relationship", () -> "MOTHER".equals(PostallData.codep));
		infor.findViewById(R.id.but_parent).performClick();
		yet_checkparents pick = startNext(infor, yet_checkparents.class);
		ListView list = (ListView) pick.findViewById(R.id.GridView);
		// There are six relationships. 爸爸 in row 0 is unmarked, while row 1 carries the mark for
		// the current MOTHER.
		assertEquals(6, count(list));
		assertEquals("爸爸", text(row(list, 0), R.id.regtis_yeiyei));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.icon_select).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.icon_select).getVisibility());
		list.performItemClick(row(list, 0), 0, 0);
		// Tapping row 0 stores its code, FATHER, and closes the picker.
		assertEquals("FATHER", PostallData.codep);
		assertTrue(pick.isFinishing());
	}
}
