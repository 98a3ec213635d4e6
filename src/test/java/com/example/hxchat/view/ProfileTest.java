/*
 * Tests the profile screens against the test backend. yet_Myinfor edits an existing parent's
 * profile and ye_up_infor completes or creates one. The tests fill the fields, drive the
 * relationship picker and the birthday dialog, and check each save by reading the backend back
 * through the app's own Net_web GET, whose parsed answer lands in AllUrl.json. An avatar change
 * goes from a popup to an image pick or the camera screen, started for a result, and then to a
 * crop request whose output file the test writes itself. Two Camera shadows are chosen per test
 * with @Config: one acts as a working device camera, the other fails to open.
 */
package com.example.hxchat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.AppTestBase;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.bimp.ImageService;
import com.example.hxchat.database.PostallData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	/** A picture as the gallery, the crop step or the camera would give it. */
	static final Path PICTURE = Paths.get("stubs/photos/photo-1.png");
	/**
	 * Decoded once when the class loads, because the tests compare shown bitmaps by width rather
	 * than by pixels.
	 */
	static final int PICTURE_WIDTH = BitmapFactory.decodeFile(PICTURE.toString()).getWidth();
	/** 王芳's avatar in the seed */
	static final int AVATAR_WIDTH = BitmapFactory.decodeFile("stubs/photos/avatar-wangfang.png").getWidth();

	/** The device's camera: Robolectric's camera hands over no bytes, a device hands over its picture. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The real Camera is handed back to the picture callback as the camera argument, as the
		 * platform does.
		 */
		@RealObject
		private Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// ShadowCamera tracks startPreview and stopPreview, so taking a picture outside a
			// preview fails as it does on a device.
			if (!isPreviewing()) {
				throw new RuntimeException("takePicture failed");
			}
			try {
				// Only the jpeg callback is called, and it gets the file's bytes; the shutter and
				// raw callbacks are never called.
				jpeg.onPictureTaken(Files.readAllBytes(PICTURE), real);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}

		/** A device takes only preview sizes it lists. */
		@Implementation
		protected void setParameters(Camera.Parameters p) {
			// A camera screen that sets a preview size it did not pick from
			// getSupportedPreviewSizes fails here; the camera test lays the surface out at an odd
			// 177x143 to catch that.
			if (!p.getSupportedPreviewSizes().contains(p.getPreviewSize())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(p);
		}
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int id) {
			// Every open(id) call fails, so the camera screen must get through without a Camera.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The camera screen once its preview surface is created and laid out at width x height. */
	private static CameraActivity surfaceLaidOut(CameraActivity cam, int width, int height) {
		SurfaceView preview = (SurfaceView) cam.findViewById(R.id.camera_preview);
		// Robolectric never creates a surface, so each registered callback gets surfaceCreated and
		// then surfaceChanged in the platform's order; the screen sees the surface only through
		// these calls.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
			cb.surfaceChanged(preview.getHolder(), 0, width, height);
		}
		return cam;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The next started activity, built by a controller so that the test can pause and resume it. */
	private <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the controller returned
		// is a resumed, visible screen.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Drawer row "infor" of the home screen opens my profile; waits until parent, kid and classes are shown. */
	private ActivityController<yet_Myinfor> openMyInfor(Act_home home) {
		home.findViewById(R.id.infor).performClick();
		final ActivityController<yet_Myinfor> c = next(home, yet_Myinfor.class);
		// The wait needs both the schools text and the upload token, Tokenphoto; a test clears
		// Tokenphoto first to prove the screen fetched it again.
		waitUntil("profile", () -> text(c.get(), R.id.text_schools).length() > 0 && PostallData.Tokenphoto != null);
		return c;
	}

	/** but_parent opens the relationship picker; row 0 is 爸爸. */
	private void pickFather(ActivityController<? extends Activity> c) {
		c.get().findViewById(R.id.but_parent).performClick();
		yet_checkparents picker = startNext(c.get(), yet_checkparents.class);
		((ListView) picker.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
		// The profile screen is taken through pause and resume, as returning from the picker
		// would, before the relationship text is read.
		c.pause().resume();
	}

	private void pickBirthday(Activity a, int y, int m, int d) {
		a.findViewById(R.id.but_birthday).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: (2021, 2, 4) is shown as 2021-03-04.
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted click and date-set work before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The parent record the backend now holds for mobile, read with the app's own GET. */
	private JSONObject parent(String mobile) throws Exception {
		// The parse is expected to answer "1", and its body is read from the static AllUrl.json,
		// so no other request may run between these two lines.
		assertEquals("1", new Net_web(null).readParse(AllUrl.NetUrl + "/parents/search?mobile=" + mobile));
		return AllUrl.json.getJSONObject("data");
	}

	private JSONObject me() throws Exception {
		assertEquals("1", new Net_web(null).readParse(AllUrl.NetUrl + "/users"));
		// The first entry of /users' data array is taken as the logged-in user.
		return AllUrl.json.getJSONArray("data").getJSONObject(0);
	}

	/** img_head opens the popup; button is clicked there; the activity then started for a result is returned. */
	private IntentForResult choose(Activity a, int button, String action) {
		a.findViewById(R.id.img_head).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		// Choosing an item must dismiss the popup.
		assertFalse(popup.isShowing());
		IntentForResult started = shadowOf(a).peekNextStartedActivityForResult();
		// With an action, the request's action is checked and the request is taken off the queue
		// so the next one read is the crop; with null it is only peeked and stays queued.
		if (action != null) {
			assertEquals(action, started.intent.getAction());
			shadowOf(a).getNextStartedActivityForResult();
		}
		return started;
	}

	/** Hands a picture back to the screen that asked for it; the screen then asks to crop it. */
	private IntentForResult cropFrom(Activity a, IntentForResult asked, int code, Intent picture) {
		// The result goes back under the original request's code, and the screen answers by
		// starting a crop.
		shadowOf(a).receiveResult(asked.intent, code, picture);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		return crop;
	}

	@Test
	public void myProfileShowsParentKidAndClasses() {
		// Cleared so that openMyInfor's wait on Tokenphoto proves the profile screen fetched a new
		// one.
		PostallData.Tokenphoto = null;
		yet_Myinfor my = openMyInfor(loginAsParent()).get();
		assertEquals("王芳", text(my, R.id.text_jname));
		assertEquals("13800000001", text(my, R.id.text_phone));
		assertEquals("妈妈", text(my, R.id.text_parsion));
		assertEquals("小明", text(my, R.id.text_name));
		assertEquals("2020-05-01", text(my, R.id.birthday));
		assertTrue(shown(my, R.id.sex_but1));
		// Each class name is followed by a space and each school name by a comma, so a single
		// entry keeps its separator.
		assertEquals("大一班 ", text(my, R.id.text_class));
		assertEquals("阳光幼儿园,", text(my, R.id.text_schools));
		final ImageView head = (ImageView) my.findViewById(R.id.img_head);
		// The avatar loads after the texts, so its width is awaited separately.
		waitUntil("avatar", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == AVATAR_WIDTH);
	}

	@Test
	public void editAndSaveReadsBackAndUpdatesDrawer() throws Exception {
		Act_home home = loginAsParent();
		ActivityController<yet_Myinfor> c = openMyInfor(home);
		yet_Myinfor my = c.get();
		type(my, R.id.text_jname, "");
		my.findViewById(R.id.but_complete).performClick();
		// The guardian name is checked before the child's name.
		assertEquals("监护人姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(my, R.id.text_jname, "王芳芳");
		type(my, R.id.text_name, "");
		my.findViewById(R.id.but_complete).performClick();
		assertEquals("宝宝姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(my, R.id.text_name, "小红");
		// Clicking the visible sex_but1 flips the child's sex; after reopening, sex_but2 is the
		// one shown.
		my.findViewById(R.id.sex_but1).performClick();
		pickBirthday(my, 2021, 2, 4);
		assertEquals("2021-03-04", text(my, R.id.birthday));
		pickFather(c);
		assertEquals("爸爸", text(my, R.id.text_parsion));
		my.findViewById(R.id.but_complete).performClick();
		// A successful save finishes the screen.
		waitUntil("saved", () -> my.isFinishing());
		assertEquals(my.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

		yet_Myinfor again = openMyInfor(home).get();
		assertEquals("王芳芳", text(again, R.id.text_jname));
		assertEquals("小红", text(again, R.id.text_name));
		assertEquals("2021-03-04", text(again, R.id.birthday));
		assertEquals("爸爸", text(again, R.id.text_parsion));
		assertTrue(shown(again, R.id.sex_but2));
		// No photo was chosen, so the seeded avatar link is unchanged.
		assertEquals("http://photos.example/avatar-wangfang.png", me().getString("avatar"));
		// The drawer name is refreshed in the home screen's onResume, which is called directly
		// here.
		new Instrumentation().callActivityOnResume(home);
		assertEquals("王芳芳", text(home, R.id.my_left_name));
	}

	@Test
	public void invitedParentCompletesProfileFromFeed() throws Exception {
		final ye_login login = login("13800000004", "123456");
		// Login is finished once it starts the next screen.
		waitUntil("home", () -> shadowOf(login).peekNextStartedActivity() != null);
		// the feed (the home screen's first tab) answers "-1" to a profile that is not complete
		final ye_Activity feed = Robolectric.buildActivity(ye_Activity.class).setup().get();
		waitUntil("feed's answer", () -> feed.isFinishing());
		ActivityController<ye_up_infor> c = next(feed, ye_up_infor.class);
		final ye_up_infor up = c.get();
		// The birthday placeholder shows that the child record has loaded with no birthday set.
		waitUntil("kid", () -> text(up, R.id.birthday).equals("请输入宝宝生日"));
		assertEquals("中二班 ", text(up, R.id.text_class));
		assertEquals("阳光幼儿园,", text(up, R.id.text_schools));
		pickFather(c);
		type(up, R.id.text_jname, "陈静");
		type(up, R.id.text_name, "陈小宇");
		up.findViewById(R.id.sex_but1).performClick();
		up.findViewById(R.id.but_complete).performClick();
		// Saving with the placeholder still in the birthday field is refused.
		assertEquals("生日信息输入不正确", ShadowToast.getTextOfLatestToast());
		// Month 8 is September, which is read back as 2020-09-09.
		pickBirthday(up, 2020, 8, 9);
		up.findViewById(R.id.but_complete).performClick();
		waitUntil("saved", () -> up.isFinishing());
		assertEquals(up.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertEquals("FATHER", parent("13800000004").getJSONObject("relationship").getString("code"));
		// no photo was chosen: the avatar stays as it was
		assertTrue(me().isNull("avatar"));
		// Completing the profile sets the user's status to "1".
		assertEquals("1", me().getString("status"));

		// The form is rebuilt from the same intent to prove the saved data loads back.
		final ye_up_infor again = Robolectric.buildActivity(ye_up_infor.class, up.getIntent()).setup().get();
		waitUntil("saved kid", () -> text(again, R.id.text_name).equals("陈小宇"));
		assertEquals("陈静", text(again, R.id.text_jname));
		assertEquals("2020-09-09", text(again, R.id.birthday));
		assertTrue(shown(again, R.id.sex_but2));
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
		final yet_Myinfor my = openMyInfor(loginAsParent()).get();
		IntentForResult crop = cropFrom(my, choose(my, R.id.item_popupwindows_Photo, Intent.ACTION_PICK),
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop request names its output file in EXTRA_OUTPUT. The test writes the picture
		// there as a crop app would, then answers RESULT_OK with an empty intent, so the screen
		// reads the file.
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(out.toPath(), Files.readAllBytes(PICTURE));
		shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) my.findViewById(R.id.img_head)).getDrawable()).getBitmap();
		assertEquals(PICTURE_WIDTH, shown.getWidth());

		my.findViewById(R.id.but_complete).performClick();
		waitUntil("saved", () -> my.isFinishing());
		String avatar = me().getString("avatar");
		// An uploaded avatar's link starts with the photo host's prefix, which is what tells it
		// apart from the seeded one.
		assertTrue(avatar, avatar.startsWith("http://photos.example/9ye"));
		// The app's photo cache holds the same link.
		assertEquals(avatar, PostallData.photoCache);
		assertEquals(PICTURE_WIDTH, new ImageService(my).getImage(avatar).getWidth());
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void cameraTakesRetakesAndKeeps() throws Exception {
		final yet_Myinfor my = openMyInfor(loginAsParent()).get();
		// The camera route starts no action-checked request, so the request stays queued and is
		// later answered as shot.
		IntentForResult shot = choose(my, R.id.item_popupwindows_camera, null);
		final CameraActivity cam = surfaceLaidOut(startNext(my, CameraActivity.class), 177, 143);
		// save_pic takes a picture and switches to the preview layout.
		cam.findViewById(R.id.save_pic).performClick();
		assertTrue(shown(cam, R.id.lin_showPreview));
		// the camera key while the picture is shown takes none
		cam.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		// img_back discards the picture and returns to the taking layout.
		cam.findViewById(R.id.img_back).performClick();
		assertTrue(shown(cam, R.id.lin_takephoto));
		cam.findViewById(R.id.save_pic).performClick();
		// The second picture is kept with img_ok.
		cam.findViewById(R.id.img_ok).performClick();
		waitUntil("picture saved", () -> cam.isFinishing());
		Intent result = shadowOf(cam).getResultIntent();
		// The camera screen answers with result code 1, which is Activity.RESULT_FIRST_USER and
		// not RESULT_OK.
		assertEquals(1, shadowOf(cam).getResultCode());
		byte[] saved = Files.readAllBytes(Paths.get(result.getData().getPath()));
		// The first two bytes are the JPEG start-of-image marker.
		assertTrue("a JPEG file", saved[0] == (byte) 0xFF && saved[1] == (byte) 0xD8);
		IntentForResult crop = cropFrom(my, shot, shadowOf(cam).getResultCode(), result);
		// The crop is asked for the file the camera screen saved.
		assertEquals(result.getData(), crop.intent.getData());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void cameraThatCannotOpenTakesNoPicture() {
		yet_Myinfor my = openMyInfor(loginAsParent()).get();
		choose(my, R.id.item_popupwindows_camera, null);
		// Laying out the surface opens the camera, which fails here.
		CameraActivity cam = surfaceLaidOut(startNext(my, CameraActivity.class), 176, 144);
		cam.findViewById(R.id.save_pic).performClick();
		// With no camera the click takes no picture, and the taking layout stays shown.
		assertTrue(shown(cam, R.id.lin_takephoto));
	}

	@Test
	public void profileLoadsWhenTheTokenIsRefreshed() {
		Act_home home = loginAsParent();
		// The stored tokens are made invalid, and the profile must still load.
		backend.expireTokens();
		assertEquals("王芳", text(openMyInfor(home).get(), R.id.text_jname));
	}

	@Test
	public void cancelledCropKeepsTheAvatar() throws Exception {
		final yet_Myinfor my = openMyInfor(loginAsParent()).get();
		// The crop request is never answered, so no avatar file is produced.
		cropFrom(my, choose(my, R.id.item_popupwindows_Photo, Intent.ACTION_PICK),
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		my.findViewById(R.id.but_complete).performClick();
		waitUntil("saved", () -> my.isFinishing());
		// Saving after the unanswered crop leaves the seeded avatar link in place.
		assertEquals("http://photos.example/avatar-wangfang.png", me().getString("avatar"));
	}

	@Test
	public void newParentJoinsClass() throws Exception {
		login("13800000002", "123456");
		// This account has no parent record; the form needs the login's token and infodata.
		waitUntil("token", () -> PostallData.Token != null && !PostallData.infodata.isEmpty());
		PostallData.Tokenphoto = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ye_up_infor.class);
		// The form is built by hand with the class and school extras it reads.
		intent.putExtra("ids", "0");
		intent.putExtra("classname", "大一班");
		intent.putExtra("schools", "阳光幼儿园");
		intent.putExtra("schoolid", "1");
		intent.putExtra("classid", "1");
		intent.putExtra("inv", false);
		ActivityController<ye_up_infor> c = Robolectric.buildActivity(ye_up_infor.class, intent).setup();
		ye_up_infor up = c.get();
		// The class extra is shown as given, without the trailing space the loaded profile adds.
		assertEquals("大一班", text(up, R.id.text_class));
		// No photo can be uploaded before the upload token arrives.
		waitUntil("upload token", () -> PostallData.Tokenphoto != null);
		up.findViewById(R.id.but_complete).performClick();
		// On this form an empty relationship is the first thing refused.
		assertEquals("家长关系不能为空", ShadowToast.getTextOfLatestToast());
		pickFather(c);
		type(up, R.id.text_jname, "赵刚");
		type(up, R.id.text_name, "赵小丽");
		up.findViewById(R.id.sex_but1).performClick();
		// a crop that never came back: no photo was stored
		cropFrom(up, choose(up, R.id.item_popupwindows_Photo, Intent.ACTION_PICK),
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		up.findViewById(R.id.but_complete).performClick();
		// A new parent is taken to the home screen after saving.
		startWhenStarted(up, Act_home.class);
		JSONObject p = parent("13800000002");
		assertEquals("赵刚", p.getString("name"));
		assertEquals("FATHER", p.getJSONObject("relationship").getString("code"));
		assertEquals("大一班", p.getJSONArray("classes").getJSONObject(0).getString("name"));
		assertEquals("赵小丽", p.getJSONArray("kids").getJSONObject(0).getString("name"));
		// The saved guardian name is also stored in PostallData.cName.
		assertEquals("赵刚", PostallData.cName);
		// no link to the photo that was never stored
		assertFalse(me().getString("avatar").startsWith("http://photos.example/9ye"));
	}
}
