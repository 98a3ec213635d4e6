/*
 * Lists contacts fetched from the server's /parents/me/teachers endpoint, sorted and grouped by
 * the first pinyin letter of each name, with buttons to phone a contact or open a chat that uses
 * their phone number as the user id. StartR shows a spinner and runs readParse on a new thread,
 * which fills the shared PostallData.unconfirmed list. The thread then posts to resd, which turns
 * those maps into PhoneModel rows in mSortList, sorts them and refreshes MyListAdapter on the UI
 * thread. The adapter holds the same mSortList object, so sorting in place and notifying it is
 * enough to redraw.
 */
package com.example.hxchat.view;

import MY_helper.ConnManager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.Net_web;
import com.example.hxchat.R;
import com.example.hxchat.chat.ChatActivity;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.model.PhoneModel;
import com.example.hxchat.utils.CharacterParser;
import com.example.hxchat.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ye_contacts extends JPushActivity implements OnClickListener {
	private TextView back;
	private StringBuilder builder;
	/**
	 * 联系人listview
	 */
	private ListView mListView = null;
	/**
	 * 主Adapter适配器
	 */
	private MyListAdapter myAdapter = null;
	/**
	 * 页面填充从服务器解析要存的数据
	 */
	private String classid = "37";
	private String teacherid = "3";
	/**
	 * 生成汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Rows shown by MyListAdapter; the adapter keeps this same list, so it has to be changed in
	 * place and not reassigned.
	 */
	private List<PhoneModel> mSortList = new ArrayList<PhoneModel>();// 设置排序的联系人数据来源        
	private List<PhoneModel> SourceDateList;
	/**
	 * 排序的比较
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ye_contacts);
		initView();
		setOnClickListener();
	}
	private void setOnClickListener() {
		back.setOnClickListener(this);
	}
	private void initView() {
		back = (TextView) findViewById(R.id.but_back);
	    mListView = (ListView) findViewById(R.id.phone_list);
	    characterParser = CharacterParser.getInstance();
	    pinyinComparator = new PinyinComparator();
		// Starts the background fetch; the adapter bound below starts on the still-empty mSortList
		// and fills when resd handles the fetch result.
		contacts();
		// 将排序好的SourceList传递到主Adapter中
		myAdapter = new MyListAdapter(ye_contacts.this, mSortList);// 将数据绑定到adapter上
		mListView.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();

	}

	/**
	 * 获取联系人
	 */
	public void contacts() {
		HashMap<String, String> item = new HashMap<String, String>();		
		item.put("teacherid", teacherid);
		item.put("classid", classid);
		StartR();
	}
	@SuppressLint("NewApi")
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void infodata() {
		// Appends to mSortList without clearing it first, adding one PhoneModel per fetched map.
		for(int i=0;i<PostallData.unconfirmed.size();i++){
			Map	map=PostallData.unconfirmed.get(i);
			PhoneModel sortModel = new PhoneModel();
			sortModel.setName(map.get("name").toString());
			sortModel.setPhones(map.get("mobile").toString());
			// The upper-cased first letter of the name's pinyin becomes the group key: a name
			// spelled zhang gives Z, and any first character outside A-Z gives #. An empty name
			// makes substring throw, which the try in resd catches.
			String sortString = characterParser.getSelling(map.get("name").toString()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
	}
	/***
	 * OnClick
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 构建数据集源Adapter
	 * 
	 */
	class MyListAdapter extends BaseAdapter {
		private List<PhoneModel> list = null;
		private Context mContext;
		private HashMap<String, Object> item=new HashMap<String, Object>();
		/**
		 * Keeps the caller's list itself, so sorting mSortList reorders the rows shown.
		 */
		public MyListAdapter(Context mContext, List<PhoneModel> list) {
			this.mContext = mContext;
			this.list = list;
		}

		public void changeState(String id ) {
			item.put(id, "1");
		}
		
		/**
		 * 当前listview内部的长度
		 */
		public int getCount() {
				return this.list.size();
		}
	
		public boolean areAllItemsEnabled() {
			return false;
		}
		/**
		 * Returns the position itself, not the PhoneModel at it.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final PhoneModel mContent = list.get(position);
			// A recycled row already carries its looked-up child views in its tag, so findViewById
			// runs only for newly inflated rows.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.ye_conacts, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.text_name);
				viewHolder.text_phone=(TextView)view.findViewById(R.id.text_phone);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.text_but_phone=(ImageView)view.findViewById(R.id.text_but_phone);
				viewHolder.text_namebai=(TextView)view.findViewById(R.id.text_namebai);
				viewHolder.text_but_msg=(ImageView)view.findViewById(R.id.text_but_msg);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为此均是次数第一个出现
			if (position == getPositionForSection(section)) {
				// A row shows its letter header only when it is the first row with that letter,
				// which relies on mSortList being sorted; letters A, A, B give headers at rows 0
				// and 2 and none at row 1.
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setText(this.list.get(position).getName());// 为显示名称赋值
			viewHolder.text_phone.setText(this.list.get(position).getPhones());			
			// Listeners are set again on every bind so a recycled row acts on its current
			// position; ACTION_CALL dials directly and needs the CALL_PHONE permission.
			viewHolder.text_but_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse("tel:" + list.get(position).getPhones());
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(intent);
				}
			});
			viewHolder.text_but_msg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ye_contacts.this, ChatActivity.class);
					// The contact's phone number is passed as the chat user id.
					intent.putExtra("userId", list.get(position).getPhones());
					startActivity(intent);
				}
			});
			return view;

		}
		// / <根据position获取分类的首字母的Char ascii值 >
		public int getSectionForPosition(int position) {
			// Returns the character code of the first sort letter, e.g. 'A' gives 65, which
			// getPositionForSection compares against.
			return list.get(position).getSortLetters().charAt(0);
		}
		// / <根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置 >
		public int getPositionForSection(int section) {
			// Scans from the top, so drawing each row costs one pass over the list; returns -1
			// when no row has that letter.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
		// / <提取英文的首字母>
		private String getAlpha(String str) {
			// Returns the trimmed first character upper-cased if it is A-Z, otherwise #; an empty
			// or blank string makes substring throw.
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}
		class ViewHolder {
			TextView tvLetter;// <分组级别掌握其分类的首字母 >
			TextView tvTitle;// <content >显示的内容
			TextView text_phone;
			TextView text_namebai;
			ImageView text_but_phone,text_but_msg;

		}
	}
	private void showProgressDialog() {
		// The spinner cannot be cancelled and stays up for the whole fetch; the fetch thread
		// dismisses it when it finishes.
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
    ProgressDialog progressDlg;
	Handler resHandler = null;
	Handler resd=null;
	Handler errormsg;
	public void StartR(){
		showProgressDialog();
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				// When offline, no request is made, but resd is still sent below, so the list is
				// rebuilt from whatever PostallData.unconfirmed already holds.
				if(ConnManager.isNetworkOnline(_context)){
					readParse();
				}else{
					errormsg.sendEmptyMessage(0);
					
				}
				resd.sendEmptyMessage(0);
				dismissProgressDialog();
			}
		});
		// Both handlers are created on the calling thread, which must have a Looper; StartR is
		// reached from onCreate, so they run on the UI thread.
		resd=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					// Runs on the UI thread and converts, sorts and redraws; an exception during
					// conversion, such as one from an empty name, is printed.
					infodata();
					Collections.sort(mSortList, pinyinComparator);
					mListView.setAdapter(myAdapter);
					myAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			
			}
		};
		errormsg=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==0){
					Toast.makeText(_context, "没有网络", Toast.LENGTH_SHORT).show();
				}
			}			
		};
		// 处理器就绪后再启动线程
		thread.start();	
	}
	public void readParse() {
		// A new list is made on each call, so infodata sees only this fetch's rows.
		PostallData.unconfirmed = new ArrayList<HashMap<String,Object>>();
		String urlPath = AllUrl.NetUrl+"/parents/me/teachers";
        Net_web net=new Net_web(_context);
		String ret=net.readParse(urlPath);
		// The token refresh ("-1") or a failed connection gets one more request, read below.
		if(!ret.equals("1")&&!ret.equals("-2")){
			ret=net.readParse(urlPath);
		}
		// A "-2" reply only shows the toast, and unconfirmed stays empty.
		if(ret.equals("-2")){
			errormsg.sendEmptyMessage(0);
		}else if(ret.equals("1")||ret.equals("-2")){
			try {
				// Only a "1" reply reaches parsing; each item's id, name and mobile are stored as
				// strings for infodata.
				if (AllUrl.json != null) {
					JSONArray json_obj = AllUrl.json.getJSONArray("data");
					if (json_obj.length() != 0) {								
						for (int i = 0; i < json_obj.length(); i++) {
							JSONObject item =json_obj.getJSONObject(i);	
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("id", item.getString("id"));
							hm.put("name", item.getString("name"));
							hm.put("mobile", item.getString("mobile"));
							PostallData.unconfirmed.add(hm);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			// Any other status gets one more request whose result is not read, which leaves
			// unconfirmed empty.
			net.readParse(urlPath);
		}
	}	
}
