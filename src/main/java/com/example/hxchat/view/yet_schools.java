/*
 * Searches schools by name and passes the chosen one on to yet_addclass. Each edit of the search
 * field schedules a delayed search on a Timer thread, and readParse fetches and parses the
 * results. The result list is posted to handle on the main thread, which stores it in the static
 * PostallData.getschool and shows either the list or a not-found hint. The adapter and the click
 * handler both read PostallData.getschool directly. The type, kid and kname extras received here
 * are forwarded unchanged with the chosen school.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校搜索界面
 */
public class yet_schools extends JPushActivity implements View.OnClickListener {

	private TextView but_back;
	private TextView but_next;

	private EditText edit_content;
	private TextView text_butom;
	private LinearLayout text_gone;
	private ListView search_list;
	private StringBuilder builder;
	private Timer timer = new Timer();
	/**
	 * Delay in milliseconds between the last edit and the search it triggers.
	 */
	private final long DELAY = 300;

	private String type = "0";
	private String kid = null;
	private String kname = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_addschool);
		// The activity is added to yetactivityList in every case, and to actlist only when a
		// non-empty type extra arrived; a missing or empty type falls back to "0".
		PostallData.yetactivityList.add(this);
		Intent bunde = getIntent();
		type = bunde.getStringExtra("type");
		if (type != null && !type.equals("")) {
			PostallData.actlist.add(this);
		} else {
			type = "0";
		}
		kname = bunde.getStringExtra("kname");
		kid = bunde.getStringExtra("kid");
		initView();
		setOClickListener();
	}

	@Override
	public void finish() {
		// Hides the keyboard before the screen closes, also when no view holds the focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.finish();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		text_butom = (TextView) findViewById(R.id.text_butom);
		text_gone = (LinearLayout) findViewById(R.id.text_gone);
		search_list = (ListView) findViewById(R.id.search_list);
		but_back = (TextView) findViewById(R.id.but_back);
		edit_content = (EditText) findViewById(R.id.edit_content);

		edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each non-empty change cancels the pending search and schedules a new one 300 ms
				// later, so typing "abc" with gaps under 300 ms sends a single request, for "abc".
				// A cancelled Timer cannot schedule again, hence the new Timer. Clearing the field
				// schedules nothing and leaves any pending search to run.
				final String schools = edit_content.getText().toString();
				if (!schools.equals("")) {
					timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Each Timer has its own thread and runs a single task here, so the
							// Looper is prepared once per thread.
							Looper.prepare();
							List<HashMap<String, Object>> found = null;
							if (!schools.equals("")) {
								if (ConnManager.isNetworkOnline(_context)) {
									try {
										found = readParse(schools);
									} catch (Exception e) {
										errorhandler.sendEmptyMessage(0);
										e.printStackTrace();
									}
								} else {
									errorhandler.sendEmptyMessage(0);
								}
							}
							// The message is sent even when found stays null (offline or an
							// exception), and handle then keeps the previous list.
							Message msg_ =new Message();
							msg_.what = 0;
							msg_.obj = found;
							handle.sendMessage(msg_);
						}
					}, DELAY);
				}
			}
		});
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, 
					long arg3) {
				// Rows are read from PostallData.getschool by position because the adapter's
				// getItem returns null.
				Object obj = PostallData.getschool.get(position);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) obj;
				Intent intent = new Intent(v.getContext(),
						yet_addclass.class);
				intent.putExtra("schoolid", map.get("id").toString());
				intent.putExtra("schools", map.get("name").toString());
				intent.putExtra("kname", kname);
				intent.putExtra("kid", kid);
				intent.putExtra("type", type);
				v.getContext().startActivity(intent);
			}
		});
	}

	private Handler handle = new Handler() {

		public void handleMessage(Message message) {

			// An empty stored list gives a toast; readParse returns one after errors or unknown
			// results. A first row with a "null" key means zero matches: a query of two or more
			// characters gets a hint naming it and shows text_gone, while a one-character query
			// gets the default hint.
			switch (message.what) {
			case 0:
				if (message.obj != null) {
					// Replaces the shared static list that mAdapter and the click handler read.
					PostallData.getschool = (List<HashMap<String, Object>>) message.obj;
					mAdapter.notifyDataSetChanged();
				}
				if (PostallData.getschool.isEmpty()) {
					Toast.makeText(_context, "没有数据", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (PostallData.getschool.get(0).containsKey("null")) {
						String schools = edit_content.getText().toString();
						if (schools.length() > 1) {
							text_butom.setVisibility(View.VISIBLE);
							text_gone.setVisibility(View.VISIBLE);
							text_butom.setHint("没有您要找的幼儿园 “" + schools + "”");
						} else {
							text_butom.setHint(R.string.add_text_hint);
							text_gone.setVisibility(View.GONE);
						}
						text_butom.setVisibility(View.VISIBLE);
						search_list.setVisibility(View.GONE);
					} else {
						search_list.setVisibility(View.VISIBLE);
						text_butom.setVisibility(View.GONE);
						text_gone.setVisibility(View.GONE);
						// The adapter is attached only when there are real rows.
						search_list.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}

				}
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Reads straight from PostallData.getschool, so its count and rows follow whatever list handle
	 * stored last.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return PostallData.getschool.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.yet_search_schools, null);
			TextView text_title = (TextView) view.findViewById(R.id.text_title);
			TextView text_address = (TextView) view
					.findViewById(R.id.text_address);
			HashMap<String, Object> item = PostallData.getschool.get(position);
			text_title.setText(item.get("name").toString());
			text_address.setText(item.get("address").toString());
			return view;
		}
	};

	public void setOClickListener() {
		but_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Back goes through the overridden finish, so the keyboard is hidden first.
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析上表里面的数据
	 * 
	 * @throws Exception
	 */
	@SuppressLint("NewApi")
	public List<HashMap<String, Object>> readParse(String name) throws Exception {
		// A new list is filled and returned, so a failed search gives an empty one rather than
		// stale rows. The query is URL-encoded as UTF-8, so "a b" is sent as "a+b".
		List<HashMap<String, Object>> getschool = new ArrayList<HashMap<String, Object>>();
		String urlPath = AllUrl.NetUrl + "/schools/search?name="
				+ URLEncoder.encode(name, "utf-8");
		Net_web net = new Net_web(_context);
		LogDog.i(urlPath);
		String ret = net.readParse(urlPath);
		// "-1" triggers one more read, whose result the branches below check. An unknown result
		// triggers one more read whose result is not checked. "-2" reports through errorhandler.
		if (ret.equals("-1")) {
			ret = net.readParse(urlPath);
		}
		if (ret.equals("-2")) {
			errorhandler.sendEmptyMessage(0);
		} else if (ret.equals("1")) {
			try {
				// A null AllUrl.json is reported through errorhandler, and the empty list is
				// returned.
				if (AllUrl.json != null) {
					JSONArray json_obj = AllUrl.json.getJSONArray("data");

					if (json_obj.length() != 0) {

						for (int i = 0; i < json_obj.length(); i++) {
							JSONObject item = json_obj.getJSONObject(i);
							HashMap<String, Object> hm = new HashMap<String, Object>();
							// id and longitude keep their JSON types via get; the other fields are
							// read as strings.
							hm.put("id", item.get("id"));
							hm.put("name", item.getString("name"));
							hm.put("longitude", item.get("longitude"));
							hm.put("latitude", item.getString("latitude"));
							hm.put("province", item.getString("province"));
							hm.put("city", item.getString("city"));
							hm.put("district", item.getString("district"));
							hm.put("address", item.getString("address"));
							getschool.add(hm);
						}
					} else {
						// Zero matches give a single row whose only key is "null", which handle
						// treats as not found, unlike the empty list returned on errors.
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("null", "null");
						getschool.add(hm);
					}
				} else {
					errorhandler.sendEmptyMessage(0);
				}
			} catch (JSONException e) {
				// A malformed response is only printed; rows parsed before the failure are still
				// returned.
				e.printStackTrace();
			}
		} else {
			net.readParse(urlPath);
		}
		return getschool;
	}

	private void getJSONArray(String string) {
	}
}
