/*
 * Shows a list of entries, each with a name, a square picture, a round-cornered avatar and a local
 * creation time. The constructor and refreshData both copy the given maps and collect their
 * "xhdpi" and "avatar" URLs. Those URL lists go to ImageLoaderBinder together with this adapter.
 * getView then reads both images from ImageNetworkCache by URL. Two helpers format times: epoch
 * seconds to a date-time string, and a GMT string to day/month.
 */
package com.example.hxchat.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hxchat.R;
import com.example.hxchat.bimp.Bimp;
import com.example.hxchat.bimp.ImageService;
import com.example.hxchat.utils.DateUtil;
import com.example.hxchat.utils.ImageLoaderBinder;
import com.syrivel.image.loaderrunner.ImageNetworkCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImgAdaper extends BaseAdapter {

	protected class Holder {
		TextView text_me;
		TextView text_time;
		ImageView text_img;
		ImageView img_id;
		public LinearLayout frame;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private Handler handler = new Handler();
	private int wh;
	private ProgressDialog dialog;
	private List<HashMap<String, Object>> list;
	private ImageLoaderBinder binder;
	private ArrayList<String> bitmapUrllist;
	private List<String> bitmapUrlhandlist;
	private ImageService service;
	private Handler mHandler;
	private OnViewClickListener onViewClickListener;

	/**
	 * w is the side length in pixels of each row's square picture frame. Every map must hold
	 * non-null "xhdpi" and "avatar" values, or toString throws NullPointerException here.
	 */
	public ImgAdaper(Context _context, List<HashMap<String, Object>> _list, int w) {
		this.context = _context;
		// Because the list is copied, later changes to the caller's list are not shown until
		// refreshData is called.
		list = new ArrayList<>(_list);
		this.wh = w;
		this.binder = new ImageLoaderBinder(_context);
		this.bitmapUrllist = new ArrayList<>();
		this.bitmapUrlhandlist = new ArrayList<>();
		for (int i = 0; i < _list.size(); i++) {
			bitmapUrllist.add(_list.get(i).get("xhdpi").toString());
			bitmapUrlhandlist.add(_list.get(i).get("avatar").toString());
		}
		binder.setImageRefreshList(this, bitmapUrllist);
		binder.setImageRefreshList(this, bitmapUrlhandlist);
		this.inflater = LayoutInflater.from(_context);
	}

	/**
	 * Replaces the rows and both URL lists, registers the new lists with the binder, then redraws;
	 * the same key rules as in the constructor apply.
	 */
	@SuppressWarnings("unchecked")
	public void refreshData(List<HashMap<String, Object>> _list) throws Exception {
		list = new ArrayList<>(_list);
		this.bitmapUrllist = new ArrayList<>();
		this.bitmapUrlhandlist = new ArrayList<>();
		for (int i = 0; i < _list.size(); i++) {
			bitmapUrllist.add(_list.get(i).get("xhdpi").toString());
			bitmapUrlhandlist.add(_list.get(i).get("avatar").toString());
		}
		binder.setImageRefreshList(this, bitmapUrllist);
		binder.setImageRefreshList(this, bitmapUrlhandlist);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.yet_imgadaper_list, null);
			holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			holder.text_me = (TextView) convertView.findViewById(R.id.text_me);
			holder.text_img = (ImageView) convertView.findViewById(R.id.text_img);
			holder.img_id = (ImageView) convertView.findViewById(R.id.img_id);
			holder.frame = (LinearLayout) convertView.findViewById(R.id.frame);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A row shows "aname" when that key exists, otherwise "username".
		if (!list.get(position).containsKey("aname")) {
			holder.text_me.setText(list.get(position).get("username").toString());
		} else {
			holder.text_me.setText(list.get(position).get("aname").toString());
		}

		// Forces the frame to wh by wh, so every row's picture area is the same square.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(wh, wh);
		holder.frame.setLayoutParams(lp1);
		// Both images are taken from ImageNetworkCache, not fetched here; the picture goes through
		// Bimp.comp and the avatar gets corners of radius 50.
		holder.img_id.setImageBitmap(
				Bimp.comp(ImageNetworkCache.getInstance().
						getBitmapFromCache(list.get(position).get("xhdpi").toString())));
		holder.text_img.setImageBitmap(Bimp.toRoundCorner(
				ImageNetworkCache.getInstance().
						getBitmapFromCache(list.get(position).get("avatar").toString()),50));
		holder.text_time.setText(DateUtil.GMTToLocalTime(list.get(position).get("createdAt").toString()));
		return convertView;
	}

	/**
	 * Treats time as Unix seconds and multiplies by 1000 for Date, so "86400" becomes 86400000 ms,
	 * one day after the epoch. An empty string gives an empty result, and a non-number throws
	 * NumberFormatException.
	 */
	public String getStrTime(String time) {
		String re_StrTime;
		if (time.equals("")) {
			re_StrTime = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			re_StrTime = sdf.format(new java.util.Date(Long.valueOf(time) * 1000));
		}

		return re_StrTime;
	}

	/**
	 * 转换通格林尼治时间为本地时间
	 * 
	 * @return 本地时间
	 */
	@SuppressWarnings("deprecation")
	public static String convertGMTToLoacale(String gmt) {
		SimpleDateFormat sdf = null;

		// Keeps characters 0–18 (weekday, month, day, time) and 33–37, which the pattern needs to
		// be a space and a four-digit year. Input shorter than 38 characters throws
		// StringIndexOutOfBoundsException. The output keeps only day and month, as dd/MM.
		String cc = gmt.substring(0, 19) + gmt.substring(33, 38);
		// GMT时间对照java的时间格式
		sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", new Locale("English"));

		// 返回格式化的时间
		java.util.Date date;
		try {
			date = sdf.parse(cc);
			SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM");
			return dateformat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return "";
	}

	public interface OnViewClickListener {
		public void onClick(String name, TextView any, String yourObject);
	}
}
