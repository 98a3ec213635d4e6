/*
 * Shows a one-field invite screen for a class: the class id comes from the intent, and the OK
 * button passes the typed number with that class id to Async_Invite, or shows a toast when the
 * field is empty. While the screen opens, a worker thread looks up the current parent, and the
 * main-thread handler keeps that parent's id and name in pid and inviterName.
 */
package com.example.hxchat.view;

import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.async.Async_Invite;
import com.example.hxchat.database.PostallData;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite screen: OK hands the number to Async_Invite, which adds it to the class. startR looks up
 * the current parent for pid and inviterName, which only inviationTel sends.
 */
public class AddPhoneActivity extends JPushActivity implements View.OnClickListener{
	private TextView back, title_top;
	private EditText invite_phone;
	/**
	 * classid comes from the intent's "classid" extra and may be null; both fields go to
	 * Async_Invite in the invite map.
	 */
	private String id, classid;
	private Button but_affirminvite;

	private LinearLayout edit_linear;
	private TextView invite_tisis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_invite);
		classid = getIntent().getStringExtra("classid");
		initView();
		setOnClickListener();
	}

	private void setOnClickListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		but_affirminvite.setOnClickListener(this);
	}

	/**
	 * Runs findMe on a new thread; its result reaches this activity's fields only through
	 * sendmessageHandler on the main thread.
	 */
	private void startR() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				findMe();
			}
		}).start();
	}
	private void invitation() {
		// 开启线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					inviationTel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The lookup of AddContentActivity.findMe, but a "-1" is only requested once more, not read.
	 */
	private void findMe() {
		String url = AllUrl.NetUrl + "/parents/search?mobile="
				+ helper_SharedPreferences.get_str_sp("_USERNAME", _context);
		Net_web netWeb = new Net_web(_context);
		String s = netWeb.readParse(url);
		if (s.equals("-1")) {
			netWeb.readParse(url);
		} else if (s.equals("-2")) {
			// A reply of -2 goes to the shared errorhandler as its message 0.
			errorhandler.sendEmptyMessage(0);
		} else if (s.equals("1")) {
			try {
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

	private String inviterName,pid;

	/**
	 * Created with the activity on the main thread, so its messages run there; message 0 only
	 * stores the parent's name and id, while AddContentActivity's handler also rebuilds its list.
	 */
	private Handler sendmessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					inviterName = obj.getString("name");
					pid = obj.getString("id");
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

	protected void inviationTel() throws Exception {
		String surl = AllUrl.NetUrl + "/invitation/";
		Web_api_client webapi = new Web_api_client(_context);
		URI ruri = new URI(surl);
		JSONObject inviationobj = new JSONObject();
		inviationobj.put("inviter", pid);
		inviationobj.put("inviterName", inviterName);
		inviationobj.put("inviteeMobile", invite_phone.getText().toString());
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
	private void initView() {
		back = (TextView) findViewById(R.id.but_backcancel);
		invite_phone = (EditText) findViewById(R.id.invite_phone);
		but_affirminvite = (Button) findViewById(R.id.but_affirminvite);
		edit_linear = (LinearLayout) findViewById(R.id.edit_linear);
		invite_tisis = (TextView) findViewById(R.id.invite_tisis);
		// An alpha of 85 out of 255 leaves the input box background about one third opaque.
		edit_linear.getBackground().setAlpha(85);
		title_top = (TextView) findViewById(R.id.title_top);

		// 切换软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the screen opens, so it shows if it was hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		invite_phone.setHint(getResources().getString(R.string.invite_hint));
		invite_tisis.setText(getResources().getString(R.string.invite_tisi));
		title_top.setText("邀请家长");
		// Started after the views are bound, so the parent lookup begins as soon as the screen
		// opens.
		startR();
	}

	/**
	 * Registered only on but_affirminvite; the back view has its own listener, set in
	 * setOnClickListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			break;
		case R.id.but_affirminvite:
			// The map holds the field text, the intent's classid and the id field; only an empty
			// string is refused, so a number with spaces or letters still goes to Async_Invite.
			String phone = invite_phone.getText().toString();
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("phone", phone);
			hm.put("classid", classid);
			hm.put("id", id);
			if(!phone.equals("")){
				new Async_Invite(_context, this, hm).execute();
			}else{
				Toast.makeText(_context, "手机号不能为空", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

}
