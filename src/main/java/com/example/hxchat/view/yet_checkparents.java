/*
 * Shows a fixed list of six family relationships and records the one chosen. Tapping a row stores
 * its code, such as "MOTHER", in the shared PostallData.codep and closes the screen. When the list
 * is drawn, the row whose code equals codep shows its selection icon, so a choice made earlier is
 * marked when the screen opens again.
 */
package com.example.hxchat.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class yet_checkparents extends JPushActivity {
	private ListView gridview;
	private TextView  but_back;
	/**
	 * Built once by inidata in the order father, mother, then the four grandparents. The id values
	 * do not follow list order and are not read by this class.
	 */
	private List<HashMap<String, Object>> relationships = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yet_checkparents);
		// initView must run before inidata, because inidata attaches the adapter to the ListView
		// that initView looks up. mAdapter itself already exists, since field initializers run
		// before onCreate.
		initView();
		setOnClickListener();
		inidata();
	}

	private void setOnClickListener() {
	}

	private void initView() {
		but_back=(TextView)findViewById(R.id.but_back);
		but_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				yet_checkparents.this.finish();
			}
		});
		gridview = (ListView) findViewById(R.id.GridView);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the row's map, so tapping the second row sets codep to "MOTHER"
				// before the screen finishes.
				PostallData.codep =((HashMap)mAdapter.getItem(position)).get("code").toString();
				yet_checkparents.this.finish();
			}
		});
	}
	private void inidata() {
		HashMap<String, Object> hm99 = new HashMap<String, Object>();
		hm99.put("id","5");
  		hm99.put("text", "爸爸");
  		hm99.put("code", "FATHER");
		relationships.add(hm99);
		HashMap<String, Object> hm98 = new HashMap<String, Object>();
		hm98.put("id","6");
  		hm98.put("text", "妈妈");
  		hm98.put("code", "MOTHER");
		relationships.add(hm98);

		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("id","1");
  		hm.put("text", "爷爷");
  		hm.put("code", "GRAND_FATHER");
		relationships.add(hm);
		HashMap<String, Object> hm1 = new HashMap<String, Object>();
		hm1.put("id","2");
  		hm1.put("text", "奶奶");
  		hm1.put("code", "GRAND_MOTHER");
		relationships.add(hm1);
		HashMap<String, Object> hm2 = new HashMap<String, Object>();
		hm2.put("id","3");
  		hm2.put("text", "外公");
  		hm2.put("code", "MATERNAL_GRAND_FATHER");
		relationships.add(hm2);
		HashMap<String, Object> hm3 = new HashMap<String, Object>();
		hm3.put("id","4");
  		hm3.put("text", "外婆");
  		hm3.put("code", "MATERNAL_GRAND_MOTHER");
		relationships.add(hm3);
		gridview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return relationships.size();
		}
		public Object getItem(int position) {
			return relationships.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list, null);
			TextView text_title = (TextView)view.findViewById(R.id.regtis_yeiyei);
			ImageView imageView = (ImageView)view.findViewById(R.id.icon_select);
			HashMap<String, Object> item = relationships.get(position);
			 text_title.setText(item.get("text").toString());
			 // With codep null, no icon is made visible. Otherwise only the matching row's icon is
			 // set visible, and the other rows keep the layout's default.
			 if(PostallData.codep!=null){
			  if (PostallData.codep.equals(item.get("code"))) {
				  imageView.setVisibility(View.VISIBLE);
		      }
			 }
			 return view;
		}
	};
}
