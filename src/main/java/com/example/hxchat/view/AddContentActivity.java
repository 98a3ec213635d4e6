/*
 * Builds an invite list from the device's phone contacts plus, when a class id is given, that
 * class's parents and teachers fetched from the server, sorted by the pinyin of each name. Device
 * contacts are read on the main thread, while a worker thread fetches parents, then teachers, then
 * looks up the current parent. Only when that lookup succeeds does the main-thread handler rebuild
 * the rows, sort them and hand them to MyListAdapter with the parent's id and name. The worker
 * replaces unconfirmed and confirmation, and infodata reads them together with contacts.
 */
package com.example.hxchat.view;

import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.adapter.MyListAdapter;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.model.PhoneModel;
import com.example.hxchat.utils.CharacterParser;
import com.example.hxchat.utils.LogDog;
import com.example.hxchat.utils.PinyinComparator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContentActivity extends JPushActivity {
	Context mContext = null;
	private TextView back, butcomplete;
	private ArrayList<String> mContactsName = new ArrayList<String>();;
	private ArrayList<String> mContactsNumber = new ArrayList<String>();;
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();;
	private List<HashMap<String, Object>> listmap = new ArrayList<HashMap<String, Object>>();
	private List<PhoneModel> SourceDateList;
	/**
	 * Column positions in PHONES_PROJECTION, so they must follow its order; for example index 1
	 * reads Phone.NUMBER and index 0 reads Phone.DISPLAY_NAME.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Rows shown in the list; each infodata call replaces it, and callers sort it afterwards with
	 * pinyinComparator.
	 */
	private List<PhoneModel> mSortList = new ArrayList<PhoneModel>();
	private ListView mListView = null;
	private MyListAdapter myAdapter = null;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	// 已经确认邀请和未确认邀请
	public List<HashMap<String, Object>> unconfirmed = new ArrayList<HashMap<String, Object>>();
	/**
	 * Teachers of the class; like the parents in unconfirmed they become rows of type "2", while
	 * device contacts in contacts become type "1".
	 */
	public List<HashMap<String, Object>> confirmation = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> contacts = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> simcontacts = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> allcontacts = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reused by readParse and readParseteachers, each replacing it before reading; they run in
	 * turn on one worker thread, so the two never fill it at once.
	 */
	private StringBuilder builder;
	Handler resHandler = null;
	Handler resd = null;
	/**
	 * Null when the intent carries no "classid" extra; then the worker skips both class requests
	 * and the rows hold device contacts only.
	 */
	private String classid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_contact_phone);
		mContext = this;
		// ShareActivity hands on the class whose parents and teachers are merged in; none from the drawer.
		classid = this.getIntent().getStringExtra("classid");
		initView();
	}

	public void initView() {
		butcomplete = (TextView) findViewById(R.id.butcomplete);
		back = (TextView) findViewById(R.id.but_back);
		mListView = (ListView) findViewById(R.id.phone_list);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		contacts();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddContentActivity.this.finish();
			}
		});
		butcomplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Order matters: getPhoneContacts fills contacts synchronously, but StartR only starts the
	 * worker, so this infodata may run before the server lists arrive. Nothing is shown here,
	 * since the adapter is set only by the handler's message 0, which rebuilds the rows once
	 * findMe succeeds.
	 */
	public void contacts(){
		getPhoneContacts();
		StartR();
		infodata();
		Collections.sort(mSortList, pinyinComparator);
	}
	public void infodata() {
		// Both outputs are rebuilt from scratch, so the second call from the handler does not
		// duplicate rows.
		allcontacts = new ArrayList<HashMap<String, Object>>();
		mSortList = new ArrayList<PhoneModel>();
		if (!contacts.isEmpty()) {
			for (int i = 0; i < contacts.size(); i++) {
				Map<String, Object> cont = contacts.get(i);
				HashMap<String, Object> hm = new HashMap<String, Object>();
				// A missing name becomes the literal string "null", which the row-building loop
				// later turns into "一".
				if(cont.get("contactName") != null){
					hm.put("contactName", cont.get("contactName").toString());
				}else{
					hm.put("contactName", "null");
				}
				// getPhoneContacts skips empty numbers, so every device row has one here.
				hm.put("phoneNumber", cont.get("phoneNumber").toString());
				hm.put("type", "1");
				allcontacts.add(hm);
			}
		}
		// Parents from readParse; their "mobile" value becomes the row's phoneNumber.
		if (!unconfirmed.isEmpty()) {
			for (int i = 0; i < unconfirmed.size(); i++) {
				Map<String, Object> cont = unconfirmed.get(i);
				HashMap<String, Object> hm = new HashMap<String, Object>();
				if(cont.containsKey("name")){
					hm.put("contactName", cont.get("name").toString());
				}else{
					hm.put("contactName", "null");
				}
				hm.put("phoneNumber", cont.get("mobile").toString());
				hm.put("type", "2");
				allcontacts.add(hm);
			}
		}
		if (!confirmation.isEmpty()) {
			for (int i = 0; i < confirmation.size(); i++) {
				Map<String, Object> cont = confirmation.get(i);
				HashMap<String, Object> hm = new HashMap<String, Object>();
				if(cont.containsKey("name")){
					hm.put("contactName", cont.get("name").toString());
				}else{
					hm.put("contactName", "null");
				}
				hm.put("phoneNumber", cont.get("mobile").toString());
				hm.put("type", "2");
				allcontacts.add(hm);
			}
		}
		// 合并号码相同的联系人
		int len = allcontacts.size();
		// For each row i, every later row j with the same number is folded into i and removed; j--
		// keeps the scan on the row that slid into slot j, and len-- tracks the shorter list.
		// Example: device row 'Li' with number 123 followed by parent row 'Wang' with number 123
		// leaves one row named Wang with type "2"; three rows sharing a number collapse to one
		// carrying the last row's name.
		for (int i = 0; i < len - 1; i++) {
			Map<String, Object> contacmap = allcontacts.get(i);
			for (int j = i+1; j < len; j++) {
				if (contacmap.get("phoneNumber").equals(
						allcontacts.get(j).get("phoneNumber"))) {
					allcontacts.get(i).put("phoneNumber",
							allcontacts.get(j).get("phoneNumber"));
					allcontacts.get(i).put("contactName",
							allcontacts.get(j).get("contactName"));
					// Device contacts come first, so the later row is a server entry if either is.
					allcontacts.get(i).put("type", allcontacts.get(j).get("type"));
					allcontacts.remove(j);
					j--;
					len--;
				}
			}
		}
		// Turns each merged row into a PhoneModel; Pname "phone"+i records the row's position
		// before sorting.
		for (int i = 0; i < allcontacts.size(); i++) {
			// 遍历所有
			Map<String, Object> contacmap = allcontacts.get(i);
			PhoneModel sortModel = new PhoneModel();
			String name = null;
			// Rows named "null" get the placeholder "一" so they still have text to convert to
			// pinyin.
			if (contacmap.get("contactName").toString() != null && !contacmap.get("contactName").toString().equals("null")) {
				name = contacmap.get("contactName").toString();
			} else {
				name = "一";
			}
			sortModel.setName(name);
			sortModel.setPhones(contacmap.get("phoneNumber").toString());
			sortModel.setType(contacmap.get("type").toString());
			sortModel.setPname("phone"+i);
			String pinyin = characterParser.getSelling(name);
			// The upper-cased first pinyin letter becomes the section letter, and anything outside
			// A–Z, such as a digit, is grouped under "#"; a name whose pinyin starts with "zhang"
			// files under "Z".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
	}
	/**
	 * 得到手机通讯录联系人信息
	 */
	private void getPhoneContacts() {
		// Queries the contacts provider's phone table, which has one row per number, so a contact
		// with two numbers yields two entries; results are appended to contacts without clearing
		// it first.
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 得到联系人头像ID
				@SuppressWarnings("unused")
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				HashMap<String, Object> Hmap = new HashMap<String, Object>();
				Hmap.put("contactName", contactName);
				Hmap.put("phoneNumber", phoneNumber);
				contacts.add(Hmap);
			}
			phoneCursor.close();
		}
	}

	/**
	 * 得到手机SIM卡联系人人信息
	 */
	private void getSIMContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				HashMap<String, Object> Hmap = new HashMap<String, Object>();
				Hmap.put("contactName", contactName);
				Hmap.put("phoneNumber", phoneNumber);
				simcontacts.add(Hmap);
			}

			phoneCursor.close();
		}
	}

	ProgressDialog progressDlg;// 加载
	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// A spinner that neither the back key nor an outside tap can dismiss; it stays until the
		// worker started by StartR calls dismissProgressDialog after its last request.
		progressDlg = new ProgressDialog(this);
		// 进度条风格
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 提示消息
		progressDlg.setMessage(getString(R.string.publishing));
		// 设置是否可以按退回键取消
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);

		// 让ProgressDialog显示
		progressDlg.show();
	}
	/**
	 * 取消进度条显示
	 */
	private void dismissProgressDialog() {
		// Null until showProgressDialog has run once.
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}

	public void StartR() {
		// One worker runs the parents request, the teachers request and findMe in that order; the
		// order matters because findMe's success message makes the handler call infodata, which
		// must then see both server lists filled.
		showProgressDialog();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (classid != null) {
					readParse(classid);
					readParseteachers(classid);
				}
				findMe();
				dismissProgressDialog();
			}
		};
		new Thread(runnable).start();
	}

	public void readParse(String id) {
		// Replaced before the request, so a failed request leaves an empty list rather than the
		// previous parents.
		unconfirmed = new ArrayList<HashMap<String, Object>>();
		// 创建http连接
		HttpClient client = new DefaultHttpClient();
		builder = new StringBuilder();
		// GET to the class's parents endpoint under NetUrl, authorised with the stored bearer
		// token.
		String url = AllUrl.NetUrl + "/classes/" + id + "/parents";
		HttpGet getm = new HttpGet(url);
		// 设置http头
		getm.addHeader("charset", "UTF-8");
		getm.setHeader("Authorization", "Bearer " + PostallData.Token);
		HttpResponse response;
		try {
			response = client.execute(getm);
			BufferedReader b = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			// Lines are joined without separators; the body must be one JSON object whose "data"
			// array holds objects with id, name and mobile.
			String line = b.readLine();
			while (line != null) {
				builder.append(line);
				line = b.readLine();
			}
			JSONObject json_arry = new JSONObject(builder.toString());
			JSONArray json_obj = json_arry.getJSONArray("data");
			if (!(json_obj.length() == 0)) {
				for (int i = 0; i < json_obj.length(); i++) {
					JSONObject obj = json_obj.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					// A missing key throws JSONException and ends the loop; parents added before
					// it stay in the list.
					hm.put("id", obj.getString("id"));
					hm.put("name", obj.getString("name"));
					hm.put("mobile", obj.getString("mobile"));
					unconfirmed.add(hm);
				}
			}
			b.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void readParseteachers(String id) {
		// Same flow as readParse against the class's teachers endpoint, filling confirmation
		// instead.
		confirmation = new ArrayList<HashMap<String, Object>>();
		// 创建http连接
		HttpClient client = new DefaultHttpClient();
		builder = new StringBuilder();
		String url = AllUrl.NetUrl + "/classes/" + id + "/teachers";
		HttpGet getm = new HttpGet(url);
		// 设置http头
		getm.addHeader("charset", "UTF-8");
		getm.setHeader("Authorization", "Bearer " + PostallData.Token);
		HttpResponse response;
		try {
			response = client.execute(getm);
			BufferedReader b = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String line = b.readLine();
			while (line != null) {
				builder.append(line);
				line = b.readLine();
			}
			JSONObject json_arry = new JSONObject(builder.toString());
			JSONArray json_obj = json_arry.getJSONArray("data");
			if (!(json_obj.length() == 0)) {
				for (int i = 0; i < json_obj.length(); i++) {
					JSONObject obj = json_obj.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", obj.getString("id"));
					hm.put("name", obj.getString("name"));
					hm.put("mobile", obj.getString("mobile"));
					// Each teacher also needs "avatar": one without it throws here, dropping that
					// teacher and all that follow.
					hm.put("avatar",  obj.getString("avatar"));
					confirmation.add(hm);
				}
			}
			b.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected String inviterName, pid;
	/**
	 * Created with the activity on the main thread, so messages run there: 0 carries the looked-up
	 * parent, 2 reports an accepted invitation and 3 a failed one.
	 */
	private Handler sendmessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// msg.obj is the "data" JSONObject from findMe; its text is parsed again to
					// read name and id.
					JSONObject obj = new JSONObject(msg.obj.toString());
					inviterName = obj.getString("name");
					pid = obj.getString("id");
					// The class lists have arrived by now, so the rows are built again with them.
					infodata();
					Collections.sort(mSortList, pinyinComparator);
					// 适配器的操作
					myAdapter = new MyListAdapter(AddContentActivity.this, mSortList, pid, inviterName);
					mListView.setAdapter(myAdapter);
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(_context, "邀请成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(_context, "邀请失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Looks up the parent whose mobile is the stored username. On "-1" or any code not listed, the
	 * request is sent once more and that result is read; if it fails again, once more unchecked.
	 */
	private void findMe() {
		// The username stored in shared preferences is used as the mobile number to search for.
		String url = AllUrl.NetUrl + "/parents/search?mobile="
				+ helper_SharedPreferences.get_str_sp("_USERNAME", _context);
		Net_web netWeb = new Net_web(_context);
		String s = netWeb.readParse(url);
		// Unless the first reply is "1" or "-2", a second request's reply replaces s before it is
		// checked.
		if (!s.equals("1") && !s.equals("-2")) {
			s = netWeb.readParse(url);
		}
		if (s.equals("-2")) {
			// A reply of -2 goes to the shared errorhandler as its message 0, and no list is
			// built.
			errorhandler.sendEmptyMessage(0);
		} else if (s.equals("1")) {
			try {
				// On "1", the parsed reply is read from AllUrl.json and its "data" object is
				// posted as message 0 for the main thread.
				LogDog.i(AllUrl.json.getJSONObject("data"));
				// 适配器的操作
				Message message = Message.obtain();
				message.what = 0;
				message.obj = AllUrl.json.getJSONObject("data");
				sendmessageHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			netWeb.readParse(url);
		}
	}

	private void invitation(final String phone) {
		// 开启线程
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					inviationTel(phone);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Sends the invitation to phone. A "result" containing "data" posts 2. A result without "data", no
	 * result, or a null obj posts 3.
	 */
	protected void inviationTel(String phone) throws Exception {
		String surl = AllUrl.NetUrl + "/invitation/parent";
		Web_api_client webapi = new Web_api_client(_context);
		URI ruri = new URI(surl);
		JSONObject inviationobj = new JSONObject();
		inviationobj.put("inviter", pid);
		inviationobj.put("inviterName", inviterName);
		inviationobj.put("inviteeMobile", phone);
		webapi.set_input_val(inviationobj.toString());
		Obj_web_response rtn = webapi.fn_conn_login(ruri, PostallData.Token);
		if (rtn.obj != null) {
			if (rtn.obj.containsKey("result")) {
				Object uobj = rtn.obj.get("result");
				JSONObject _json = new JSONObject(uobj.toString());
				if (_json.has("data")) {
					sendmessageHandler.sendEmptyMessage(2);
				} else {
					sendmessageHandler.sendEmptyMessage(3);
				}
			} else {


				AllUrl.refreshAccessToken(PostallData.refresh_token,errorhandler);
				sendmessageHandler.sendEmptyMessage(3);
			}
		} else {
			sendmessageHandler.sendEmptyMessage(3);
		}
	}

}
