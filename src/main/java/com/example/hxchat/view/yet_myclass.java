/*
 * Shows the teachers and parents of one class, picked by the classid and name extras, and lets the
 * user message or call each contact. onCreate reads the extras and initView calls StartR, so the
 * lists load once per creation. A worker thread fetches the parents into PostallData.unconfirmed,
 * then the teachers into PostallData.confirmation. It then signals resd, which on the UI thread
 * hides the header of each empty section and binds the two adapters to those shared lists.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.database.PostallData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yet_myclass extends JPushActivity implements View.OnClickListener {
	private TextView but_back, taechers,parents, but_per;
	private LinearLayout inviteparent;
	private String classid,classname;
	private ListView parents_list,teachers_list;
	ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_myclass);
		PostallData.yetactivityList.add(this);
		Intent  bunde=getIntent();
		// Both extras come from the row tap in yet_joinmyclass; classname is reused as the share
		// title.
		classid=bunde.getStringExtra("classid");
		classname=bunde.getStringExtra("name");
		initView();
		setOnClickListener();
	}
	
	private void setOnClickListener() {
		but_back.setOnClickListener(this);
		but_per.setOnClickListener(this);
	}
	
	private void initView() {
		but_back = (TextView) findViewById(R.id.but_back);
		but_per = (TextView) findViewById(R.id.but_per);
		teachers_list=(ListView) findViewById(R.id.teachers_list);
		parents_list=(ListView) findViewById(R.id.parents_list);
		taechers=(TextView) findViewById(R.id.taechers);
		parents=(TextView) findViewById(R.id.parents);
		// Called during onCreate, so loading starts when the screen is built rather than on
		// resume.
		StartR(classid);
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			break;
		case R.id.but_per:
			// Opens the share screen for this class with fixed ids and tid values.
			intent = new Intent(yet_myclass.this, ShareActivity.class);
			intent.putExtra("title", classname);// 标题
			intent.putExtra("classid",classid);
			intent.putExtra("ids", "0");
			intent.putExtra("tid","1");
			startActivity(intent);
			break;
		}
	}
	
	private void showProgressDialog() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.publishing));
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}

	private void dismissProgressDialog() {
		// progressDlg is set before any worker starts, so the check only matters for a call made
		// before a load.
		if (progressDlg != null)
			progressDlg.dismiss();
	}
	Handler resHandler=null;
	Handler resd=null;
	public void StartR(final String classid) {
	    showProgressDialog();
	        Thread thread = new Thread(new Runnable(){
	            public void run() {
	            	// Parents are fetched before teachers; both read AllUrl.json after their own
	            	// request, so the two calls run in sequence.
	            	if (ConnManager.isNetworkOnline(_context)){
	            		readParse(classid);
	            		readParseteachers(classid);
		     		}else{
			    		errorhandler.sendEmptyMessage(0);
		     		}
	            	// Sent whether or not the device was online; offline, the lists keep whatever
	            	// an earlier load left in PostallData.
	            	resd.sendEmptyMessage(0);
		     		dismissProgressDialog();
	            }
	        });
	                 
	        // Assigned on the UI thread before thread.start(), so the worker's message always
	        // finds a handler and is handled on the UI thread.
	        resd=new Handler(){
	    		@Override
	    		public void handleMessage(Message msg) {
	    			super.handleMessage(msg);
	    				try {
	    					// A header is hidden when its list is empty; nothing here shows it
	    					// again.
	    					if(PostallData.unconfirmed.isEmpty()){
		    					parents.setVisibility(View.GONE);
	    					}
	    					if(PostallData.confirmation.isEmpty()){
		    					taechers.setVisibility(View.GONE);
	    					}
	    					// The adapters read the static lists directly, so binding them after
	    					// the worker finishes shows the fresh data.
	    					teachers_list.setAdapter(taechersAdapter);
		   					taechersAdapter.notifyDataSetChanged();
						
		   					parents_list.setAdapter(parentsAdapter);
		   					parentsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    	};
	        thread.start();
	}
	
	private BaseAdapter taechersAdapter = new BaseAdapter(){
        public int getCount()
        {
            // Teacher rows come from PostallData.confirmation, filled by readParseteachers.
            return PostallData.confirmation.size();
        }

        public Object getItem(int position)
        {
        	return null;
        }

        public long getItemId(int postion)
        {
            return postion;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
        	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yet_class_conacts, null);
        	TextView text_name = (TextView) view.findViewById(R.id.text_name);
        	TextView text_namebai = (TextView) view.findViewById(R.id.text_namebai);
        	TextView text_phone = (TextView) view.findViewById(R.id.text_phone);
        	ImageView text_but_msg = (ImageView) view.findViewById(R.id.text_but_msg);
        	ImageView text_but_phone = (ImageView) view.findViewById(R.id.text_but_phone);
        	final HashMap<String, Object> item = PostallData.confirmation.get(position);
        	text_name.setText(item.get("name").toString());
        	text_phone.setText(item.get("mobile").toString());
        	// Teacher entries carry no relationship text, so the second name line is hidden.
        	text_namebai.setVisibility(View.GONE);
        	text_but_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					Intent it = new Intent(yet_myclass.this, ChatActivity.class);
		    		// The contact's mobile number serves as the chat user id.
		    		it.putExtra("userId", item.get("mobile").toString());
		    		startActivity(it);
				}
			});
        	
        	text_but_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("tel:"+item.get("mobile").toString()); 
					// ACTION_CALL places the call directly instead of opening the dialer and needs
					// the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri); 
					startActivity(intent); 
				}
			});
			
			return view;
          
        }
    };
    
    private BaseAdapter parentsAdapter = new BaseAdapter(){
        public int getCount()
        {
            // Parent rows come from PostallData.unconfirmed, which holds only parents that have a
            // relationship.
            return PostallData.unconfirmed.size();
        }

        public Object getItem(int position)
        {
        	return null;
        }

        public long getItemId(int postion)
        {
            return postion;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {
        	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yet_class_conacts, null);
        	TextView text_name = (TextView) view.findViewById(R.id.text_name);
        	TextView text_namebai = (TextView) view.findViewById(R.id.text_namebai);
        	TextView text_phone = (TextView) view.findViewById(R.id.text_phone);
        	ImageView text_but_msg = (ImageView) view.findViewById(R.id.text_but_msg);
        	ImageView text_but_phone = (ImageView) view.findViewById(R.id.text_but_phone);
        	final HashMap<String, Object> item = PostallData.unconfirmed.get(position);
        	text_name.setText(item.get("name").toString());
        	// Shows the relationship text, which every entry has because readParse adds only
        	// parents with a relationship.
        	text_namebai.setText(item.get("text").toString());
        	text_phone.setText(item.get("mobile").toString());
        	
        	text_but_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					Intent it = new Intent(yet_myclass.this, ChatActivity.class);
                    it.putExtra("userId", item.get("mobile").toString());
                    startActivity(it);
				}
			});
        	
        	text_but_phone.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View arg0) {
        			Uri uri = Uri.parse("tel:"+item.get("mobile").toString()); 
        			Intent intent = new Intent(Intent.ACTION_CALL, uri); 
        			startActivity(intent); 
        		}
        	});

			return view;
        }
    };
    
    public void  readParse(String classid) {
		// Reset first, so a failed or empty answer leaves no parents.
		PostallData.unconfirmed = new ArrayList<HashMap<String, Object>>();
		String urlPath = AllUrl.NetUrl+"/classes/"+classid+"/parents";
		Net_web net = new Net_web(_context);
		String ret = net.readParse(urlPath);
		// The answer to the second request is not checked; parsing goes by AllUrl.json whatever
		// ret was.
		if (ret.equals("-1")) {
			net.readParse(urlPath);
		}
			try {
				if (AllUrl.json!=null) {
					JSONArray json_obj=AllUrl.json.getJSONArray("data");
					if(json_obj.length()!=0){
						for (int i = 0; i < json_obj.length(); i++) {
							JSONObject item = json_obj.getJSONObject(i);
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("id", item.getString("id"));
							hm.put("name", item.getString("name"));
							hm.put("mobile", item.getString("mobile"));
							hm.put("avatar", item.getString("avatar"));
							// relationship arrives as a nested object holding code and text.
							// Parents whose relationship is null are skipped: with three parents
							// and one null relationship, two rows are shown.
							if(!item.isNull("relationship")){
								JSONObject jsonr=new JSONObject(item.getString("relationship"));
								hm.put("code", jsonr.getString("code"));
								hm.put("text", jsonr.getString("text"));
								PostallData.unconfirmed.add(hm);
							}
						}
						

					}
				}
			
		   } catch (JSONException e) {
			e.printStackTrace();
		} 
	}
    
    public void  readParseteachers(String classid) {
		// Reset first, so once this runs no teacher from an earlier load remains.
		PostallData.confirmation = new ArrayList<HashMap<String, Object>>();
		String urlPath = AllUrl.NetUrl+"/classes/"+classid+"/teachers";
		Net_web net = new Net_web(_context);
		String ret = net.readParse(urlPath);
		if (ret.equals("-1")) {
			net.readParse(urlPath);
		}
			try {
				if (AllUrl.json!=null) {
					JSONArray json_obj=AllUrl.json.getJSONArray("data");
					if(json_obj.length()!=0){
						for (int i = 0; i < json_obj.length(); i++) {
							JSONObject item = json_obj.getJSONObject(i);
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("id", item.getString("id"));
							hm.put("name", item.getString("name"));
							hm.put("mobile", item.getString("mobile"));
							hm.put("avatar", item.getString("avatar"));
							// Every teacher is kept; no relationship field is read for them.
							PostallData.confirmation.add(hm);
						}
					}
				}
			
		   } catch (JSONException e) {
			e.printStackTrace();
		} 
	}
}
