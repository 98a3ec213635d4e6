/*
 * Collects a parent's and a child's registration details on one screen, optionally with a cropped
 * avatar photo, and submits them through async tasks. The "inv" extra picks one of two paths:
 * without it, school and class arrive as extras and only the upload token is fetched; with it,
 * StartR fetches the token and then the parent record, and sendmessageHandler chains the parent,
 * class and kid lookups (what 0, 1, 2) that fill the form. The avatar goes from the popup to the
 * camera or gallery, then to a crop written into the app cache as filename; save() uploads it with
 * PostallData.Tokenphoto and then calls messageUpload(). Network results are read from the shared
 * AllUrl.json, and PostallData holds the token, the relationship code and the user data as shared
 * static state.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;
import MY_helper.helper_SharedPreferences;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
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
import com.example.hxchat.async.Async_AddParents;
import com.example.hxchat.async.Async_Put_Teachers;
import com.example.hxchat.async.Async_Uphead;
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view wired in setOnClickListener goes through
 * the one onClick switch on view id.
 */
public class ye_up_infor extends JPushActivity implements View.OnClickListener {


	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; camera,
	 * gallery and crop results each take their own branch.
	 */
	private final static int TAKE_PICTURE = 0;
	private final static int RESULT_LOAD_IMAGE = 1;
	private final static int CUT_PHOTO_REQUEST_CODE = 2;
	private final static int SELECTIMG_SEARCH = 3;
	private String path = "";
	/**
	 * Every cropped bitmap shown in img_head is added here so that onDestroy can recycle it.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	/**
	 * onActivityResult starts a crop from the gallery only while this list holds fewer than 6
	 * entries; onDestroy clears it.
	 */
	public List<String> drr = new ArrayList<String>();
	private Handler handler = new Handler();
	private ImageView img_head;
	private FormUploader formUploader;
	private UploadManager uploadManager;
	/**
	 * Set from the last PostallData.infodata entry; messageUpload falls back to it when no new
	 * photo key exists.
	 */
	private String avatar = null;
	/**
	 * text_sex is "1" or "2": "2" shows sex_but2 and hides sex_but1, anything else does the
	 * reverse. pid and kid come from the parent search, and photo is the upload key that save()
	 * stores.
	 */
	private String classid,classname,schools,pname,text_sex = "1",id = null,pid = null,kid,sid=null,schoolid,photo = null;
	private TextView text_phone1,back;
	private EditText text_name,text_jname;
	private RelativeLayout but_parent,but_birthday ,sex_but1,sex_but2;
	private TextView text_schools,but_complete,text_class, text_parsion,birthday;
	private StringBuilder builder ;
	private Uri photoUri;
	private String mobile,username = null;

