/*
 * Shows a paged feed of posts from the server's /feeds/posts endpoint in a pull-to-refresh list,
 * and opens a single chat with a post's author when a row is tapped. StartR runs readfeeds on a
 * new thread. readfeeds fills the shared listdata and nextdata lists from the parsed JSON and
 * posts a message to the resd handler, which binds or refreshes the adapter on the UI thread.
 * Pull-to-refresh restarts from the first page, while load-more follows the "next" link kept in
 * the last nextdata entry. The back key needs two presses within two seconds to finish the
 * activity.
 */
package com.example.hxchat.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.adapter.NotifyAdaper;
import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;
import com.example.hxchat.utils.RefreshListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ye_Activity extends  JPushActivity implements RefreshListView.IOnRefreshListener,RefreshListView.IOnLoadMoreListener{
	private RefreshListView mListView;
	private RelativeLayout left;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	private RefreshDataAsynTask mRefreshAsynTask;
	private NotifyAdaper adaper;
	private TextView but_cancel;
	private TextView text_time;
	private RelativeLayout rel_listview;
	private LinearLayout layout_no_message;
	private TextView text_create;
	private StringBuilder builder;
	/**
	 * Rows shown in the list, one map per post; a fetch thread replaces or appends to it while
	 * resd reads it on the UI thread.
	 */
	private List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
	/**
	 * One entry per fetched page: either the page's last row carrying previous, next and offset,
	 * or a placeholder when the page was empty; load-more reads next from its last entry.
	 */
	private List<HashMap<String, Object>> nextdata = new ArrayList<HashMap<String, Object>>();
	private String urlPath = AllUrl.NetUrl+"/feeds/posts";
	private int index=5;
	private int pos=0;
	private LinearLayout none_message;	
	private FrameLayout text_gone;
    Handler resHandler = null;
	/**
	 * Runs on the thread that created the activity. 0 means a first page is loaded and a new
	 * adapter is bound, 1 means the server answered "-1" twice, and 3 means a further page is
	 * shown through the existing adapter.
	 */
	Handler resd=new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				try {
					if(!listdata.isEmpty()){
						// A first row carrying the null key is a placeholder from readfeeds, so
						// the empty-state layout is shown instead of the list.
						if(listdata.get(0).containsKey("null")){
							layout_no_message.setVisibility(View.VISIBLE);
						}else{
							rel_listview.setVisibility(View.VISIBLE);
							// A new adapter is bound over the current listdata object, because
							// readfeeds replaces listdata with a new list on a fresh start.
							adaper=new NotifyAdaper(_context, listdata);
						    mListView.setAdapter(adaper);							 
							layout_no_message.setVisibility(View.GONE);
						}
					}else{
						layout_no_message.setVisibility(View.VISIBLE);
						rel_listview.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

		    }if(msg.what==1){
		    	Toast.makeText(_context, "您还没有完善自己的信息", Toast.LENGTH_SHORT).show();
		    	Intent intent=new Intent(_context, ye_up_infor.class);
		    	intent.putExtra("classname", "");
		    	intent.putExtra("schools", "");		    	
		    	intent.putExtra("schoolid", "");
		    	intent.putExtra("classid", "");
		    	// ye_up_infor starts with empty class and school fields and inv set to true, and
		    	// this activity then finishes.
		    	intent.putExtra("inv", true);
		    	startActivity(intent);
		    	finish();
		    }
			if (msg.what == 3) {

				try {
					if (!listdata.isEmpty()) {

						if (listdata.get(0).containsKey("null")) {
							layout_no_message.setVisibility(View.VISIBLE);
						} else {

							// Reuses the adapter bound in initView or in case 0, so this case needs
							// one of those to have run first.
							adaper.refreshData(listdata);

						}

					} else {

						layout_no_message.setVisibility(View.VISIBLE);
						rel_listview.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ye_homeactivity);
		initView();
		initUmengUpdate();
		
	}
	private void initUmengUpdate() {
		com.umeng.update.UmengUpdateAgent.update(this);
	}
    public void initView(){
        but_cancel = (TextView) findViewById(R.id.but_cancel);
		but_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Act_home) getParent()).drawerLayout.openDrawer((RelativeLayout) ((Act_home) getParent()).drawerLayout.findViewById(R.id.left));
			}
		});	
		mListView = (RefreshListView)findViewById(R.id.act_notify_listview);
		but_cancel=(TextView)findViewById(R.id.but_cancel);

		text_time=(TextView)findViewById(R.id.text_time);
		rel_listview=(RelativeLayout)findViewById(R.id.rel_listview);
		// The list stays hidden and the empty-state layout stays shown until message 0 brings
		// rows; tapping the empty-state layout retries the first-page fetch.
		rel_listview.setVisibility(View.GONE);
		layout_no_message=(LinearLayout)findViewById(R.id.layout_no_message);
		layout_no_message.setVisibility(View.VISIBLE);
		none_message =(LinearLayout) findViewById(R.id.none_message);
		layout_no_message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				StartR(urlPath,false);	
				
			}
		});
		// Starts the first-page fetch; the adapter bound below over PostallData.dataList serves
		// until message 0 replaces it with one over listdata.
		StartR(urlPath,false);
		adaper=new NotifyAdaper(_context, PostallData.dataList);
		mListView.setAdapter(adaper);
		mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
				LogDog.i(adaper.getCount());
				if(!listdata.isEmpty()){
					// position is reduced by one before the lookup, so list row 1 maps to adapter
					// item 0; that row's username becomes the chat partner id.
					HashMap<String, Object> map=	(HashMap<String, Object>) adaper.getItem(position-1);
						Intent intent=new Intent(ye_Activity.this, ChatActivity.class);
						intent.putExtra("userId",map.get("username").toString());// 会话点击传递
						intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
						startActivity(intent);

				}
			}
		});


	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogDog.i(keyCode);
		// The back key goes through back() for the two-press exit before the default key handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 双次退出
	 */
	private long exitTime;

	public void back() {
		// exitTime starts at 0, so the first press always shows the toast. A press at 10000 ms
		// records that time; a second press at 11500 ms is 1500 ms later and finishes; at 12500 ms
		// it is 2500 ms later and only shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
			Toast.makeText(this, "再点击一次返回键退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis(); // 更新
		} else {
			finish(); // 否则退出程序
		}
	}
	/***
	 * 刷新数据
	 * 
	 */
	@Override
	public void OnRefresh() {
		// A fresh task is made for each gesture because an AsyncTask instance can be executed only
		// once.
		mRefreshAsynTask=new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}
	
	/***
	 * 加载更多数据
	 */
	@Override
	public void OnLoadMore() {
		mLoadMoreAsynTask=new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}
	public String getStrTime(String time) {
		
		String re_StrTime ="";
		// An empty string is returned unchanged; any other value must be a decimal count of
		// seconds, or Long.valueOf throws NumberFormatException.
		if(time.equals("")){
			re_StrTime=time;
		}else{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 秒级时间戳
		long loc_time = Long.valueOf(time);
		// Seconds are scaled to the milliseconds Date expects, e.g. 1500000000 becomes
		// 1500000000000 ms, and DateUtils then formats the result.
		re_StrTime = DateUtils.getTimestampString(new Date(loc_time * 1000));
		}
		return re_StrTime;
	}
	ProgressDialog progressDlg;
	private void showProgressDialog() {
		// Neither the back key nor an outside tap can cancel this spinner, so only
		// dismissProgressDialog closes it.
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.publishing));
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}

	private void dismissProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}
	public void StartR(final String url,final boolean b){
		// Keeps the network read off the UI thread; the result is assigned back to listdata, which
		// readfeeds has already been filling.
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				listdata=	readfeeds(url,b);
			}
		});
		thread.start();	
	}

	/**
	 * v false starts over and clears listdata and nextdata; v true appends the next page. ret "-1"
	 * asks once more and sends message 1 if the repeat answers "-1" too, "1" parses the page, "-2"
	 * adds a network-error placeholder row, and any other value calls readParse again.
	 */
	public List<HashMap<String, Object>> readfeeds(String urlPath,boolean v){
	    // A fresh start replaces both lists with new empty ones, so paging starts again from this
	    // page's next link.
	    if(v==false){
		listdata = new ArrayList<HashMap<String, Object>>();
		nextdata = new ArrayList<HashMap<String, Object>>();
	    }
		HashMap<String, Object> hm=null;		
		HashMap<String, Object> hm1 = new HashMap<String, Object>();
		Net_web net=new Net_web(_context);	
		String ret=net.readParse(urlPath);
		// A "-1" answer gets one repeat request; message 1 is sent only if the repeat also answers
		// "-1".
		if(ret.equals("-1")){
			ret=net.readParse(urlPath);
		}
		if(ret.equals("-1")){
			resd.sendEmptyMessage(1);
		}else if(ret.equals("1")){

			try {
				// The page is read from the shared AllUrl.json, not from ret, which only carries
				// the status.
				JSONArray json_obj=AllUrl.json.getJSONArray("data");
				LogDog.i(json_obj);
				if(json_obj.length()!=0){
					for (int i = 0; i < json_obj.length(); i++) {
						hm=new HashMap<String, Object>();
						JSONObject item =json_obj.getJSONObject(i);
						hm.put("id", item.get("id"));
						hm.put("title", item.get("title"));
						hm.put("read", item.get("read"));
						hm.put("content", item.getString("message"));
						hm.put("href", item.getString("href"));
						hm.put("activity", item.getString("activity"));
						hm.put("type", item.getString("type"));
						// author comes as a nested JSON object and is parsed again from its string
						// form to read name, id, avatar and username.
						JSONObject jsonw=new JSONObject(item.getString("author"));
						hm.put("authorname", jsonw.getString("name"));
						hm.put("authorid", jsonw.getString("id"));
						hm.put("time",item.getString("sentAt"));
						hm.put("avatar", jsonw.getString("avatar"));
						hm.put("username", jsonw.getString("username"));			
						listdata.add(hm);
						
					}
					// hm is the page's last row, so the paging fields sit on a row that is also in
					// listdata; the same map is then recorded in nextdata.
					hm.put("previous", AllUrl.json.getString("previous"));
					hm.put("next", AllUrl.json.getString("next"));
					hm.put("offset", AllUrl.json.getString("offset"));
					LogDog.i(hm);
				    nextdata.add(hm);
					// A first page gets message 0, which binds a new adapter; an appended page
					// gets message 3, which refreshes the existing one.
					if(v==false){
						resd.sendEmptyMessage(0);
					}else{
						resd.sendEmptyMessage(3);
					}
				}else{
					// An empty data array sends no message. Its placeholder goes to nextdata
					// without a next key, so load-more reads a null next and stops.
					HashMap<String, Object> hms=new HashMap<String,Object>();
					hms.put("previous", AllUrl.json.getString("previous"));
					hms.put("next", AllUrl.json.getString("next"));
					PostallData.dataList.add(hms);
					hm1.put("null", "1");	
					hm1.put("content", "还没有通知");	
					nextdata.add(hm1);
				}

			} catch (JSONException e) {
				e.printStackTrace();				
			}			
		}else if(ret.equals("-2")){
			// Adds a placeholder row carrying the null key, which resd treats as the empty state
			// when it is the first row; no message is sent here.
			hm1.put("null", "1");	
			hm1.put("content", "网络出错，请检查！");			
			listdata.add(hm1);
		}else{
			// Any other status triggers one more request whose result is not examined, and
			// listdata is returned as it stands.
			net.readParse(urlPath);
		}
		return listdata;
	}
	/***
	 * 加载更多数据AsyncTask
	 * 
	 */

	class LoadMoreDataAsynTask extends AsyncTask<Void,Void,Void>{
		String next;
		@Override
		protected Void doInBackground(Void... params) {				
			            pos++;
						
						 // nextdata is empty after a failed first fetch; then there is no next page.
						 next=nextdata.isEmpty()?null:(String) nextdata.get(nextdata.size()-1).get("next");						
						if(next!=null){
							// readfeeds runs synchronously on this task's thread, appending the
							// page to listdata and posting message 3.
							readfeeds(AllUrl.NetUrl+next,true);							
						}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			// Recomputed after the fetch. org.json's getString turns a JSON null into the text
			// "null", so a missing key and "null" both mean no further page and tell the list that
			// loading has finished.
			next =nextdata.isEmpty()?null:(String) nextdata.get(nextdata.size()-1).get("next");
			if(next!=null&&!next.equals("null")){
			   mListView.onLoadMoreComplete(false);
			}else{
				mListView.onLoadMoreComplete(true);				
			}				
		}		
	}
	
	/***
	 * 下拉刷新数据AsyncTask
	 * 
	 */
	class RefreshDataAsynTask extends AsyncTask<Void,Void,Void>{
		
		@Override
		protected Void doInBackground(Void... params) {	
			// StartR only starts a thread and returns, so this task does not wait for the fetch;
			// the new page reaches the screen through message 0.
			StartR(urlPath,false);	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hands the adapter whatever listdata holds at this moment, ends the refresh animation
			// and re-enables load-more.
			adaper.refreshData(listdata);
           mListView.onRefreshComplete();
			mListView.onLoadMoreComplete(false);
		}		
	}


}
