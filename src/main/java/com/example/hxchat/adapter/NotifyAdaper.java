/*
 * Shows notices stored as maps with content, authorname, time, read and id keys. Binding an unread
 * row shows a marker and starts a background call to that feed's read endpoint. On a non-null
 * response, the callback is posted to handler with a five-second delay; it then marks the map read
 * and hides the marker. Long-pressing the content opens a dialog that copies the text to the
 * clipboard. Content over 140 characters shows a toggle that changes the text's max ems.
 */
package com.example.hxchat.adapter;

import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.example.hxchat.AllUrl;
import com.example.hxchat.R;
import com.example.hxchat.utils.DateUtil;
import com.example.hxchat.utils.LogDog;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyAdaper extends BaseAdapter {
private Context context;
private LayoutInflater inflater;
/**
 * One flag serves all rows, so a toggle on one row decides what the next press on any row does.
 */
private Boolean flag=true;
private List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();


	public NotifyAdaper(Context context,  List<HashMap<String, Object>> listnews){
		this.context=context;
		// Copies the list so later changes to the caller's list do not reach the rows until
		// refreshData. The maps themselves are shared, so marking read writes into the caller's
		// maps.
		this.list=new ArrayList<HashMap<String, Object>>(listnews);
		this.inflater=LayoutInflater.from(context);
	}
	
	public void refreshData(List<HashMap<String, Object>> _list){
		list=new ArrayList<HashMap<String, Object>>(_list);
		notifyDataSetChanged();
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
	public View getView( final int position, View convertView, ViewGroup parent) {
		final	Holder holder;

		if (convertView == null) { 
			holder = new Holder();

				convertView = inflater.inflate(R.layout.acthome_list, null);
				holder.regview=(ImageView)convertView.findViewById(R.id.regview);
				holder.text_content=(TextView)convertView.findViewById(R.id.text_notify_content);
				holder.text_name=(TextView)convertView.findViewById(R.id.text_notify_name);
				holder.text_time=(TextView)convertView.findViewById(R.id.text_notify_time);
				holder.text_but=(TextView)convertView.findViewById(R.id.text_but_info);
				holder.regview=(ImageView)convertView.findViewById(R.id.regview);
				holder.test =(LinearLayout)convertView.findViewById(R.id.test);
				convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		} 


		// Returning false leaves the long-press event unconsumed.
		holder.text_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
					dialogCopy(holder.text_content);
				return false;
			}
		});
		
		
		if(list.get(position).get("content") != null && list.get(position).get("content").toString().length()>140){
			holder.text_but.setVisibility(View.VISIBLE);
		}else{
			holder.text_but.setVisibility(View.GONE);
		}
		
		
		// A row without a "read" key is shown as read.
		if (list.get(position).containsKey("read")) {
			if ((Boolean) list.get(position).get("read")) {
				holder.regview.setVisibility(View.INVISIBLE);
			}else{
				holder.regview.setVisibility(View.VISIBLE);
				// Each bind of a row that is still unread starts another request, until the
				// callback sets read to true.
				readMessage(list.get(position).get("id"),new CallBack() {
					@Override
					public void onCallBack() {
						// Writes into the map at the captured position so later binds skip the
						// request.
						list.get(position).put("read", true);
						holder.regview.setVisibility(View.INVISIBLE);
					}
				});
			}
		}else{
			holder.regview.setVisibility(View.INVISIBLE);
		}
		
		// Missing fields show an empty string. time is converted with DateUtil.GMTToLocalTime.
		holder.text_time.setText(list.get(position).get("time") != null ? DateUtil.GMTToLocalTime(list.get(position).get("time").toString()) : "");
		holder.text_content.setText(list.get(position).get("content") != null ? list.get(position).get("content").toString() : "");
		holder.text_name.setText(list.get(position).get("authorname") != null ? list.get(position).get("authorname").toString() : "");

		holder.text_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

					// When flag is true, max ems is set to 140 and the label to "缩回". Otherwise
					// max ems is set to 1000 and the label to "展开更多".
					if (flag) {
						holder.text_content.setMaxEms(140);
						NotifyAdaper.this.notifyDataSetChanged();
						holder.text_but.setText("缩回");
						flag = false;
					} else {
						flag = true;
						holder.text_content.setMaxEms(1000);
						holder.text_but.setText("展开更多");
						NotifyAdaper.this.notifyDataSetChanged();
					}
				
			}
		});
		return convertView;
	}

	public interface CallBack{
		public void onCallBack();
	}
	
	
	/**
	 * 公告时间
	 */
	public String getStrTime(String time){
		String re_StrTime = "";
		if (time.equals("")) {
			re_StrTime = "";
		}else{
			long loc_time=Long.valueOf(time);
			re_StrTime= DateUtils.getTimestampString(new Date(loc_time*1000));
		}
		return re_StrTime;
	}
	
	/**
	 * text_day and list_day are never assigned in getView.
	 */
	protected class Holder {
		TextView text_name;
		TextView text_content;
		TextView text_but;
		TextView text_time;
		TextView text_day;
		ImageView regview;
		RelativeLayout list_day;
		public LinearLayout test;
	}


	private void readMessage(Object object, final CallBack callBack) {

		// Parsed on the calling thread, so a non-integer id throws there before any thread starts.
		final int id=Integer.parseInt(object.toString());
		new Thread(new Runnable() {

			@Override
			public void run() {
				URI uri = null;
				try {
					uri = new URI(AllUrl.NetUrl+"/feeds/"+id+"/read");
					LogDog.i(AllUrl.NetUrl+"/feeds/"+id+"/read");
					Web_api_client Web_api_client = new Web_api_client(context);
					// The token is read from SharedPreferences key "_AccessToken".
					Obj_web_response rtn = Web_api_client.fn_conn_login(uri,
							helper_SharedPreferences.get_str_sp("_AccessToken",
									context));
					if (rtn.obj != null) {					
						Message message = new Message();
						message.obj=callBack;
						// The callback runs five seconds after a non-null response. A null
						// response only logs.
						handler.sendMessageDelayed(message, 5000);
					}else{
						LogDog.i("error");  
					}
				} catch (URISyntaxException e) {
					LogDog.i("error"); 
					e.printStackTrace();
				}

			}

		}).start();
		
	}
	
	/**
	 * Runs the CallBack carried in obj on the looper of the constructing thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			CallBack cb = (CallBack) msg.obj;
			if(cb !=null){
				cb.onCallBack();
			}
		};
	};
	
	/**
	 * Tapping outside does not close the dialog. The dialog is shown before it is returned.
	 */
	public Dialog dialogCopy(final TextView et) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("复制通知内容");

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton("复制", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				copy(et.getText().toString(), context);
				Toast.makeText(context, "已将: "+et.getText().toString()+" 复制到剪贴板中", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		dialog.setMessage(et.getText().toString());

		Dialog copydialog = dialog.create();
		copydialog.setCanceledOnTouchOutside(false);
		copydialog.show();
		return copydialog;
	}
	
	@SuppressWarnings("deprecation")
	private void copy(String content,Context context){
		// Uses android.content.ClipboardManager.setText and copies the trimmed text.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
}