	private float dp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_infor);

		uploadManager = new UploadManager();
		formUploader = new FormUploader();

		service = new ImageService(_context);

		// Clearing the relationship code means messageUpload refuses to submit until
		// PostallData.codep is set again.
		PostallData.yetactivityList.add(ye_up_infor.this);
		PostallData.codep = null;

		Intent bunde = getIntent();

		// isInv is read once here and later decides between Async_Put_Teachers and
		// Async_AddParents in messageUpload.
		isInv = bunde.getBooleanExtra("inv", false);
		// Invited path: StartR loads the existing parent, class and kid data from the server.
		// Otherwise school and class come from the starting intent, and only the upload token is
		// fetched off the main thread.
		if(bunde.getBooleanExtra("inv", false)){
			StartR();
		}else{
			classname = bunde.getStringExtra("classname");
			schools = bunde.getStringExtra("schools");
			schoolid = bunde.getStringExtra("schoolid");
			classid= bunde.getStringExtra("classid");
			new Thread(() -> Tokenphoto()).start();

		}
		// initView must run after the extras are read, because it writes classname and schools
		// into their views; on the inv path these are still null here and get filled later by
		// sendmessageHandler.
		initView();
		setOnClickListener();
	}
	private void setOnClickListener() {
		but_complete.setOnClickListener(this);
		img_head	 .setOnClickListener(this);
		but_parent	 .setOnClickListener(this);
		back	 .setOnClickListener(this);
		sex_but2 .setOnClickListener(this);
		sex_but1 .setOnClickListener(this);


		but_birthday.setOnClickListener(this);
	}
	private void initView() {


		text_schools	= (TextView) findViewById(R.id.text_schools);
		but_complete	= (TextView) findViewById(R.id.but_complete);


		text_parsion  	= (TextView) findViewById(R.id.text_parsion);
		text_name  		= (EditText) findViewById(R.id.text_name);
		birthday   		= (TextView) findViewById(R.id.birthday);
		text_class 		= (TextView) findViewById(R.id.text_class);
		text_jname 		= (EditText) findViewById(R.id.text_jname);

		text_class.setText(classname);
		text_schools.setText(schools);

		but_parent   	= (RelativeLayout) findViewById(R.id.but_parent);

		sex_but1   		= (RelativeLayout) findViewById(R.id.sex_but1);
		sex_but2   		= (RelativeLayout) findViewById(R.id.sex_but2);
		but_birthday   	= (RelativeLayout) findViewById(R.id.but_birthday);


		img_head		= (ImageView) 		findViewById(R.id.img_head);
		back			= (TextView) 		findViewById(R.id.but_back);
		text_phone1	= (TextView) 		findViewById(R.id.text_phone);
		inidata();
	}
	private void inidata() {

		// Each entry overwrites username, id and avatar, so only the last map counts; an empty
		// list leaves all three null.
		for (int i = 0; i < PostallData.infodata.size(); i++) {
			Map<String, Object> map = PostallData.infodata.get(i);
			username = (String) map.get("username");
			id = (String) map.get("id");
			avatar = (String) map.get("avatar");
		}





		// Shows the login name stored under _USERNAME; messageUpload sends that same value as both
		// mobile and phone.
		text_phone1.setText(helper_SharedPreferences.get_str_sp("_USERNAME",_context));

		// Brings the two sex toggles in line with the default text_sex of "1".
		if(text_sex.equals("2")){
			sex_but2.setVisibility(View.VISIBLE);
			sex_but1.setVisibility(View.GONE);
		}else{
			sex_but2.setVisibility(View.GONE);
			sex_but1.setVisibility(View.VISIBLE);
		}


		// Pre-fills today's date as yyyy-MM-dd, so the birthday check in messageUpload passes
		// unless the kid lookup later writes the placeholder.
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNowStr = sdf.format(d);
		birthday.setText(dateNowStr);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_head:
			new PopupWindows(ye_up_infor.this, img_head);	break;
		case R.id.but_back:
			finish();			break;
		// filename becomes non-null once startPhotoZoom has run. Before that the form goes
		// straight to messageUpload; afterwards save() uploads the cropped file first and calls
		// messageUpload from its completion handler.
		case R.id.but_complete:
			if(filename==null){
				messageUpload();
			}else{
				save();
			}
			break;
		case R.id.but_parent:
			 intent = new Intent(ye_up_infor.this, yet_checkparents.class);
				startActivity(intent);
			break;
		// The two layouts act as one toggle: tapping the visible one swaps visibility and flips
		// text_sex. For example, tapping sex_but1 while text_sex is "1" shows sex_but2 and sets
		// "2".
		case R.id.sex_but1:
			sex_but2.setVisibility(View.VISIBLE);
			sex_but1.setVisibility(View.GONE);

			text_sex="2";
			break;
		case R.id.sex_but2:
			sex_but2.setVisibility(View.GONE);
			sex_but1.setVisibility(View.VISIBLE);
			text_sex="1";
			break;
		case R.id.but_birthday:


			// The dialog opens on dateAndTime, which starts at the current time and then keeps the
			// last picked date, because dateSetListener writes back into it.
			new DatePickerDialog(ye_up_infor.this, dateSetListener,
					dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH),
					dateAndTime.get(Calendar.DAY_OF_MONTH))
					.show();
			break;
		}
	}
	private  ImageService service;
	private String filename;


	private void save() {

		showProgressDialog();

		// Same location that startPhotoZoom told the crop activity to write to: the app cache
		// directory plus the crop's file name.
		File file = new File(FileUtils.getAppCache2() + filename);


		// The token is fetched by Tokenphoto on a background thread; if that has not finished yet,
		// whatever PostallData.Tokenphoto already holds is used.
		String token = PostallData.Tokenphoto;
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:foo", "foovals");

		// The storage key is "9ye" followed by the current millisecond count, so a count of 1234
		// gives "9ye1234". On success that key becomes photo, and messageUpload prefixes it to
		// build the avatar URL.
		FormUploader.upload(new HttpManager(), file, "9ye" + System.currentTimeMillis(), token, new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info, JSONObject res) {
				dismissProgressDialog();
				// Only a stored upload gives the avatar link; a failed one keeps the avatar.
				if(info.statusCode==200){
					photo=key;
				}else{
					Toast.makeText(_context, "头像上传失败", Toast.LENGTH_SHORT).show();
				}
				// Submission goes ahead after either outcome, and the progress dialog is already
				// closed by then.
				messageUpload();


			}
		}, new UploadOptions(params, null, true, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
			}
		}, null));

	}
	/**
	 * Reads the form fields fresh on every call and builds one map for the async task; several
	 * values go in under two keys (mobile/phone, sexid/sex_s, birthdate/birthday, pname/name).
	 */
	private void messageUpload() {

		 pname = text_jname.getText().toString();
		String cname = text_name.getText().toString();
		String birthdays = birthday.getText().toString();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("classid",classid);
		item.put("classname",classname);
		item.put("schools",schools);
		item.put("pname", pname);
		item.put("kname",cname);
		// PostallData.codep, which is checked below to be non-null before anything is sent.
		item.put("code",PostallData.codep);

		item.put("birthdate",birthdays);
		item.put("sexid",text_sex);
		item.put("mobile",helper_SharedPreferences.get_str_sp("_USERNAME",_context));

		item.put("phone",helper_SharedPreferences.get_str_sp("_USERNAME",_context));
		// pid and sid (the latter filled from kid) stay null unless the parent search on the inv
		// path has run.
		item.put("pid",pid);
		item.put("sid",kid);
		item.put("sex_s",text_sex);
		item.put("birthday",birthdays);
		// A freshly uploaded photo takes priority; without one the user's avatar is kept.
		item.put("avatar",photo!=null?"http://photos.example/"+photo:avatar);
		item.put("id",id);
		item.put("name",pname);

		// The checks run in the order relationship code, guardian name, child name, birthday, and
		// only the first failing one shows a toast; with codep set but both names empty, only the
		// guardian-name message appears.
		if(PostallData.codep!=null){
			if(!pname.equals("")){
				if(!cname.equals("")){
					// The rejected value is the placeholder that the what==2 branch writes when
					// the kid's birthdate is "null".
					if(!birthdays.equals("请输入宝宝生日")){
						if(!isInv){
							// New registration: adds the parent record, then separately updates
							// the user's avatar and name with the same avatar value that item
							// carries.
							new Async_AddParents(_context,item).execute();
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("avatar",photo!=null?"http://photos.example/"+photo:avatar);
							items.put("id",id);
							items.put("name",pname);
							new Async_Uphead(_context,items).execute();
						}else{
							// The invited path passes this activity to Async_Put_Teachers together
							// with the same map.
							new Async_Put_Teachers(_context,item,this).execute();
						}

					}else{
						Toast.makeText(_context, "生日信息输入不正确", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(_context, "宝宝姓名不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(_context, "监护人姓名不能为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(_context, "家长关系不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens CameraActivity, which saves into FileUtils.getRootPath(); its result comes back under
	 * TAKE_PICTURE and on success continues to the crop.
	 */
	public void photo() {


		Intent i=new Intent(this,CameraActivity.class);
		i.putExtra("PICPATH", FileUtils.getRootPath());//照片存储路径
		i.putExtra("CAMERARESOLUTION", 100);
		i.putExtra("CALLBACK", true);
		i.putExtra("USEDCONTENTPROVIDER",true);

		i.putExtra("PICSIZEWIDTH", 480);//储存图片宽度
		i.putExtra("PICSIZEHIGH",480);//图片高度
		i.putExtra("CLARITY",-1);
		startActivityForResult(i,TAKE_PICTURE);


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			// Only CameraActivity.CAMERASUCCESS with a returned Uri starts the crop; cancelled or
			// empty results leave the current avatar.
			if (resultCode == CameraActivity.CAMERASUCCESS && data != null) {

				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(uri);
				}
			}

			break;
		case RESULT_LOAD_IMAGE:
			// A gallery pick is cropped only when drr holds fewer than 6 entries and the result is
			// RESULT_OK with a Uri.
			if (drr.size() < 6 && resultCode == RESULT_OK && data != null) {

				Uri uri = data.getData();
				if (uri != null) {
					startPhotoZoom(uri);
				}

			}

			break;

		case CUT_PHOTO_REQUEST_CODE:
			if (resultCode == RESULT_OK && data != null) {

				// The crop writes to disk instead of returning data, so the bitmap is read from
				// the cache file named by filename; this local photo hides the upload-key field of
				// the same name.
				Bitmap photo = Bimp.getLoacalBitmap(FileUtils.getAppCache2() + filename);
				bmp.add(photo);

				// Displays a rounded copy with a corner radius of 50, while the original bitmap
				// stays in bmp.
				img_head.setImageBitmap(Bimp.toRoundCorner(photo, 50));

			}
			break;

		default:
			break;

		}
	}

	// Crops the picked image to a square and writes it into the app cache as filename
	private void startPhotoZoom(Uri uri) {

		// The cache directory is created first because the crop activity writes its output file
		// there.
		File f = new File(FileUtils.getAppCache2());
		if (!f.exists()) {
			f.mkdirs();
		}
		// Each crop gets a fresh name, so save() always uploads the latest one.
		filename = System.currentTimeMillis() + ".jpg";

		 Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 1:1 aspect ratio with a 240 by 240 output.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtils.getAppCache2(), filename)));


	    intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());

	 
	    intent.putExtra("noFaceDetection", true); 
	   // With return-data false the crop result carries no bitmap, and the CUT_PHOTO_REQUEST_CODE
	   // branch reads the file instead.
	   intent.putExtra("return-data",false);
	 
		startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);

	}


	/**
	 * Full-screen popup at the bottom offering camera, gallery or cancel for the avatar. As an
	 * inner class it calls the activity's startActivityForResult and photo() directly, so results
	 * return to this activity's onActivityResult.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			// Hides the soft keyboard first so it does not cover the popup while a name field has
			// focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);

			}
			View view = View.inflate(mContext, R.layout.item_popupwindows,
					null);
			Animation amin = AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins);
			view.startAnimation(amin);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			View viewontouch = view.findViewById(R.id.viewontouch);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// Focusable and outside-touchable so that back or an outside tap dismisses it; a click
			// on viewontouch dismisses it as well.
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			viewontouch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// System gallery pick, whose result arrives as RESULT_LOAD_IMAGE.
					Intent i = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(i, RESULT_LOAD_IMAGE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
	/**
	 * Uploads any file path under the given key with the same token and options as save(); its
	 * completion only closes the progress dialog and stores no result.
	 */
	public void testHello(String past, String key) throws Throwable {
		File file = new File(past);

		String token = PostallData.Tokenphoto;

		showProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:foo", "foovals");

		FormUploader.upload(new HttpManager(), file, key, token, new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info, JSONObject res) {
				dismissProgressDialog();
			}
		}, new UploadOptions(params, null, true, new UpProgressHandler() {
			@Override
			public void progress(String key, double percent) {
			}
		}, null));
	}

	@Override
	protected void onDestroy() {
		FileUtils.deleteDir();
        // Each cropped bitmap is recycled to release its pixel memory before both lists are
        // emptied.
        for (int i = 0; i < bmp.size(); i++) {
        	bmp.get(i).recycle();
        }
        bmp.clear();
        drr.clear();
		super.onDestroy();
	}
	ProgressDialog progressDlg;
	private boolean isInv;

	/**
	 * Each call builds a new non-cancelable spinner and overwrites progressDlg, so
	 * dismissProgressDialog reaches only the most recently shown one.
	 */
	private void showProgressDialog() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.publishing));
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}

	private void dismissProgressDialog() {
		// The null check covers a dismiss that happens before any dialog was shown.
		if (null != progressDlg) {
			progressDlg.dismiss();
		}
	}

	public  void StartR(){


		// Tokenphoto and search run one after the other on this thread, the token first, so the
		// class lookup that search's answer starts never shares AllUrl.json with the token
		// request. When offline, only errorhandler is notified.
		showProgressDialog();
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {

				if(ConnManager.isNetworkOnline(_context)){

					Tokenphoto();
					search();
					
				}else{
					errorhandler.sendEmptyMessage(0);
				}

				dismissProgressDialog();

			}

		});
		thread.start();

		// Copies each entry of PostallData.kids into the form: within an entry the last kid wins,
		// and across entries the last entry wins. A "null" guardian name becomes empty, and the
		// entry's code becomes PostallData.codep. A missing key or JSON error ends the loop, is
		// only printed, and skips the sex-toggle sync.
		resd = new Handler() {
			@SuppressLint("NewApi") public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					for (int i = 0; i < PostallData.kids.size(); i++) {
						Map<String, Object> map = PostallData.kids.get(i);
						if (map.containsKey("kids")) {
							JSONArray kids = (JSONArray) map.get("kids");
							for (int j = 0; j < kids.length(); j++) {
								JSONObject kitem = kids.getJSONObject(j);
								sid = 		kitem.getString("id");
			                	birthday.setText(kitem.getString("birthdate"));
			                	text_name.setText(kitem.getString("name"));

			                	if(kitem.has("gender")){
			                		text_sex = kitem.getString("gender");
			                	}
							}

						}
						// mo, id, name, text and code are read for every entry, including one
						// without a kids array.
						text_phone1.setText(map.get("mo").toString());
		                pid =(String)map.get("id");
		                text_jname.setText((map.get("name").toString()).equals("null")?"":map.get("name").toString());
		                text_parsion.setText((String)map.get("text"));


		                PostallData.codep =(String)map.get("code");
					}

					if(text_sex.equals("2")){
						sex_but2.setVisibility(View.VISIBLE);
						sex_but1.setVisibility(View.GONE);
					}else{
						sex_but2.setVisibility(View.GONE);
						sex_but1.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};

	}
	public void search() {

    	// Looks the parent up by the stored login name.
    	String urlPath = AllUrl.NetUrl+"/parents/search?mobile="+helper_SharedPreferences.get_str_sp("_USERNAME",_context);
		Net_web net = new  Net_web(_context);
		String ret = net.readParse(urlPath);
		// "-1" retries once and the branches below read the retry's result. "-2" reports through
		// errorhandler. Any other code except "1" retries once without posting anything.
		if(ret.equals("-1")) {
			  ret = net.readParse(urlPath);
		}
		if(ret.equals("-2")) {
			errorhandler.sendEmptyMessage(0);
		}
		else if(ret.equals("1")){
			try {

				LogDog.i(AllUrl.json.getJSONObject("data"));
				// On "1" the data object is posted as what 0, which moves the work to the main
				// thread, where sendmessageHandler starts the class lookup.
				Message message = Message.obtain();
				message.what   = 0;
				message.obj = AllUrl.json.getJSONObject("data");
				sendmessageHandler.sendMessage(message);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}else{
			net.readParse(urlPath);
		}

	}
	Handler resd = null;
    public void Tokenphoto() {
    	// Runs before search on the same worker. The token is read from the shared AllUrl.json and
    	// stored in PostallData.Tokenphoto for save(). Without a "token" key, the previous value
    	// stays.
    	String urlPath = AllUrl.NetUrl+"/photos/uploadToken";
		Net_web net = new  Net_web(_context);
		String ret = net.readParse(urlPath);
		// The retry's return value is ignored; the token check below reads whatever AllUrl.json
		// holds after the last request.
		if(ret.equals("-1")) {
			  net.readParse(urlPath);
		}
		try {
		if (AllUrl.json!=null  && AllUrl.json.has("token")) {
			PostallData.Tokenphoto = AllUrl.json.getString("token");
		}
		} catch (JSONException e) {
			e.printStackTrace();}

	}
	Handler resHandler = null;


	DateFormat fmtDateAndTime=DateFormat.getDateTimeInstance();
    /**
     * Formats the picked date as yyyy-MM-dd, the same pattern inidata uses for today.
     */
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
    /**
     * Shared by the dialog's starting values and onDateSet, so the dialog reopens on the last
     * choice.
     */
    Calendar dateAndTime=Calendar.getInstance();
	//由设置回调类 DatePickerDialog.OnDateSetListener 方法 onDateSet 取年，月，日 
	DatePickerDialog.OnDateSetListener dateSetListener= new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is zero-based like Calendar.MONTH and is stored unchanged; picking March
		// gives 2, which the formatter prints as 03.
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	};
	
	private void updateLabel() {
		birthday.setText(formatter.format(dateAndTime. getTime()));
	}
	@Override
	protected void onResume() {
		// Runs on every return to this screen, including from the relationship screen that
		// but_parent opens, so the label follows PostallData.codep. A null code leaves the label
		// as it is, and an unknown code shows the add-relationship prompt.
		if(PostallData.codep!=null){
			if( PostallData.codep.equals("FATHER")){
	    		text_parsion.setText("爸爸");
	    	}else if( PostallData.codep.equals("MOTHER")){
	    		text_parsion.setText("妈妈");
	    	}else if( PostallData.codep.equals("GRAND_FATHER")){
	    		text_parsion.setText("爷爷");
	    	}else if( PostallData.codep.equals("GRAND_MOTHER")){
	    		text_parsion.setText("奶奶");
	    	}else if( PostallData.codep.equals("MATERNAL_GRAND_FATHER")){
	    		text_parsion.setText("外公");
	    	}else if( PostallData.codep.equals("MATERNAL_GRAND_MOTHER")){
	    		text_parsion.setText("外婆");
	    	}else{
	        	text_parsion.setText("请添加家庭关系");
			}
		}


		super.onResume();
	}
	private Set<String> sname = new HashSet<String>();
	private TextView text_classs;
	private TextView text_school;
	private EditText text_km;
	


	/**
	 * Carries the first kid's fields from findKidByParent's worker thread to the what==2 branch; a
	 * missing gender is stored as the string "null".
	 */
	public class KidMessage {
		public String KidId;
		public String KidName;
		public String KidSex;
		public String KidBirthDate;
	}


	/**
	 * On its own thread, every class the parent belongs to overwrites schoolid, schools, classname
	 * and classid, so the last class wins, while every school name goes into sname. Class names
	 * are joined with a trailing space, so classes A and B give "A B ", and posted as what 1. A
	 * JSON error stops before posting, so the kid lookup never starts.
	 */
	protected void findClassByParent(final String pid) {
		new Thread(()->{

				String urlPath = AllUrl.NetUrl+"/parents/"+pid+"/classes";
				Net_web net = new  Net_web(_context);
				String ret = net.readParse(urlPath);
				if(ret.equals("-1")) {
					  net.readParse(urlPath);
				}
				try {
					if(AllUrl.json!=null){
					JSONArray  parents = AllUrl.json.getJSONArray("data");
					String Classname = "";
					for (int i = 0; i < parents.length(); i++) {
						JSONObject k = parents.getJSONObject(i);
						JSONObject s = k.getJSONObject("school");
						schoolid = s.getString("id");
						sname.add(s.getString("name"));
						schools=s.getString("name");
						classname = k.getString("name");
						classid = k.getString("id");
					
						Classname+=k.getString("name")+" ";
					}
					Message msg =Message.obtain();
					msg.what=1;
					msg.obj = Classname;
					sendmessageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}).start();


	}
	/**
	 * The URL is built from the pid field set by the what 0 branch. Only data[0] is read; an empty
	 * array throws JSONException, which is printed, and nothing is posted.
	 */
	protected void findKidByParent(final String kid) {
		new Thread(()->{
				String urlPath = AllUrl.NetUrl+"/parents/"+pid+"/kids";
				Net_web net = new  Net_web(_context);
				String ret = net.readParse(urlPath);
				if(ret.equals("-1")) {
					  net.readParse(urlPath);
				}
				try {
					LogDog.i();
					if(AllUrl.json!=null){
						JSONArray data  = AllUrl.json.getJSONArray("data");
						JSONObject item = data.getJSONObject(0);
						KidMessage KidMessage = new KidMessage();
					 KidMessage.KidId = 	item.getString("id");
					 KidMessage.KidName = 	item.getString("name");

					 if(!item.isNull("gender")){
						 KidMessage.KidSex = 	item.getJSONObject("gender").getString("id");
					}else{
							KidMessage.KidSex = 	"null";
					}
					 KidMessage.KidBirthDate = 	item.getString("birthdate");



						Message msg =Message.obtain();
						msg.what=2;
						msg.obj = KidMessage;
						sendmessageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}).start();


	}


	/**
	 * Main-thread side of the lookup chain: what 0 from search starts findClassByParent, what 1
	 * from it starts findKidByParent, and what 2 fills the kid fields, so each request starts only
	 * after the previous one has posted.
	 */
	private Handler sendmessageHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            if(msg.what==0){
                try {
                    JSONObject directories = new JSONObject(msg.obj.toString());
                    pid = 		directories.getString("id");
                    // Only the first kid's id is kept; an empty kids array throws here and the
                    // chain stops.
                    kid = 		directories.getJSONArray("kids").getJSONObject(0).getString("id");

                    text_jname.setText((directories.getString("name")).equals("null")?"":directories.getString("name"));

                    findClassByParent(pid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if(msg.what==1){
                // With no classes the joined string is empty, so the class text is cleared rather
                // than given the hint.
                if(!msg.obj.toString().equals("null")){
                	text_class.setText(msg.obj.toString());
                }else{
                	text_class.setHint("待审核");
                }

                // School names are joined with a trailing comma, so one school "X" gives "X,", and
                // the order for several schools follows the HashSet; an empty set leaves the hint.
                String insname = "";
                for (String s : sname) {
				insname+=s+",";
				}
                if(!insname.equals("")){
                	text_schools.setText(insname);
                }else{
                	text_schools.setHint("待审核");
                }
                
                findKidByParent(kid);
                
            }
            
            if(msg.what==2){

				KidMessage KidMessage = (KidMessage)msg.obj;

				// A birthdate other than "null" is cut to its first ten characters, the yyyy-MM-dd
				// part of a longer timestamp, so it needs at least ten characters.
				birthday.setText(KidMessage.KidBirthDate.equals("null")?"请输入宝宝生日": KidMessage.KidBirthDate.substring(0, 10));
				 if( KidMessage.KidName.equals("null")){
		        		text_name.setHint("请输入宝宝姓名");
		        	 }else{
		        		text_name.setText(KidMessage.KidName);

		        	 }

				// A "null" gender keeps the current text_sex and leaves the toggles as they are.
				if( !KidMessage.KidSex.equals("null")){
					text_sex = KidMessage.KidSex;


					if(text_sex.equals("2")){


					sex_but2.setVisibility(View.VISIBLE);
					sex_but1.setVisibility(View.GONE);
				}else{
					sex_but2.setVisibility(View.GONE);
					sex_but1.setVisibility(View.VISIBLE);
				}

				}
			}
        }
    };


}
