/*
 * Invitation screen. onCreate starts a worker thread that looks up the signed-in user's record by
 * the mobile number saved under _USERNAME, and sendmessageHandler stores that record's name and id
 * in inviterName and pid. Tapping confirm with a non-empty phone starts another thread that posts
 * inviter, inviterName and inviteeMobile to /invitation/parent and reports INVATION_SUCCESS or
 * INVATION_NO back for a toast. pid and inviterName are set only once PARENT_MESS has been
 * handled, so an invitation sent before that carries null values.
 */
package com.example.hxchat.view;

import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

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
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class ye_invite extends JPushActivity implements View.OnClickListener {

	/**
	 * Message codes for sendmessageHandler: PARENT_MESS carries the lookup data, and the other two
	 * only pick a toast.
	 */
	protected static final int INVATION_SUCCESS = 2;
	protected static final int INVATION_NO = 3;
	protected static final int PARENT_MESS = 0;
	private LinearLayout invite_linear, invite_linear_success;
	private EditText invite_phone;
	private TextView but_backcancel, invite_tisis;
	private Button but_affirminvite;
	private String tel;
	private LinearLayout edit_linear;
	protected String pid;
	protected String inviterName;
	private TextView but_ship;
	private Button but_invite;

	/**
	 * Created at field initialisation, so handleMessage runs on the UI thread even though both
	 * worker threads send to it. A JSONException stops parsing at the first missing key, leaving
	 * any field not yet read unchanged.
	 */
	private Handler sendmessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARENT_MESS:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					inviterName = jsonObject.getString("name");
					pid = jsonObject.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case INVATION_SUCCESS:
				Toast.makeText(_context, "邀请成功", Toast.LENGTH_SHORT).show();
				break;
			case INVATION_NO:
				Toast.makeText(_context, "邀请失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_invite);
		initView();
		setOnClickListener();
		startR();
	}

	@Override
	public void finish() {
		// Hides the keyboard that initView forced open before the activity closes.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		super.finish();
	}

	/**
	 * 开启子线程请求用户信息
	 */
	private void startR() {
		new Thread(new Runnable() {
			public void run() {
				findMe();
			}
		}).start();

	}

	/**
	 * 发送请求获取用户信息
	 */
	private void findMe() {

		// The Web address
		String url = AllUrl.NetUrl + "/parents/search?mobile="
				+ helper_SharedPreferences.get_str_sp("_USERNAME", _context);

		Net_web nw = new Net_web(_context);

		// readParse returns a status string. "1" leads to the body being read from AllUrl.json,
		// not from jsonDate, and "-2" sends an empty message 0 to errorhandler.
		String jsonDate = nw.readParse(url);
		// The token refresh ("-1") or a failed connection gets one more request, read below.
		if (!jsonDate.equals("1") && !jsonDate.equals("-2")) {
			jsonDate = nw.readParse(url);
		}
		if (jsonDate.equals("-2")) {
			errorhandler.sendEmptyMessage(0);
		} else if (jsonDate.equals("1")) {
			try {
				LogDog.i(AllUrl.json.getJSONObject("data"));
				Message obtain = Message.obtain();
				obtain.what = PARENT_MESS;
				// The data object itself is the payload; handleMessage turns it back into a string
				// and reparses it.
				obtain.obj = AllUrl.json.getJSONObject("data");
				sendmessageHandler.sendMessage(obtain);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			jsonDate = nw.readParse(url);
		}
	}

	/**
	 * 设置点击事件
	 */
	private void setOnClickListener() {
		but_backcancel.setOnClickListener(this);
		but_affirminvite.setOnClickListener(this);
	}

	private void initView() {

		invite_phone = (EditText) findViewById(R.id.invite_phone);
		invite_phone.setFocusable(true);
		but_backcancel = (TextView) findViewById(R.id.but_backcancel);
		invite_tisis = (TextView) findViewById(R.id.invite_tisis);
		but_affirminvite = (Button) findViewById(R.id.but_affirminvite);
		invite_linear = (LinearLayout) findViewById(R.id.invite_linear);
		invite_linear_success = (LinearLayout) findViewById(R.id.invite_linear_success);
		edit_linear = (LinearLayout) findViewById(R.id.edit_linear);
		edit_linear.getBackground().setAlpha(85);
		invite_phone.setFocusable(true);
		edit_linear.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which is why finish()
		// hides it.
		imm.showSoftInput(invite_phone, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_backcancel:
			finish();

			break;
		case R.id.but_affirminvite:
			tel = invite_phone.getText().toString();
			// tel is not trimmed, so only a truly empty field triggers the toast. inviationTel
			// reads the field text again rather than using tel.
			if (tel != null && !tel.equals("")) {
				invitation();
			} else {
				Toast.makeText(_context, "电话号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void invitation() {
		new Thread(new Runnable() {
			public void run() {

				try {
					// Any failure while building or sending the request, such as
					// URISyntaxException or JSONException, is only printed, and no toast is shown.
					inviationTel();
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}).start();
	}

	protected void inviationTel() throws Exception {

		String url = AllUrl.NetUrl + "/invitation/parent";

		Web_api_client wac = new Web_api_client(_context);
		URI uri = new URI(url);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("inviter", pid);
		jsonObject.put("inviterName", inviterName);
		jsonObject.put("inviteeMobile", invite_phone.getText().toString());
		wac.set_input_val(jsonObject.toString());

		// A null rtn.obj is reported as failure. A response without a "result" key starts
		// refreshAccessToken with the stored refresh token and is also reported as failed.
		Obj_web_response rtn = wac.fn_conn_login(uri, PostallData.Token);

		if (rtn.obj != null) {

			if (rtn.obj.containsKey("result")) {
				Object object = rtn.obj.get("result");
				// The "result" value is itself a JSON object whose boolean "result" field decides
				// success. If that field is missing, the exception is caught in invitation().
				JSONObject arr = new JSONObject(object.toString());

				Message message = new Message();
				if (arr.getBoolean("result")) {
					message.what = INVATION_SUCCESS;
					sendmessageHandler.sendMessage(message);

				} else {
					message.what = INVATION_NO;
					sendmessageHandler.sendMessage(message);
				}
			} else {
				AllUrl.refreshAccessToken(PostallData.refresh_token, errorhandler);
				sendmessageHandler.sendEmptyMessage(INVATION_NO);
			}
		} else {
			sendmessageHandler.sendEmptyMessage(INVATION_NO);
		}
	}

}
