/*
 * Shows a photo feed in a pull-to-refresh list, loaded page by page from the feeds/photos
 * endpoint. StartPhoto and the two AsyncTasks run readPhoto off the main thread. readPhoto fills
 * the shared photo list and the listphoto page list from the static AllUrl.json, then posts
 * message 0 (replace mode) or 1 (append mode) to handler. handler rebuilds or refreshes the
 * adapter and switches between the list and the empty-state view. Load-more follows the next link
 * kept on the last listphoto entry, and a long press opens a popup that saves the photo's cached
 * xhdpi bitmap.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.adapter.ImgAdaper;
import com.example.hxchat.bimp.FileUtils;
import com.example.hxchat.utils.LogDog;
import com.example.hxchat.utils.RefreshListView;
import com.syrivel.image.loaderrunner.ImageNetworkCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yet_photo extends JPushActivity implements View.OnClickListener, RefreshListView.IOnRefreshListener,
		RefreshListView.IOnLoadMoreListener {

	/**
	 * Screen width in pixels from the default display, passed to each ImgAdaper created here.
	 */
	private int W;
	private RefreshListView mListView;
	private TextView but_back;
	private LinearLayout none_message;
	private TextView text_create;
	private ImgAdaper adaper;

	/**
	 * Holds one entry per loaded page. The load-more task reads next/previous from the last entry
	 * only.
	 */
	private List<HashMap<String, Object>> listphoto = new ArrayList<HashMap<String, Object>>();

	private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	/**
	 * Address of the first page; load-more requests instead use AllUrl.NetUrl plus the server's
	 * next path.
	 */
	private String urlPath = AllUrl.NetUrl + "/feeds/photos";
	private int index = 5;
	private int pos = 0;
	Handler resHandler = null;
	Handler resd = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_photo);

		Display display = getWindowManager().getDefaultDisplay();
		W = display.getWidth();
		inidata();
	}

	private void inidata() {
		but_back = (TextView) findViewById(R.id.but_back);
		// Opens the left drawer of the parent Act_home, so this activity must be hosted by
		// Act_home or the cast fails.
		but_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				((Act_home) getParent()).drawerLayout
						.openDrawer((RelativeLayout) ((Act_home) getParent()).drawerLayout
								.findViewById(R.id.left));
			}
		});
		text_create = (TextView) findViewById(R.id.text_create);
		none_message = (LinearLayout) findViewById(R.id.none_message);
		// The empty-state view starts visible and is hidden only by handler, once photo holds rows
		// without a "null" key.
		none_message.setVisibility(View.VISIBLE);
		mListView = (RefreshListView) findViewById(R.id.photo_listview);

		//点击空白提示重新加载
		none_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartPhoto(urlPath);
			}
		});
		// The first load runs in append mode and adds to the photo list; the adapter below keeps its
		// own copy, which the load's message then refreshes.
		StartPhoto(urlPath);
		// 初始化列表
		adaper = new ImgAdaper(_context, photo, W);
		mListView.setAdapter(adaper);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		//图片长按 打开popwindows
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list position is one ahead of the adapter index, so long-pressing position 1
				// opens the popup for item 0; returning false leaves the long press unconsumed.
				new PopupWindows(_context, arg1, adaper.getItem(arg2 - 1));
				return false;
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogDog.i(keyCode);
		// Every key release, back or not, is passed on to super.onKeyDown; back also goes through
		// the double-press check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private long exitTime;

	public void back() {
		// exitTime starts at 0, so the first press always shows the toast. A press at 0 ms records
		// the time, a second at 1500 ms finishes, and one at 2500 ms shows the toast again and
		// restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再点击一次返回键退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public void onClick(View arg0) {
	}

	//下拉刷新
	public void OnRefresh() {
		// A new task is made on every call because an AsyncTask instance can be executed only
		// once.
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}

	//上拉加载
	public void OnLoadMore() {
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	ProgressDialog progressDlg;

	private void showProgressDialog() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(getString(R.string.publishing));
		// The dialog ignores back and outside touches, so it stays until StartPhoto's worker
		// thread dismisses it.
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}

	private void dismissProgressDialog() {
		// Runs on StartPhoto's worker thread; a null dialog is skipped and any exception from
		// dismiss is swallowed.
		try {
			if (progressDlg != null)
				progressDlg.dismiss();
		} catch (Exception Ex) {
		}
	}


	public void StartPhoto(final String url) {
		showProgressDialog();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Offline, nothing is read and message 0 goes to errorhandler; either way the
				// dialog is dismissed when the thread ends.
				if (ConnManager.isNetworkOnline(_context)) {
					readPhoto(url, true);
				} else {
					errorhandler.sendEmptyMessage(0);
				}
				dismissProgressDialog();
			}
		});
		thread.start();
		this.resd = new Handler() {
		};
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 follows a replace-mode load and builds a new adapter over the new photo
			// list; message 1 follows an append-mode load and hands photo to the existing adapter.
			// In both cases, an empty list or a first row with a "null" key shows the empty-state
			// view instead of the list.
			switch (msg.what) {
			case 0:
				try{
					if(!photo.isEmpty()){
						if(photo.get(0).containsKey("null")){
							none_message.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							adaper = new ImgAdaper(_context, photo, W);
							mListView.setAdapter(adaper);
							none_message.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}		
					} else {
						none_message.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}catch(Exception e){
					
				}
				
				break;
			case 1:
				try{	
					if(!photo.isEmpty()){
						if(photo.get(0).containsKey("null")){
							none_message.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
						adaper.refreshData(photo);
						none_message.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						}	
					} else {
						none_message.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}catch(Exception e){
					
				}
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Rows shown by the list; readPhoto appends to it or, in replace mode, swaps in a new list
	 * that handler then passes on.
	 */
	private List<HashMap<String, Object>> photo = new ArrayList<HashMap<String, Object>>();

	
	//解析上表里面的数据
	@SuppressWarnings("unchecked")
	public void readPhoto(String urlPath, boolean b) {
		HashMap<String, Object> hm = null;
		Net_web net = new Net_web(_context);
		String ret = net.readParse(urlPath);
		LogDog.i();
		// With b false both lists start over, which is how a pull-down refresh drops earlier
		// pages; with b true new rows are appended.
		if (!b) {
			photo = new ArrayList<HashMap<String, Object>>();
			listphoto = new ArrayList<HashMap<String, Object>>();
		}
		// A "-1" result is read once more, and the second result decides the branches below.
		if (ret.equals("-1")) {
			ret = net.readParse(urlPath);
		}
		// On "1", the response body is taken from the static AllUrl.json, not from ret.
		if (ret.equals("1")) {
			try {
				JSONArray json_obj = AllUrl.json.getJSONArray("data");
				LogDog.i(json_obj.length());
				LogDog.i(AllUrl.json);
				if (json_obj.length() != 0) {
					for (int i = 0; i < json_obj.length(); i++) {
						JSONObject item = json_obj.getJSONObject(i);
						hm = new HashMap<String, Object>();
						hm.put("id", item.getString("id"));
						hm.put("href", item.getString("href"));
						hm.put("read", item.getString("read"));
						
						// author and url are nested objects parsed from their string form. A
						// missing key throws JSONException, which ends the page at that item; rows
						// already added stay, and no message is sent.
						JSONObject classitem = new JSONObject(item.getString("author"));
						hm.put("aid", classitem.getString("id"));
						hm.put("aname", classitem.getString("name"));
						hm.put("username", classitem.getString("username"));
						hm.put("avatar", classitem.getString("avatar"));
						hm.put("createdAt", item.getString("sentAt"));
						hm.put("lastLoginAt", classitem.getString("lastLoginAt"));
						
						JSONObject photoitem = new JSONObject(item.getString("url"));
						hm.put("hdpi", photoitem.getString("hdpi"));
						hm.put("xhdpi", photoitem.getString("xhdpi"));
						hm.put("mdpi", photoitem.getString("mdpi"));
						photo.add(hm);
					}
					// previous and next go onto the page's last photo row, which is also the
					// single entry added to listphoto. A page of 3 items therefore adds 3 rows to
					// photo and 1 to listphoto.
					hm.put("previous", AllUrl.json.getString("previous"));
					hm.put("next", AllUrl.json.getString("next"));
					listphoto.add(hm);
					if (!b) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					// An empty page adds only a content row with no next link, so the following
					// load-more finds next null and stops. No handler message is sent, so the
					// views keep their state.
					HashMap<String, Object> hms = new HashMap<String, Object>();
					hms.put("previous", AllUrl.json.getString("previous"));
					hms.put("next", AllUrl.json.getString("next"));
					HashMap<String, Object> hm1 = new HashMap<String, Object>();
					hm1.put("content", "还没有照片，先到别处逛逛吧！");
					listphoto.add(hm1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (ret.equals("-2")) {
			HashMap<String, Object> hm1 = new HashMap<String, Object>();
			hm1.put("null", "1");
			hm1.put("content", "网络出错，请检查！");
			listphoto.add(hm1);
		} else {
			// Any other result triggers one more read, whose result is discarded.
			net.readParse(urlPath);
		}
	}

	//下拉刷新
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Reloads the first page in replace mode, also after an empty page or a failed load.
		 */
		protected Void doInBackground(Void... arg0) {
			index++;
			readPhoto(urlPath, false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Ends the pull-down animation and resets the load-more footer with false, the same
			// value load-more passes while a next link exists.
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete(false);
		}
	}
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			String next = null;
			String previous = null;
			// If listphoto is empty, or its last entry has no next key, next stays null and
			// nothing is loaded.
			for (int i = 0; i < listphoto.size(); i++) {
				Map<String, Object> map = listphoto.get(i);
				next = (String) map.get("next");
				previous = (String) map.get("previous");
			}
			// A JSON null read through getString arrives as the text "null", so the last page
			// stops here. Otherwise the next path is appended to AllUrl.NetUrl and loaded in
			// append mode.
			if (next != null && !next.equals("null")) {
				readPhoto(AllUrl.NetUrl + next, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Scans again after the load, so it sees the page just added. Entries whose next
			// values are a path and then "null" end with "null", giving onLoadMoreComplete(true).
			String next = null;
			String previous = null;
			for (int i = 0; i < listphoto.size(); i++) {
				Map<String, Object> map = listphoto.get(i);
				next = (String) map.get("next");
				previous = (String) map.get("previous");
			}
			if (next != null && !next.equals("null")) {
				mListView.onLoadMoreComplete(false);
			} else {
				mListView.onLoadMoreComplete(true);
			}
		}
	}

	/**
	 * state becomes 1 only after the save button saved a cached photo, and the success toast is
	 * shown on dismiss only in that case.
	 */
	public class PopupWindows extends PopupWindow {
		private int state;
		public PopupWindows(Context mContext, View parent, final Object object) {
			View view = View.inflate(mContext, R.layout.item_popwindow_photo, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup =
				(LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			View viewontouch = view.findViewById(R.id.viewontouch);
			// Full-screen, focusable and outside-touchable with a background drawable set, so
			// touches outside the content and the back key can dismiss it; it is shown at once at
			// the bottom of parent's window.
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			state = 0;
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LogDog.i();
					// The long-pressed item must be a map with an xhdpi entry. That URL is the
					// image-cache key, and the saved file is named by the current time in
					// milliseconds.
					String path = ((HashMap)object).get("xhdpi").toString();
					Bitmap bitmap = ImageNetworkCache.getInstance().getBitmapFromCache(path);
					FileUtils.saveBitmap(bitmap, "" + System.currentTimeMillis());
					// A photo not (or no longer) in the cache is not saved, so no success is shown.
					if (bitmap != null) {
						state = 1;
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			// Tapping the viewontouch area closes the popup in the same way as cancel.
			viewontouch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			this.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (state == 1) {
						Toast.makeText(_context, "保存图片成功", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}
}
