/*
 * Loads the classes of the signed-in parent's kids and lists them, with a button that takes the
 * first kid to a school picker and a row tap that opens the class. Each resume calls StartR, which
 * shows a spinner and starts a worker thread. On that thread, search looks the parent up by mobile
 * and fills PostallData.kids, allkids fetches the kids list, and readParse appends each kid's
 * classes to newClass. The worker posts the filled list to resd, which installs it as GetAllClass
 * on the UI thread and calls inidata to rebind the list. Every request's body is read from the
 * shared AllUrl.json after Net_web.readParse returns, so the requests run one after another.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yet_joinmyclass extends JPushActivity implements View.OnClickListener {
	private TextView add_class,but_back,but_per;
	/**
	 * Rows drawn by mAdapter and read by the item click; resd replaces it whole with a list the
	 * worker has finished filling.
	 */
	protected List<HashMap<String, Object>> GetAllClass=new ArrayList<HashMap<String, Object>>();
	/** Filled by the load's worker; resd hands it to GetAllClass on the UI thread. */
	private List<HashMap<String, Object>> newClass;
	/**
	 * Set in initView from PostallData.infodata and sent as the mobile query in search; stays null
	 * if infodata is empty.
	 */
	private  String username=null;
	/**
	 * Parent id taken from the search answer and passed to allkids for the kids request.
	 */
	private String meid=null;
	private ListView class_list;
	ProgressDialog progressDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_joinmyclass);
		// Registers this screen in the shared PostallData.yetactivityList.
		PostallData.yetactivityList.add(this);
		initView();
		setOnClickListener();
	}
	
	private void setOnClickListener() {
		add_class.setOnClickListener(this);
		but_per.setOnClickListener(this);
		but_back.setOnClickListener(this);
		
	}
	
	
	private void initView() {
		
		add_class=(TextView) findViewById(R.id.add_class);
		but_per=(TextView) findViewById(R.id.but_per);
		but_back=(TextView) findViewById(R.id.but_back);
		class_list=(ListView) findViewById(R.id.my_class_list);
		// Each pass overwrites username, so the last entry wins: with two entries in infodata, the
		// second one's username is used.
		for (int i = 0; i < PostallData.infodata.size(); i++) {
			username=(String) PostallData.infodata.get(i).get("username");
			
		}
		
	}
	@Override
	protected void onResume() {
		// Runs on the first show after onCreate and again on every return to this screen, so the
		// classes are reloaded each time.
		StartR();
		super.onResume();
	}
	
	public void inidata(){   
		// Rebuilt from scratch on each call, with one entry per class and kid pair holding cid,
		// cname and kname. With 2 classes and 2 kids in kidslist it holds 4 entries; with no kids
		// it stays empty.
		PostallData.myClass=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < GetAllClass.size(); i++) {
			Map<String, Object> map=GetAllClass.get(i);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("cid", map.get("id").toString());
			hm.put("cname", map.get("name").toString());
			for (int j = 0; j < PostallData.kidslist.size(); j++) {
				HashMap<String, Object> hk = new HashMap<String, Object>(hm);
				hk.put("kname",PostallData.kidslist.get(j).get("name").toString());
				PostallData.myClass.add(hk);
			}
		}
		// The adapter reads GetAllClass directly, so rebinding here shows the list resd has just
		// installed.
		class_list.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Position indexes GetAllClass, the same list the adapter draws, so the tapped
				// row's id and name go to yet_myclass as classid and name.
				Object obj=GetAllClass.get(position);
				@SuppressWarnings("unchecked")
				Map<String, Object> map=(Map<String, Object>) obj;
			
				Intent intent = new Intent(yet_joinmyclass.this, yet_myclass.class);
				intent.putExtra("classid", map.get("id").toString());
				intent.putExtra("name", map.get("name").toString());
				startActivity(intent);
			}
		});
	}
	private BaseAdapter mAdapter = new BaseAdapter()
    {
        public int getCount()
        {
            return GetAllClass.size();
        }

        public Object getItem(int position)
        {
            return GetAllClass.get(position);
        }

        public long getItemId(int postion)
        {
            return postion;
        }
        
        @SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
        	// Each call inflates a new row and fills it from GetAllClass with the class name and
        	// its size string.
        	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yet_getallclass_list, null);
        	final TextView text_title = (TextView) view.findViewById(R.id.myclass);
        	final TextView mykids = (TextView) view.findViewById(R.id.mykids);
        	HashMap<String, Object> item = GetAllClass.get(position);
			text_title.setText(item.get("name").toString());
			mykids.setText(item.get("size").toString());
			return view;
          
        }
    };
	@Override
	public void onClick(View v) {
		   switch (v.getId()) {
		   case R.id.but_back:
				finish();
				break;
		   case R.id.add_class:
			   // Before the kids are loaded, or for a parent without kids, there is no kid to add.
			   if (PostallData.kids.isEmpty() || PostallData.kids.get(0).get("sid") == null)
				   break;
			   // PostallData.kids holds the kids first and the parent's own entry last, so index 0
			   // is the first kid; with no kids, index 0 is the parent entry, which has no sid,
			   // and the check above stops there.
			   Intent intent = new Intent(yet_joinmyclass.this,yet_schools.class);
			   intent.putExtra("kid", PostallData.kids.get(0).get("sid").toString());
			   intent.putExtra("kname", PostallData.kids.get(0).get("kname")!=null?PostallData.kids.get(0).get("kname").toString():"");

			   intent.putExtra("type", "1");
			   startActivity(intent);
			   break;
		}
	}
	
	private void showProgressDialog() {
		// A new dialog on every call; it ignores back and outside touches, so it stays until the
		// load that opened it dismisses it.
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.publishing));
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}
	Handler resHandler;
	public void StartR() {
		// The worker fills a fresh list, so classes from an earlier load never carry over into
		// this one; the shown list stays until resd takes the new one on the UI thread.
		final List<HashMap<String,Object>> classes=new ArrayList<HashMap<String,Object>>();
	    showProgressDialog();
	    // Each load closes its own dialog; progressDlg may already be a later load's.
	    final ProgressDialog dialog=progressDlg;
	        Thread thread = new Thread(new Runnable(){
				public void run() {
					// One load at a time: a second load (a resume while this one runs) waits, so
					// readParse appends to this load's list, and the shared answers are not mixed.
					synchronized (yet_joinmyclass.this) {
						newClass=classes;
	            	// Offline, the error handler is told and the still empty list is posted
	            	// anyway, so the shown list is cleared.
	            	if (ConnManager.isNetworkOnline(_context)){
	            		search();
		     		}else{
			    		errorhandler.sendEmptyMessage(0);
		     		}
	            	// Posted while still holding the lock, so resd receives the loads' results in
	            	// the order the loads ran.
	            	resd.obtainMessage(0, classes).sendToTarget();
					}
		     		// Dismissed outside the lock, so a waiting load may start before this dialog
		     		// closes.
		     		dialog.dismiss();
	            }
	        });
	                 
			// Created on the UI thread that called StartR and assigned before thread.start(), so
			// the worker finds resd set and its message is handled on the UI thread.
			resd=new Handler(){
	    		@Override
	    		public void handleMessage(Message msg) {
	    			super.handleMessage(msg);
	    			GetAllClass=(List<HashMap<String, Object>>) msg.obj;
	    			try {
	    				// An exception from inidata, such as a class entry without id or name, is
	    				// printed and the list is not rebound.
	    				inidata();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    	};
	        thread.start();
	}
	Handler resd;
	public void search(){
		// Reset before the request, so after an error or an empty answer kids stays empty and the
		// add button does nothing.
		PostallData.kids= new ArrayList<HashMap<String,Object>>();
		JSONArray kids;
		String urlPath = AllUrl.NetUrl+"/parents/search?mobile="+username;
		Net_web net=new Net_web(_context);
		String ret=net.readParse(urlPath);
		// On "-1" the request is sent once more and its answer is read below.
		if(ret.equals("-1")){
			ret=net.readParse(urlPath);
		}
		// On "-2" the error handler is told; on any answer other than "-2" or "1" the request is
		// sent once more and its result is not read.
		if(ret.equals("-2")){
			errorhandler.sendEmptyMessage(0);
		}else if(ret.equals("1")){
			
			try {
				// The parsed body comes from the shared AllUrl.json, not from ret.
				JSONObject json_obj=AllUrl.json.getJSONObject("data");
				if(json_obj.length()!=0){
					if (json_obj.has("id")) {
						   HashMap<String, Object> hm = new HashMap<String, Object>();
						   hm.put("id", json_obj.getString("id"));
						   meid=json_obj.getString("id");
						   hm.put("name", json_obj.getString("name"));
						   hm.put("mo", json_obj.getString("mobile"));
						   // Each kid map gets birthdate, sid holding the kid's id, kname and,
						   // when sent, gender as text_s.
						   if(!json_obj.isNull("kids")){
									    kids=new JSONArray(json_obj.getString("kids"));
						           for (int j = 0; j < kids.length(); j++) {
									   JSONObject kitem = kids.getJSONObject(j);
									   HashMap<String, Object> hms = new HashMap<String, Object>();
									   hms.put("birthdate", kitem.getString("birthdate"));
									   hms.put("sid", kitem.getString("id"));
									   hms.put("kname", kitem.getString("name"));
									   if (kitem.has("gender")) {
										   hms.put("text_s", kitem.getString("gender"));
									   }
									   PostallData.kids.add(hms);
								   }
						         }
						   	// The parent's map, with id, name and mo, is added after its kids:
						   	// with two kids the list ends up with 3 entries.
						   	PostallData.kids.add(hm);
					}
					// Runs for any non-empty data object, with the meid currently held in the
					// field.
					allkids(meid);
				}
		    	 } catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}else{
			net.readParse(urlPath);
		}
	}
	
	public void allkids(String meid){
		PostallData.kidslist= new ArrayList<HashMap<String,Object>>();
		String urlPath = AllUrl.NetUrl+"/parents/"+meid+"/kids";
		Net_web net=new Net_web(_context);
		String ret=net.readParse(urlPath);
		if(ret.equals("-1")){
			ret=net.readParse(urlPath);
		}
		if(ret.equals("-2")){
			errorhandler.sendEmptyMessage(0);
		}else if(ret.equals("1")){
			
			try {
				JSONArray json_obj=AllUrl.json.getJSONArray("data");
				if(json_obj.length()!=0){
					for (int i = 0; i < json_obj.length(); i++) {
						JSONObject item = json_obj.getJSONObject(i);
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("id", item.getString("id"));
						hm.put("name", item.getString("name"));
						hm.put("birthdate", item.getString("birthdate"));
						   if (item.has("gender")) {
							   // gender arrives as a nested object; its id is stored as sid and
							   // its text as text, so sid here is the gender id, unlike sid in
							   // PostallData.kids.
							   JSONObject gender=new JSONObject(item.getString("gender"));
								hm.put("sid",gender.getString("id"));
								hm.put("text",gender.getString("text"));
							}
						PostallData.kidslist.add(hm);
						// Each kid's classes are appended to newClass in kid order, so with two
						// kids the list holds both sets back to back.
						readParse(item.getString("id"));
					}
				}
		    	 } catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			net.readParse(urlPath);
		}
	}
	
	public void readParse(String kid) {
		// Only the shared PostallData.GetAllClass is reset; this screen's rows go into newClass,
		// which StartR sets before search runs.
		PostallData.GetAllClass=new ArrayList<HashMap<String,Object>>();
		String urlPath = AllUrl.NetUrl+"/kids/"+kid+"/classes";
		Net_web net=new Net_web(_context);
		String ret=net.readParse(urlPath);
		if(ret.equals("-1")){
			ret=net.readParse(urlPath);
		}
		// Unlike search, any answer except a repeated "-1" is parsed, provided AllUrl.json is set.
		if(!ret.equals("-1")){
			try {
				if (AllUrl.json!=null) {
					LogDog.i(AllUrl.json);
						JSONArray json_obj=AllUrl.json.getJSONArray("data");
						if(json_obj.length()!=0){
							for (int i = 0; i < json_obj.length(); i++) {
								JSONObject item = json_obj.getJSONObject(i);
								HashMap<String, Object> hm = new HashMap<String, Object>();
								hm.put("id", item.getString("id"));
								hm.put("name", item.getString("name"));
								hm.put("school", item.getString("school"));
								// size is kept as the server's string and shown unchanged in each
								// row.
								hm.put("size", item.getString("size"));
								newClass.add(hm);
							}
						}
				}
			 } catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
