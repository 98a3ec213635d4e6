/*
 * Feeds a side-menu list of seven fixed entries, each drawn with a label from more_list and an
 * icon chosen by its position. The label list is static, so all instances share it and each
 * constructor resets it to the same seven items.
 */
package com.example.hxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hxchat.R;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	
    /**
     * Public and static, so code outside the adapter can read or change this same list; getCount
     * and getView follow its current size and order.
     */
    public final static List<String> more_list = new ArrayList<String>();
	public ContentAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// 静态列表，重复创建时避免条目重复
		more_list.clear();
		more_list.add("最新通知");
		more_list.add("菜谱");
		more_list.add("课程表");
		more_list.add("找老师");
		more_list.add("个人信息");
		more_list.add("我的班级");
		more_list.add("邀请家人");
	}

	@Override
	public int getCount() {
		return more_list.size();
	}

	@Override
	public Object getItem(int position) {
		return more_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if(convertView==null){
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.drawrlayout, null);
			convertView.setTag(hold);
		}else{
			hold = (ViewHold) convertView.getTag();
		}
		// Views are looked up again on every call, even for a recycled row, so the holder saves
		// only the tag, not the lookups.
		hold.imageView = (ImageView) convertView.findViewById(R.id.img_left);
		hold.textView = (TextView) convertView.findViewById(R.id.names_left);
		hold.but_img = (ImageView) convertView.findViewById(R.id.but_left);

		// Icons follow the label order, and any position from 6 up gets the add-parent icon.
		// Example: position 2 shows "课程表" with the suda drawable.
		if (position == 0) {
			hold.imageView.setImageResource(R.drawable.bar_note);
		} else if (1 == position) {
			hold.imageView.setImageResource(R.drawable.food1);
		} else if (2 == position) {
			hold.imageView.setImageResource(R.drawable.suda);
		} else if (3 == position) {
			hold.imageView.setImageResource(R.drawable.bar_message);
		} else if (4 == position) {
			hold.imageView.setImageResource(R.drawable.side_icon_person);
		} else if (5 == position) {
			hold.imageView.setImageResource(R.drawable.side_icon_phone);
		} else {
			hold.imageView.setImageResource(R.drawable.side_icon_addparent);
		}
		
		hold.textView.setText(more_list.get(position));
		return convertView;
	}

	static class ViewHold{
		public ImageView but_img;
		public TextView textView;
		public ImageView imageView;
	}
}
