/*
 * Asks the server to text a verification code to the phone number held in the map's "user_name"
 * entry. doInBackground checks the network and calls Publish, which posts {"mobile": ...} to /sms/
 * with PostallData.Token. On success Publish keeps the returned SMS id as the single entry of a
 * fresh PostallData.code list. onPostExecute only shows a toast, with no progress dialog and no
 * branching on the status.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 获取短信验证码，结果放入 PostallData.code（短信的 id；验证码只发到手机，由服务器核对）
 */
public class Asnc_Code extends AsyncTask<String, Integer, String[]> {

	private Context _context;
	private HashMap<String, String> _item;

	public Asnc_Code(Context context, HashMap<String, String> item) {
		_context = context;
		_item = item;
	}

	@Override
	protected String[] doInBackground(String... params) {
		// If Publish throws, these defaults remain. The empty message then makes onPostExecute
		// toast the servers_error text.
		String[] result_arr = new String[2];
		result_arr[0] = "-1";
		result_arr[1] = "";
		if (ConnManager.isNetworkOnline(_context)) {
			try {
				result_arr = Publish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result_arr[1] = _context.getResources().getString(R.string.no_network);
		}
		return result_arr;
	}

	@Override
	protected void onPostExecute(String[] result) {
		// The same toast handles both outcomes. result[0] is never read here, so success and
		// failure differ only in their text.
		Toast.makeText(_context, result[1].length() == 0 ? _context.getResources().getString(R.string.servers_error) : result[1], Toast.LENGTH_SHORT).show();
	}

	private String[] Publish() throws Exception {
		String[] result_arr = new String[2];
		result_arr[0] = "-1";
		result_arr[1] = "";
		JSONStringer mobile = new JSONStringer();
		mobile.object().key("mobile").value(_item.get("user_name")).endObject();
		Web_api_client client = new Web_api_client(_context);
		client.set_input_val(mobile.toString());
		Obj_web_response rtn = client.fn_conn_login(new URI(AllUrl.NetUrl + "/sms/"), PostallData.Token);
		JSONObject json = new JSONObject(rtn.obj.get("result").toString());
		if (json.has("data")) {
			JSONObject data = json.getJSONObject("data");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("id", data.getString("id"));
			// A new list replaces the previous one, so after a second request only the latest SMS
			// id is kept.
			PostallData.code = new ArrayList<HashMap<String, Object>>();
			PostallData.code.add(hm);
			result_arr[0] = "1";
			result_arr[1] = _context.getResources().getString(R.string.code_sent);
		} else {
			// On failure the status stays "-1". A reply without an "error" object throws here and
			// ends up as the servers_error toast.
			result_arr[1] = json.getJSONObject("error").optString("message");
		}
		return result_arr;
	}
}
