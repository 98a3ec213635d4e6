/*
 * Lists the children in PostallData.kidslist by name. Tapping one opens yet_schools for that child
 * with its id, its name and type "1". The adapter reads the shared list on every call, so the rows
 * reflect whatever kidslist holds when the ListView asks for them.
 */
package com.example.hxchat.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.util.Map;

public class yet_checkkids extends JPushActivity  implements View.OnClickListener{
    private TextView but_back;
    private StringBuilder builder;
	private String  classid,classname;
	private ListView my_class_list;
	private LinearLayout inviteparent;
	/**
	 * getItem returns null, so the click listener reads PostallData.kidslist by position instead.
	 * Each row inflates a fresh view and hides its mykids text, leaving only the child's name.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return PostallData.kidslist.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yet_getallclass_list, null);
			TextView text_title = (TextView)view.findViewById(R.id.myclass);
			TextView mykids = (TextView)view.findViewById(R.id.mykids);
			text_title.setText(PostallData.kidslist.get(position).get("name").toString());
			mykids.setVisibility(View.GONE);
			return view;
		 }
	};
	 @Override
 		protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.yet_checkkids);
 		// Added to the shared yetactivityList before the views are set up.
 		PostallData.yetactivityList.add(yet_checkkids.this);
 		initView();
		setOnClickListener();
 	  }
	 private void setOnClickListener() {
		 but_back.setOnClickListener(this);
 	  }
	 private void initView() {
		 but_back=(TextView)findViewById(R.id.but_back);
		 my_class_list=(ListView)findViewById(R.id.my_class_list);
		 // Attached before the item listener is set; both the adapter and the listener index
		 // PostallData.kidslist by the same position.
		 my_class_list.setAdapter(mAdapter);
    	 mAdapter.notifyDataSetChanged();
		 my_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	 	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Object obj = PostallData.kidslist.get(position);
				Map map = (Map) obj;
				Intent intent = new Intent(yet_checkkids.this, yet_schools.class);
    			intent.putExtra("kid",map.get("id").toString());
    			intent.putExtra("kname",map.get("name").toString());
    			intent.putExtra("type","1");
				yet_checkkids.this.startActivity(intent);
			}
		  });
	 }

	 @Override
	public void onClick(View v) {
		 switch (v.getId()) {
         case R.id.but_back:
         	finish();
             break;  
		 }
	 }
}
