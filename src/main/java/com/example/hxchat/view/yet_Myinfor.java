/*
 * Activity for viewing and editing a parent profile together with one child's details, including
 * an optional new round-cornered avatar. On creation it reads username and id from
 * PostallData.infodata, then StartR fetches an upload token and the parent record on a worker
 * thread. sendmessageHandler fills the fields on the main thread and starts findClassByKid, which
 * posts class and school names back as message 1. A new avatar goes through PopupWindows, then the
 * camera or gallery, then the system crop into the app cache under filename. The complete button
 * uploads that file first through save when one exists, and otherwise sends the profile straight
 * away with messageUpload.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.async.Async_Put_Teachers;
import com.example.hxchat.bimp.Bimp;
import com.example.hxchat.bimp.FileUtils;
import com.example.hxchat.bimp.ImageService;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.photo.FormUploader;
import com.example.hxchat.photo.UploadOptions;
import com.example.hxchat.utils.LogDog;
import com.qiniu.android.http.HttpManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yet_Myinfor extends JPushActivity implements View.OnClickListener {
	private TextView but_complete, text_parsion, birthday, text_class, text_schools, back, text_phone1;
	private EditText text_name, text_jname, text_km;
	private ImageService service;
	private ImageView img_head;
	private RelativeLayout but_parent, sex_but1, sex_but2, but_birthday;
	private static final int TAKE_PICTURE = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CUT_PHOTO_REQUEST_CODE = 2;
	private static final int SELECTIMG_SEARCH = 3;
	private String mobile;
	private Uri photoUri;
	private String path = "";
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	private Handler handler = new Handler();
	/**
	 * Avatar value from the server record, loaded by loadPhoto and sent back unchanged by
	 * messageUpload when no new photo has been uploaded.
	 */
	private String avatar = null;
	/**
	 * Gender code as a string: "1" goes with sex_but1 visible and "2" with sex_but2 visible, and
	 * the default "2" is sent if the server gives no gender.
	 */
	private String text_sex = "2";
	private String id = null;
	private String pid = null;
	/**
	 * Null until startPhotoZoom launches a crop; a non-null value makes the complete button upload
	 * the cached file before sending the profile.
	 */
	private String filename;
	/**
	 * Id of the first child in the server's kids array; 0 until sendmessageHandler sets it, and
	 * sent as "sid".
	 */
	private int kid;
	private TextView text_classs, text_school;
	private float dp;
	private String sid = null;
	/**
	 * Upload key stored only after a successful upload; when set, messageUpload builds the avatar
	 * URL from it.
	 */
	private String photo = null;
	private UploadManager uploadManager;
	private FormUploader formUploader;
	private String username = null;
	Handler resHandler = null;

	Handler resd = null;
	private StringBuilder builder;

	ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_infor);

		uploadManager = new UploadManager();
		formUploader = new FormUploader();

		service = new ImageService(this._context);

		// Adds this activity to the shared static list PostallData.yetactivityList.
		PostallData.yetactivityList.add(this);

		initView();
		setOnClickListener();

	}

	@Override
	public void finish() {
		super.finish();

	}

	private void setOnClickListener() {
		but_complete.setOnClickListener(this);
		img_head.setOnClickListener(this);
		back.setOnClickListener(this);
		but_parent.setOnClickListener(this);
		sex_but2.setOnClickListener(this);
		sex_but1.setOnClickListener(this);
		but_birthday.setOnClickListener(this);
	}

	private void initView() {

		but_complete = (TextView) findViewById(R.id.but_complete);
		text_parsion = (TextView) findViewById(R.id.text_parsion);
		text_name = (EditText) findViewById(R.id.text_name);
		birthday = (TextView) findViewById(R.id.birthday);
		text_class = (TextView) findViewById(R.id.text_class);
		text_jname = (EditText) findViewById(R.id.text_jname);
		text_schools = (TextView) findViewById(R.id.text_schools);
		but_parent = (RelativeLayout) findViewById(R.id.but_parent);
		sex_but1 = (RelativeLayout) findViewById(R.id.sex_but1);
		sex_but2 = (RelativeLayout) findViewById(R.id.sex_but2);
		but_birthday = (RelativeLayout) findViewById(R.id.but_birthday);
		img_head = (ImageView) findViewById(R.id.img_head);
		back = (TextView) findViewById(R.id.but_back);
		text_phone1 = (TextView) findViewById(R.id.text_phone);
		inidata();
	}

	/**
	 * Each pass overwrites username and id, so the last map in infodata wins; an empty list leaves
	 * both null, and search then builds its URL with the text "null".
	 */
	private void inidata() {

		for (int i = 0; i < PostallData.infodata.size(); i++) {
			Map map = PostallData.infodata.get(i);
			username = (String) map.get("username");
			id = (String) map.get("id");
		}
		StartR();
		// StartR only starts a thread, so this text is replaced later by the mobile value that
		// sendmessageHandler reads from the server reply.
		text_phone1.setText(mobile);
	}

	/**
	 * Fetches the avatar on a new thread so the main thread does not wait on it, then posts the
	 * bitmap back to the main thread with corners rounded at radius 50; any exception is only
	 * printed.
	 */
	private void loadPhoto() {
		new Thread() {
			@Override
			public void run() {
				try {
					handler.post(new Runnable() {
						@Override
						public void run() {

						}
					});
					final android.graphics.Bitmap image = service
							.getImage(avatar);

					handler.post(new Runnable() {
						@Override
						public void run() {
							img_head.setImageBitmap(Bimp.toRoundCorner(image,
									50));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			new PopupWindows(this, img_head);
			break;
		case R.id.but_back:
			finish();
			break;
		// A null filename means no photo has been picked, so the profile is sent directly;
		// otherwise save uploads the image and its completion handler calls messageUpload.
		case R.id.but_complete:
			if (filename == null) {
				messageUpload();
			} else
				save();
			break;
		case R.id.but_parent:
			Intent intent = new Intent(this, yet_checkparents.class);
			startActivity(intent);
			break;
		// Each sex layout, when tapped, hides itself, shows the other one and sets the code that
		// the shown layout stands for.
		case R.id.sex_but1:
			sex_but2.setVisibility(View.VISIBLE);
			sex_but1.setVisibility(View.GONE);
			text_sex = "2";
			break;
		case R.id.sex_but2:
			sex_but2.setVisibility(View.GONE);
			sex_but1.setVisibility(View.VISIBLE);
			text_sex = "1";
			break;
		case R.id.but_birthday:
			// The picker opens on dateAndTime, which holds the last date picked or the current
			// date if none has been picked.
			new DatePickerDialog(this, dateSetListener, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH),
					dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
	}

	/**
	 * Gathers the form into a map and sends it through Async_Put_Teachers only when all three
	 * checks pass, in this order: guardian name, child name, then birthday. For example, with both
	 * names empty only the guardian-name toast is shown.
	 */
	private void messageUpload() {
		String kname = text_name.getText().toString();
		String phone = text_phone1.getText().toString();
		String pname = text_jname.getText().toString();
		String birthdays = birthday.getText().toString();

		HashMap<String, String> item = new HashMap<String, String>();
		item.put("phone", phone);
		item.put("kname", kname);
		item.put("pname", pname);
		item.put("code", PostallData.codep);
		item.put("pid", pid);
		// The child id goes under "sid" as text, so kid 42 becomes "42".
		item.put("sid", kid + "");
		item.put("sex_s", text_sex);
		item.put("birthday", birthdays);
		if (photo != null)
			item.put("avatar", "http://photos.example/" + photo);
		else
			item.put("avatar", avatar);
		item.put("id", id);
		item.put("name", pname);

		if (!pname.equals("")) {
			if (!kname.equals("")) {
				// This placeholder is the text sendmessageHandler shows when the server birthdate
				// is "null"; picking a date replaces it with a yyyy-MM-dd string.
				if (!birthdays.equals("请输入宝宝生日")) {
					Async_Put_Teachers async_Put_Teachers = new Async_Put_Teachers(
							_context, item, this);
					async_Put_Teachers.execute();

				} else
					Toast.makeText(_context, "生日信息输入不正确", Toast.LENGTH_SHORT)
							.show();
			} else {
				Toast.makeText(_context, "宝宝姓名不能为空", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(_context, "监护人姓名不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	private void save() {
		// The dialog shown here is dismissed in the completion handler below, before messageUpload
		// runs.
		showProgressDialog();
		File tempFile = new File(
				FileUtils.getAppCache2() + filename);
		// Token read by Tokenphoto during StartR; it stays null if no token has been found yet.
		String token = PostallData.Tokenphoto;
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:foo", "foovals");
		UploadOptions opt = new UploadOptions(params, null, true,
				new UpProgressHandler() {
					public void progress(String key, double percent) {
					}
				}, null);

		// The upload key is "9ye" plus the current millis. The completion handler stores it in
		// photo only when the upload succeeded, and messageUpload then builds the avatar URL from
		// that key; a failed upload keeps the avatar as it was.
		formUploader.upload(new HttpManager(), tempFile, "9ye"
				+ System.currentTimeMillis(), token, new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				progressDlg.dismiss();
				if (info.statusCode == 200)
					photo = key;
				else
					Toast.makeText(_context, "头像上传失败", Toast.LENGTH_SHORT).show();
				messageUpload();
			}
		}, opt);
	}

	/** 照相 获取图片 */
	public void photo() {

		// Opens CameraActivity with a request code of TAKE_PICTURE; onActivityResult expects
		// CameraActivity.CAMERASUCCESS and a data URI, which it passes to the crop step.
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("PICPATH",
				FileUtils.getRootPath());
		intent.putExtra("CAMERARESOLUTION", 100);
		intent.putExtra("CALLBACK", true);
		intent.putExtra("USEDCONTENTPROVIDER", true);
		intent.putExtra("CLARITY", -1);
		startActivityForResult(intent, TAKE_PICTURE);

	}

	/**
	 * The camera and gallery branches both end in startPhotoZoom, and the crop branch shows the
	 * cropped file. The gallery branch is handled only while drr has fewer than 6 entries.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogDog.i(requestCode + " " + resultCode + " " + data);
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == CameraActivity.CAMERASUCCESS) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						startPhotoZoom(uri);
					}
				}

			}
			break;
		case RESULT_LOAD_IMAGE:
			if (drr.size() < 6 && resultCode == RESULT_OK && data != null) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						startPhotoZoom(uri);
					}
				}

			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK && data != null) {
				// return-data is false, so the crop result is read from the file that
				// startPhotoZoom named in EXTRA_OUTPUT, not from the intent; the bitmap is also
				// kept in bmp.
				Bitmap bitmap = Bimp.getLoacalBitmap(FileUtils.getAppCache2()
						+ filename);
				bmp.add(bitmap);
				img_head.setImageBitmap(Bimp.toRoundCorner(bitmap, 50));
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Creates the cache directory if needed, because the crop writes its output file there.
		File f = new File(FileUtils.getAppCache2());
		if (!f.exists()) {
			f.mkdirs();
		}
		f.canWrite();
		long now = System.currentTimeMillis();
		// The name is the current millis plus ".jpg", so each crop gets a new file, and this name
		// also switches the complete button into upload mode.
		filename = now + ".jpg";
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 启用裁剪
		intent.putExtra("crop", "true");
		// 设置剪裁框的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置输出图片大小
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("scale", true);
		// 通过将URI指定给EXTRA_OUTPUT来设置将保存结果的文件的位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FileUtils.getAppCache2(), filename)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", true);
		// 是否将数据保留在Bitmap中返回
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);

	}

	public void testHello(String past, String key) throws Throwable {
	}

	@Override
	protected void onDestroy() {
		FileUtils.deleteDir();
		super.onDestroy();

	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// Builds a new dialog on every call and overwrites the field, so dismissProgressDialog
		// only closes the most recent one; it cannot be cancelled by back or by touching outside.
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.publishing));
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}

	private void dismissProgressDialog() {
		// Guards against a call made before any dialog has been shown.
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}

	/**
	 * The set removes duplicate school names when several classes share a school; it is filled on
	 * findClassByKid's thread and read by message 1, in no fixed order.
	 */
	protected HashSet<String> allsname = new HashSet<String>();

	/** 在后台线程中加载家长信息和上传凭证 */
	public void StartR() {

		// Shown on the main thread and dismissed on the worker thread once both requests return;
		// search only posts a message, so the fields may still be filling in after the dialog
		// closes.
		showProgressDialog();
		{
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Tokenphoto() runs before search() on this one thread. Both read the shared
					// AllUrl.json, so the token request is done before search's handler starts
					// the class lookup on its own thread.
					if (ConnManager.isNetworkOnline(_context)) {
						Tokenphoto();
						search();
					}else errorhandler.sendEmptyMessage(0);

					dismissProgressDialog();
				}
			});
			thread.start();
		}

	}

	/** 查询当前家长所有孩子 */
	public void search() {
		// Replaces the shared kids list with a new empty list before the lookup.
		PostallData.kids = new ArrayList<>();
		String urlPath = AllUrl.NetUrl + "/parents/search?mobile=" + username;
		Net_web net = new Net_web(_context);
		String ret = net.readParse(urlPath);

		// "-1" triggers one repeated request whose answer the branches below read, "-2" reports
		// a network error, and "1" means AllUrl.json holds the parsed reply.
		if (ret.equals("-1")) {
			ret = net.readParse(urlPath);
		}
		if (ret.equals("-2")) {
			errorhandler.sendEmptyMessage(0);
		}

		else if (ret.equals("1")) {

			try {
				LogDog.i(AllUrl.json.getJSONObject("data"));
				Message message = Message.obtain();
				message.what = 0;
				// Passes the data object to the handler, which parses its toString again on the
				// main thread.
				message.obj = AllUrl.json.getJSONObject("data");
				sendmessageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Any other result makes one more request, whose answer is ignored and from which
			// nothing is posted.
			net.readParse(urlPath);
		}
	}

	/**
	 * Does not check the return code; it takes a token from whatever AllUrl.json holds. If there
	 * is no "token" key, PostallData.Tokenphoto keeps its earlier value.
	 */
	public void Tokenphoto() {
		String urlPath = AllUrl.NetUrl + "/photos/uploadToken";
		Net_web net = new Net_web(_context);
		String ret = net.readParse(urlPath);

		if (ret.equals("-1")) {
			ret = net.readParse(urlPath);
		}
		try {
			if (AllUrl.json != null) {
				if (AllUrl.json.has("token")) {
					PostallData.Tokenphoto = AllUrl.json.getString("token");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private Handler sendmessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());

					pid = jsonObject.getString("id");
					text_phone1.setText(jsonObject.getString("mobile"));
					text_jname.setText(jsonObject.getString("name"));
					avatar = jsonObject.getString("avatar");
					loadPhoto();
					// PostallData.codep is stored for messageUpload and onResume. Known codes
					// replace the server's text with a fixed label, and unknown codes show the
					// add-relationship prompt.
					if (jsonObject.has("relationship")) {
						text_parsion.setText(jsonObject
								.getJSONObject("relationship")
								.getString("text"));
						PostallData.codep = jsonObject.getJSONObject(
								"relationship").getString("code");

						if (PostallData.codep.equals("FATHER")) {
							text_parsion.setText("爸爸");
						} else if (PostallData.codep.equals("MOTHER")) {
							text_parsion.setText("妈妈");
						} else if (PostallData.codep.equals("GRAND_FATHER")) {
							text_parsion.setText("爷爷");
						} else if (PostallData.codep.equals("GRAND_MOTHER")) {
							text_parsion.setText("奶奶");
						} else if (PostallData.codep
								.equals("MATERNAL_GRAND_FATHER")) {
							text_parsion.setText("外公");
						} else if (PostallData.codep
								.equals("MATERNAL_GRAND_MOTHER")) {
							text_parsion.setText("外婆");
						} else {
							text_parsion.setText("请添加家庭关系");
						}

					} else {
						text_parsion.setText("请添加家庭关系");
					}

					// Only the first child is used. An empty kids array throws JSONException,
					// which skips every later step here, including findClassByKid.
					JSONArray jsArray = jsonObject.getJSONArray("kids");

					JSONObject object2 = jsArray.getJSONObject(0);

					kid = object2.getInt("id");

					// The server text "null" shows the placeholder; otherwise only the first 10
					// characters are kept, which is the yyyy-MM-dd part of a longer timestamp.
					birthday.setText(object2.getString("birthdate").equals("null") ? "请输入宝宝生日"
							: object2.getString("birthdate").substring(0, 10));
					if (object2.getString("name").equals("null")) {
						text_name.setHint("请输入宝宝姓名");
					} else
						text_name.setText(object2.getString("name"));
					// A missing or null gender leaves text_sex and the layouts as they were.
					if (!object2.isNull("gender")) {
						text_sex = object2.getInt("gender") + "";
						LogDog.i(text_sex.equals("1") + " " + text_sex);
						if (text_sex.equals("1")) {
							sex_but2.setVisibility(View.GONE);
							sex_but1.setVisibility(View.VISIBLE);
						} else {
							sex_but2.setVisibility(View.VISIBLE);
							sex_but1.setVisibility(View.GONE);
						}
					}

					// An empty classes array shows "待审核" as text, and a missing or null one shows
					// it as a hint; message 1 from findClassByKid later overwrites either.
					if (!jsonObject.isNull("classes")) {
						text_class
								.setText(jsonObject.getJSONArray("classes")
										.length() == 0 ? "待审核"
										: jsonObject.getJSONArray("classes")
												.getJSONObject(0)
												.getString("name"));
					} else {
						text_class.setHint("待审核");
					}

					findClassByKid(kid);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (msg.what == 1) {
				if (msg.obj != null) {
					text_class.setText(msg.obj.toString());
				} else
					text_class.setHint("待审核");

				// Joins the school names with a comma after each one, so {A, B} gives "A,B," in
				// the set's order.
				String sname = "";
				Iterator<String> sn = allsname.iterator();
				while (sn.hasNext()) {
					sname += sn.next() + ",";
				}
				if (allsname.isEmpty())
					text_schools.setHint("待审核");
				else
					text_schools.setText(sname);

			}

		}
	};

	DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
	/**
	 * formatter gives the yyyy-MM-dd text that updateLabel shows and that messageUpload sends as
	 * the birthday.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};

	private void updateLabel() {
		birthday.setText(formatter.format(dateAndTime.getTime()));
	}

	/**
	 * Re-applies the relationship label from the shared codep each time the activity comes back to
	 * the foreground, so a change made in another activity shows here; a null codep leaves the
	 * label unchanged.
	 */
	@Override
	protected void onResume() {
		if (PostallData.codep != null) {
			if (PostallData.codep.equals("FATHER")) {
				text_parsion.setText("爸爸");
			} else if (PostallData.codep.equals("MOTHER")) {
				text_parsion.setText("妈妈");
			} else if (PostallData.codep.equals("GRAND_FATHER")) {
				text_parsion.setText("爷爷");
			} else if (PostallData.codep.equals("GRAND_MOTHER")) {
				text_parsion.setText("奶奶");
			} else if (PostallData.codep.equals("MATERNAL_GRAND_FATHER")) {
				text_parsion.setText("外公");
			} else if (PostallData.codep.equals("MATERNAL_GRAND_MOTHER")) {
				text_parsion.setText("外婆");
			} else {
				text_parsion.setText("请添加家庭关系");
			}

		}
		super.onResume();
	}

	/**
	 * On a new thread, fetches the current parent's classes, joins the class names with a space
	 * after each (for example "A B "), adds each school name to allsname, and posts message 1. If
	 * AllUrl.json is null, nothing is posted.
	 */
	protected void findClassByKid(final int kid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String urlPath = AllUrl.NetUrl + "/parents/me/classes";
				Net_web net = new Net_web(_context);
				if (net.readParse(urlPath).equals("-1")) {
					net.readParse(urlPath);
				}
				try {
					if (AllUrl.json != null) {
						JSONArray jsonArray = AllUrl.json.getJSONArray("data");
						String classname = "";
						JSONObject jsonObject = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							classname += jsonObject.getString("name") + " ";
							allsname.add(jsonObject.getJSONObject("school")
									.getString("name"));
						}
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = classname;
						sendmessageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	/**
	 * A full-screen popup anchored at the bottom that shows itself from its constructor, after
	 * hiding the soft keyboard. Its buttons start the camera through photo(), start the gallery
	 * picker with RESULT_LOAD_IMAGE, or cancel; a tap on viewontouch also dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
			}

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			View viewontouch = view.findViewById(R.id.viewontouch);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			update();
			viewontouch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					PopupWindows.this.dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);

					PopupWindows.this.dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});

		}

	}

}
