/*
 * Adds a parent together with a kid to a class in one request. Publish builds nested JSON of the
 * form {parent:{name, mobile, relationship:{code}}, kid:{name, birthdate, gender:{id}}} from the
 * item map and posts it with PostallData.Token to /classes/{classid}/parents. doInBackground wraps
 * Publish with a network check and a default result, and onPostExecute reads the result. Status
 * "1" shows a toast and opens Act_home. Any other status shows an alert with the message, or with
 * servers_error when the message is empty. When the server rejects the request, Publish also
 * requests a fresh access token using the username and password saved in preferences.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 以新家长身份加入班级：POST /classes/{classid}/parents，同时建家长和宝宝，成功后进入主页
 */
public class Async_AddParents extends AsyncTask<String, Integer, String[]> {

	private ProgressDialog _loadingDialog = null;
	private AlertDialog.Builder dialog = null;
	private HashMap<String, String> _item;
	private Context _context = null;

	/**
	 * The map is read by Publish through the keys pname, mobile, code, kname, birthdate, sexid and
	 * classid. A missing classid turns the path into /classes/null/parents by string
	 * concatenation.
	 */
	public Async_AddParents(Context context, HashMap<String, String> item) {
		this._context = context;
		this._item = item;
		_loadingDialog = new ProgressDialog(_context);
		dialog = new AlertDialog.Builder(_context);
	}

	@Override
	protected void onPreExecute() {
		_loadingDialog.setMessage(_context.getResources().getString(R.string.add_publishing));
		_loadingDialog.setCanceledOnTouchOutside(false);
		_loadingDialog.setCancelable(false);
		_loadingDialog.show();
	}

	@Override
	protected String[] doInBackground(String... arg0) {
		// These defaults survive an exception in Publish, which is printed and swallowed, so the
		// user gets the generic server-error alert.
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
			result_arr[0] = "-1";
			result_arr[1] = _context.getResources().getString(R.string.no_network);
		}
		return result_arr;
	}

	@Override
	protected void onPostExecute(String[] result) {
		_loadingDialog.dismiss();
		if (result[0].equals("1")) {
			Toast.makeText(_context, result[1], Toast.LENGTH_LONG).show();
			Intent intent = new Intent(_context, Act_home.class);
			// Unlike the registration and profile tasks, this one finishes no activity, so the
			// calling screen is left open.
			_context.startActivity(intent);
		} else {
			dialog.setMessage(result[1].length() == 0 ? _context.getResources().getString(R.string.servers_error) : result[1]);
			dialog.setPositiveButton(_context.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	public String[] Publish() throws Exception {
		String[] result_arr = new String[2];
		result_arr[0] = "-1";
		result_arr[1] = "";
		JSONStringer userInfo = new JSONStringer();
		userInfo.object()
			.key("parent").object()
				.key("name").value(_item.get("pname"))
				.key("mobile").value(_item.get("mobile"))
				.key("relationship").object()
					.key("code").value(_item.get("code"))
				.endObject()
			.endObject()
			.key("kid").object()
				.key("name").value(_item.get("kname"))
				.key("birthdate").value(_item.get("birthdate"))
				.key("gender").object()
					.key("id").value(_item.get("sexid"))
				.endObject()
			.endObject()
		.endObject();
		Web_api_client client = new Web_api_client(_context);
		URI uri = new URI(AllUrl.NetUrl + "/classes/" + _item.get("classid") + "/parents");
		client.set_input_val(userInfo.toString());
		Obj_web_response rtn = client.fn_conn_login(uri, PostallData.Token);

		// A null response object, or one without "result", skips parsing and sets the
		// servers_error message directly.
		if (rtn.obj != null && rtn.obj.containsKey("result")) {
			JSONObject arr = new JSONObject(rtn.obj.get("result").toString());
			// Success needs all three of: no "error" key, a "data" key, and data whose string form
			// is non-empty. Any other answer goes to the else branch, which only asks AllUrl for a
			// new token. That branch leaves the status at "-1" and the message empty, so the user
			// sees servers_error and has to submit again.
			if (!arr.has("error") && arr.has("data") && arr.getString("data").length() != 0) {
				// 侧栏头部显示新家长的名字
				PostallData.cName = _item.get("pname");
				result_arr[0] = "1";
				result_arr[1] = _context.getResources().getString(R.string.save_success);
			} else {
				// 令牌失效时重新取令牌
				AllUrl.requestAccessToken(helper_SharedPreferences.get_str_sp("_USERNAME", _context),
						helper_SharedPreferences.get_str_sp("_PASSWORD", _context));
			}
		} else {
			result_arr[1] = _context.getResources().getString(R.string.servers_error);
		}
		return result_arr;
	}
}
