/*
 * Searches a school's classes by name as the user types, and lets the user pick one. Each edit
 * restarts a 300 ms timer. When it fires, readParse queries the server on the timer thread and
 * posts the result list to handle. The handler stores that list in the shared PostallData.getclass
 * and switches between the class list and a hint text. The adapter and the item click listener
 * both read PostallData.getclass, so the row shown and the entry clicked come from the same list.
 * A click either opens ye_up_infor (type "0") or starts Async_Confirmation with the chosen class
 * and the child's data.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.annotation.SuppressLint;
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
import com.example.hxchat.async.Async_Confirmation;
import com.example.hxchat.database.PostallData;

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

public class yet_addclass extends JPushActivity implements View.OnClickListener {
	private LinearLayout text_gone;
	private TextView  title_top;
	private EditText edit_content;
	private TextView but_back,text_butom;
	private final long DELAY = 300;// 输入停止后延时搜索（毫秒）
	/**
	 * Replaced with a new Timer on each edit, because a cancelled Timer cannot schedule further
	 * tasks.
	 */
	private Timer timer = new Timer();
	private StringBuilder builder;
	/**
	 * Filled from the launching Intent in onCreate. When the type extra is missing or empty, type
	 * falls back to "0", which selects the ye_up_infor path on click.
	 */
	private String schoolid=null,classname = null,schools = null,type = null,kid=null,kname=null;
	private ListView search_list;
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.yet_addclass);
		  PostallData.yetactivityList.add(yet_addclass.this);
		  Intent bunde = getIntent();
		  schoolid = bunde.getStringExtra("schoolid");
		  schools = bunde.getStringExtra("schools");
		  kid = bunde.getStringExtra("kid");
		  kname = bunde.getStringExtra("kname");
		  type = bunde.getStringExtra("type");
		  // Only screens opened with a non-empty type are also added to PostallData.actlist; every
		  // instance goes into yetactivityList.
		  if(type != null && !type.equals("")){
			  PostallData.actlist.add(yet_addclass.this);
		  }else{
			  type = "0";
		  }
			initView();
			setOClickListener();
		}
	    @SuppressLint("ResourceAsColor")
		private void initView() {
	    	text_butom = (TextView)findViewById(R.id.text_butom);
	    	text_gone = (LinearLayout)findViewById(R.id.text_gone);
	    	search_list = (ListView)findViewById(R.id.search_list);
	    	
	    	title_top = (TextView)findViewById(R.id.title_top);
	    	but_back = (TextView)findViewById(R.id.but_back);
	    	text_gone.setVisibility(View.GONE);
	    	title_top.setText(schools);
	    	edit_content=(EditText)findViewById(R.id.edit_content);
	    	edit_content.addTextChangedListener(new TextWatcher(){
	    		public void beforeTextChanged(CharSequence s, int start, int count, int after){
					
				}
				public void onTextChanged(CharSequence s, int start, int before, int count){
					
				}
				public void afterTextChanged(Editable s) {
					final String query = edit_content.getText().toString();
					if(query!=null){
						// Cancelling the previous timer drops a search still waiting out its
						// delay, so text typed within 300 ms of each other triggers one request
						// for the final text rather than one per character.
						timer.cancel();
						timer = new Timer();
						timer.schedule(new TimerTask() {
						public void run() {
							// Runs on the timer's own thread, which has no Looper; preparing one
							// lets Toast.makeText inside readParse be called here. Each new Timer
							// brings a new thread, so prepare is not repeated on the same thread.
							Looper.prepare();
							List<HashMap<String, Object>> found = null;
							// For empty text no request is made and found stays null, so the
							// handler keeps the previous list. Being offline or a thrown exception
							// also leaves found null, after errorhandler has been signalled.
							if (!query.equals("")) {
								if (ConnManager.isNetworkOnline(_context)) {
									try {
										found = readParse(query);
									}catch (Exception e) {
										errorhandler.sendEmptyMessage(0);
										e.printStackTrace();
									}

								} else {
									errorhandler.sendEmptyMessage(0);
								}
							}
							Message msg_ = new Message();
							msg_.what=0;
							msg_.obj = found;
							// The result goes through handle so that the views are changed on the
							// main thread rather than on this timer thread.
							handle.sendMessage(msg_);
						}
				    }, DELAY);
				    }
				}
			});
	    	search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
					// getItem returns null, so the clicked class map is taken from
					// PostallData.getclass at the same position the adapter used to draw the row.
					Object obj = PostallData.getclass.get(position);
					Map map = (Map) obj;
					String pid=null;
					String mobile=null;
					String pname=null;
					// After the loop, pid, mobile and pname hold the values of the last entry in
					// PostallData.kids, or stay null when that list is empty. They are read only
					// in the Async_Confirmation branch.
					for (int i = 0; i < PostallData.kids.size(); i++) {
						Map mapp = PostallData.kids.get(i);
						pid = (String) mapp.get("id");
						mobile = (String) mapp.get("mo");
						pname = (String) mapp.get("name");
					}
					if(type.equals("0")){
					Intent intent = new Intent(_context, ye_up_infor.class);
					intent.putExtra("ids","0");
					intent.putExtra("classname",map.get("name").toString());
					intent.putExtra("schools",schools);
					intent.putExtra("schoolid",schoolid);
					intent.putExtra("classid",map.get("id").toString());
					intent.putExtra("inv",false);
					_context.startActivity(intent);
			        }else{
			        HashMap<String,String> item = new HashMap<String,String>();
			        item.put("classid",map.get("id").toString());
			        item.put("schools",schools);
			        item.put("classname",map.get("name").toString());
			        item.put("pid",pid);
			        item.put("pname",pname);
			        item.put("mobile",mobile);
			        item.put("kid",kid);
			        item.put("kname",kname);
			        item.put("type",type);
			        new Async_Confirmation(_context, item).execute();
			        }
				}
			});

    }
    public void setOClickListener() {
        but_back.setOnClickListener(this);//返回
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.but_back:
            	finish();
                break;
        }
    }
	/**
	 * Created as a field while the activity is constructed, so this Handler is bound to the main
	 * thread's Looper and handleMessage runs there.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					// A null obj (empty query or failed request) leaves the previous list in
					// place, and that list is still checked below.
					PostallData.getclass = (List<HashMap<String, Object>>) msg.obj;
					mAdapter.notifyDataSetChanged();
				}
				if (PostallData.getclass.isEmpty()) {
					Toast.makeText(_context, "没有数据", Toast.LENGTH_SHORT).show();
				} else {
					 // A first entry with the key "null" is the marker readParse adds when the
					 // server's data array is empty. In that case the list is hidden and
					 // text_butom is shown, with text_gone and the second hint shown only when the
					 // query has at least two characters.
					 if(PostallData.getclass.get(0).containsKey("null")){
						 String query = edit_content.getText().toString();
					       if(query.length()>1){
					    	   text_gone.setVisibility(View.VISIBLE);
						    	text_butom.setHint(R.string.add_text_chint2);
					       }else{
					    	   text_gone.setVisibility(View.GONE);
							   text_butom.setHint(R.string.add_text_chint);
					       }
					    text_butom.setVisibility(View.VISIBLE);
					    search_list.setVisibility(View.GONE);
					 }else{
						  text_gone.setVisibility(View.GONE);
						  search_list.setVisibility(View.VISIBLE);
						  text_butom.setVisibility(View.GONE);
						  search_list.setAdapter(mAdapter);
					      mAdapter.notifyDataSetChanged();
					 }
					
				}
				break;
			}
		}
	};
	private BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return PostallData.getclass.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yet_search_class, null);
			TextView text_title = (TextView) view.findViewById(R.id.text_title);
			TextView text_address = (TextView) view.findViewById(R.id.text_address);
			HashMap<String, Object> item = PostallData.getclass.get(position);
			text_title.setText(item.get("name").toString());
			// A size stored as the text "null" gives the no-parents line. A size of "3" gives
			// 已有3位家长加入.
			if (item.get("size").toString().equals("null")) {
				text_address.setText("还没有家长加入");
			} else {
				text_address.setText("已有"+item.get("size").toString()+"位家长加入");
			}
			return view;
		}
	};
    /**
     * The name is sent URL-encoded: for example, "3 班" is sent as name=3+%E7%8F%AD.
     * A new list is filled and returned for the handler to show, so any failure gives an empty one.
     */
    public List<HashMap<String, Object>> readParse(String name) throws Exception {
  		List<HashMap<String, Object>> getclass = new ArrayList<HashMap<String, Object>>();
  		String urlPath = AllUrl.NetUrl + "/schools/"+schoolid+"/classes/search/?name=" + URLEncoder.encode(name, "utf-8");
  		Net_web net = new Net_web(_context);
  		String ret = net.readParse(urlPath);
  		// For "-1" the request is repeated once and the branches below read its result. For any
  		// unrecognised result, the request is repeated once and its result is ignored.
  		if (ret.equals("-1")) {
  			ret = net.readParse(urlPath);
  		}
  		// "-2" signals errorhandler, and the still-empty list is returned.
  		if (ret.equals("-2")) {
  			errorhandler.sendEmptyMessage(0);
  		} else if (ret.equals("1")) {
  			try {
  				// Items are read from the static AllUrl.json, not from ret. Each becomes a map
  				// with id, name, size and school. A missing key throws JSONException, which is
  				// caught, so the items added before it are still returned.
  				if (AllUrl.json != null) {
  					JSONArray json_obj = AllUrl.json.getJSONArray("data");
  					if(json_obj.length()!=0){
  					for (int i = 0; i < json_obj.length(); i++) {
  						JSONObject item = json_obj.getJSONObject(i);
  						HashMap<String, Object> hm = new HashMap<String, Object>();
  						  hm.put("id", item.get("id"));
  						  hm.put("name", item.getString("name"));
  						  hm.put("size", item.getString("size"));
  						  hm.put("school",item.getString("school"));
  						  getclass.add(hm);
  					   }
  					}else{
  						// Marker entry that handle checks in order to show the hint instead of the
  						// list.
  						HashMap<String, Object> hm = new HashMap<String, Object>();
  						  hm.put("null", "null");
  						  getclass.add(hm);
  					}
  				} else {
  					Toast.makeText(_context, "没有数据", Toast.LENGTH_SHORT).show();
  				}
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  		} else {
  			net.readParse(urlPath);
  		}
  		return getclass;
  	}
}
