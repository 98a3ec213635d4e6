/*
 * Backs a list of phone contacts grouped by sort letter, with an invite button on each row. A row
 * shows its letter header only when it is the first row whose sort string starts with that letter.
 * Tapping the invite button starts a background thread that posts the contact to the parent
 * invitation endpoint. The result reaches sendmessageHandler on the thread that built the adapter,
 * which shows a toast and swaps the row's buttons through a CallBackListener. A second path, the
 * Invite task, posts a contact to a class's teachers or kids endpoint through adduserall, stores
 * the outcome per position in the static isSelected map and asks handleld to redraw.
 */
package com.example.hxchat.adapter;

import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.R;
import com.example.hxchat.chatui.YeApplication;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.model.PhoneModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("ResourceAsColor")
public class MyListAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<PhoneModel> list = null;

	/**
	 * Static, so all instances share it, and each constructor replaces it with a fresh map. Keys
	 * are list positions, and entries exist only for positions present when it was seeded.
	 */
	private static HashMap<Integer, Boolean> isSelected;//用来记录是否被选中

	/**
	 * Keyed by phone string (getPhones). changeState stores "1", and getView treats a missing key
	 * or "0" as not yet invited.
	 */
	private HashMap<String, Object> item = new HashMap<String, Object>();

    private String inviterName = "";
	private String inviterId;


	public MyListAdapter(Context mContext, List<PhoneModel> list,String inviterId,String inviterName) {
		this.mContext = mContext;
		this.list = list;

		this.inviterId = inviterId;

        this.inviterName = inviterName;

		isSelected = new HashMap<Integer, Boolean>();
		// Seeds false for every current position, because getView unboxes
		// getIsSelected().get(position) once a phone is marked in item.
		initDate();
	}

	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	/**
	 * After this, getView labels the row "已邀请" or "失败" depending on that position's isSelected
	 * value.
	 */
	public void changeState(String id) {
		item.put(id, "1");
	}

	public int getCount() {
		return this.list.size();
	}

	public boolean areAllItemsEnabled() {
		return false;
	}
	/**
	 * Returns the boxed position index, not the PhoneModel.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		PhoneModel mContent = list.get(position);
        final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.yet_phone_list, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.text_name);
			holder.text_phone = (TextView) view.findViewById(R.id.text_phone);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.text_but_parents = (TextView) view.findViewById(R.id.text_but_parents);
			holder.text_but_y = (TextView) view.findViewById(R.id.text_but_y);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The section is the first character of the sort string as an int. For sort strings "A",
		// "A", "B", only positions 0 and 2 show the header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(mContent.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// Chooses the invite label from item and isSelected. Only the text set here survives,
		// since the type check below resets visibility.
		if (!item.containsKey(list.get(position).getPhones())) {
			holder.text_but_parents.setVisibility(View.VISIBLE);
		}else{
			if(item.get(list.get(position).getPhones()).toString().equals("0")){
				holder.text_but_parents.setVisibility(View.VISIBLE);
			}else if(getIsSelected().get(position)){
				holder.text_but_parents.setVisibility(View.VISIBLE);
				holder.text_but_parents.setText("已邀请");
			}else{
				holder.text_but_parents.setVisibility(View.VISIBLE);
				holder.text_but_parents.setText("失败");
			}
		}


		// Type "2" rows show text_but_y instead of the invite button. Every other type shows the
		// invite button.
		if(list.get(position).getType().equals("2")){
			holder.text_but_parents.setVisibility(View.GONE);
			holder.text_but_y.setVisibility(View.VISIBLE);
		}else{
			holder.text_but_parents.setVisibility(View.VISIBLE);
			holder.text_but_y.setVisibility(View.GONE);
		}



		holder.tvTitle.setText(this.list.get(position).getName());
		holder.text_phone.setText(this.list.get(position).getPhones());


        // The listener is set again on every bind because views are recycled. The final position
        // makes the click act on the row currently shown.
        holder.text_but_parents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invitation(list.get(position).getPhones(),list.get(position).getName(),new CallBackListener() {
						@Override
						public void callback(boolean value) {
							// true shows text_but_y and hides the invite button; false does the
							// reverse.
							holder.text_but_y.setVisibility(value?View.VISIBLE:View.GONE);
							holder.text_but_parents.setVisibility(value?View.GONE:View.VISIBLE);
						}
					});
			}
		});

		return view;
	}


	/**
	 * Keeps the network call off the calling thread. An exception is only printed, so neither a
	 * toast nor the callback follows it.
	 */
	private void invitation(final String phones, final String name, final CallBackListener callBackListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					inviationTel(phones,name,callBackListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Spaces are stripped from phone and name before sending, so "123 456" is sent as "123456".
	 */
	protected void inviationTel(String tel,String name,CallBackListener callBackListener) throws Exception {
		String urlPath = AllUrl.NetUrl+"/invitation/parent/";
		Web_api_client Web_api_client = new Web_api_client(mContext);
		URI uri = new URI(urlPath);
		JSONObject  jsonObject  = new JSONObject();
		jsonObject.put("inviter", inviterId);
		jsonObject.put("inviterName",inviterName);
		jsonObject.put("inviteeMobile",tel.replaceAll(" ","")); // 被邀请人 电话
		jsonObject.put("inviteeName",name.replaceAll(" ","")); // 被邀请人 名
		Web_api_client.set_input_val(jsonObject.toString());

		// Success needs a non-null obj whose "result" parses as JSON containing "data", which
		// sends what 2. Any other parsed result sends what 3.
		Obj_web_response rtn = Web_api_client.fn_conn_login(uri, PostallData.Token);
		if (rtn.obj != null) {
			if (rtn.obj.containsKey("result")) {
				Object object = rtn.obj.get("result");
				JSONObject jsonObject1 = new JSONObject(object.toString());
				Message message = new Message();
				message.obj = callBackListener;
				if(jsonObject1.has("data")){
					message.what = 2;
					sendmessageHandler.sendMessage(message);
				}else{
					message.what = 3;
					sendmessageHandler.sendMessage(message);
				}
			} else {

				// With no "result" key, the token is refreshed, and failure is reported with an
				// empty message. Its obj is null, so only the toast appears and the row is left
				// unchanged.
				AllUrl.refreshAccessToken(PostallData.refresh_token, YeApplication.errorHandler);
				sendmessageHandler.sendEmptyMessage(3);
			}
		} else {
			sendmessageHandler.sendEmptyMessage(3);
		}
	}

	public interface CallBackListener{
		public void callback(boolean value);
	}

	/**
	 * Runs on the looper of the thread that created the adapter, so toasts and row changes happen
	 * there. The callback is skipped when obj is null.
	 */
	private Handler sendmessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					Toast.makeText(mContext, "邀请成功", Toast.LENGTH_SHORT).show();
					if(msg.obj != null){
						CallBackListener backListener = (CallBackListener) msg.obj;
						backListener.callback(true);
					}
					break;
				case 3:
					Toast.makeText(mContext, "邀请失败", Toast.LENGTH_SHORT).show();
					if(msg.obj != null){
						CallBackListener backListener = (CallBackListener) msg.obj;
						backListener.callback(false);
					}
					break;
			}
		}
	};



	class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView text_phone;
		TextView text_but_parents;
		TextView text_but_y;
	}


	public void updata() {
		notifyDataSetChanged();
	}
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Assigns the static field, so it affects every instance.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// An empty sort string makes charAt(0) throw StringIndexOutOfBoundsException.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Scans linearly on every getView call. It compares the uppercased first character of each
		// row with section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// The string is trimmed before taking its first character. For example, " bob" gives "B"
		// and "1x" gives "#". A blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	/**
	 * Posts one contact after a fixed delay and records the result at postion in the shared
	 * isSelected map.
	 */
	public  class Invite extends AsyncTask<Void,Void,Void> {
		private Context _context;
		private HashMap<String, String> _item;
		private int postion;


		public Invite(Context context, HashMap<String, String> item,int postion){
			_context=context;
			_item=item;
			this.postion=postion;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Waits two seconds before posting.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String real=adduserall(_item);
			// Both branches send what 0 to handleld, so the list redraws with the new isSelected
			// value.
			if(real.equals("1")){
				Log.i("11","11"+real);
				getIsSelected().put(postion, true);

				Message msg_= handleld.obtainMessage();
				msg_.what =0;
				msg_.sendToTarget();
			}else {
				getIsSelected().put(postion, false);

				Message msg_= handleld.obtainMessage();
				msg_.what =0;
				msg_.sendToTarget();
			}


			return null;
		}
		@Override
		protected void onPostExecute(Void v){
		}


	}
	/**
	 * Created with the looper of the constructing thread. what 0 calls notifyDataSetChanged
	 * through updata.
	 */
	final Handler handleld = new Handler(){
		public void handleMessage (Message message ){
			switch (message.what) {
				case 0:
					updata();
					super.handleMessage(message);
					break;
			}
		}
	};

	/**
	 * _item must hold id, name, phone and classid. id "1" sends {"name","mobile"} to
	 * /classes/{classid}/teachers. Any other id sends {"parents":[{"name","mobile"}]} to
	 * /classes/{classid}/kids.
	 */
	public String adduserall(HashMap<String, String> _item) {
		JSONStringer userInfo = new JSONStringer();
		String url = null;
		try {
			if (_item.get("id").toString().equals("1")) {
				userInfo.object().key("name")
						.value(_item.get("name").toString())
						.key("mobile").value(_item.get("phone").toString()).endObject();
				url = AllUrl.NetUrl + ("/classes/" + _item.get("classid").toString() + "/teachers");// 班级id
			} else {
				userInfo.object().key("parents").array().object().key("name")
						.value(_item.get("name").toString()).key("mobile")
						.value(_item.get("phone").toString()).endObject().endArray()
						.endObject();
				url = AllUrl.NetUrl + ("/classes/" + _item.get("classid").toString() + "/kids");// 班级id
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		URI _finalUrl = null;
		String result = null;
		try {
			_finalUrl = new URI(url);

			// Each call builds a new client and an empty cookie store, and authenticates with the
			// bearer token.
			HttpClient _client = new DefaultHttpClient();
			HttpPost _Post = new HttpPost(_finalUrl);
			CookieStore _cookieStore = new BasicCookieStore();
			HttpContext _localContext = new BasicHttpContext();
			_localContext.setAttribute(ClientContext.COOKIE_STORE, _cookieStore);

			try {
				_Post.setHeader("Content-Type",
						"application/json;charset=UTF-8");
				_Post.setHeader("Authorization",
						"Bearer " + PostallData.Token);

				StringEntity _paramEntity = new StringEntity(
						userInfo.toString(), "UTF-8");
						_Post.setEntity(_paramEntity);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			// 发送请求。
			HttpResponse _output = _client.execute(_Post, _localContext);
			HttpEntity resEntity = _output.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));
			StringBuffer sb = new StringBuffer();
			String line = "";

			for (; (line = br.readLine()) != null;) {
				sb.append(line);
			}
			JSONObject json = new JSONObject(sb.toString());
			br.close();

			// Returns "1" when the "data" string is non-empty and "-1" otherwise. A missing "data"
			// key or any I/O failure also gives "-1" through the catch. A URISyntaxException
			// leaves the result null.
			if (json.getString("data").length() != 0) {
				JSONObject data = new JSONObject(json.getString("data"));
				result = "1";
			} else {

				result = "-1";

			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			result = "-1";
		}
		return result;
	}
}
