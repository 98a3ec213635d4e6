/*
 * Registers a new account in the background. onPreExecute shows a progress dialog the user cannot
 * dismiss, doInBackground checks the network and calls Publish, and Publish posts the username,
 * password and SMS code from the item map to /users/register. onPostExecute then reads the
 * two-element result: [0] is a status ("1" for success, "40002" for a wrong code, anything else
 * for an error) and [1] is the message. On success the toast is shown and the given activity is
 * finished. A wrong code gets a short toast. Any other status gets an alert showing the server
 * message, or a generic server error when the message is empty.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.hxchat.AllUrl;
import com.example.hxchat.R;
import com.example.hxchat.database.PostallData;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 注册新用户，成功后回到登录界面
 */
public class Acync_Regist extends AsyncTask<String, Integer, String[]> {

	private ProgressDialog _loadingDialog = null;
	private AlertDialog.Builder dialog = null;
	private Context _context;
	private HashMap<String, String> _item;
	private Activity activity;

	public Acync_Regist(Context context, HashMap<String, String> item, Activity activity) {
		_context = context;
		_item = item;
		this.activity = activity;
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
	protected String[] doInBackground(String... params) {
		// This default is what reaches onPostExecute when Publish throws. The exception is only
		// printed, so the user sees the generic server-error alert built from the empty message.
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
			// Offline, the status stays "-1" and the no-network text becomes the alert's message.
			result_arr[1] = _context.getResources().getString(R.string.no_network);
		}
		return result_arr;
	}

	@Override
	protected void onPostExecute(String[] result) {
		_loadingDialog.dismiss();
		// Only the exact string "1" counts as success. Server error codes arrive here as strings,
		// so 40002 is compared as "40002".
		if (result[0].equals("1")) {
			Toast.makeText(_context, result[1], Toast.LENGTH_LONG).show();
			activity.finish();
		} else if (result[0].equals("40002")) {// 服务器核对验证码不正确
			Toast.makeText(_context, "验证码不正确！", Toast.LENGTH_SHORT).show();
		} else {
			// An empty message comes from a caught exception or from a server error without a
			// message. In that case the servers_error string is shown instead.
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

	private String[] Publish() throws Exception {
		String[] result_arr = new String[2];
		result_arr[0] = "-1";
		result_arr[1] = "";
		JSONStringer user = new JSONStringer();
		// The map's "card_id" entry is sent under the key "code". It is the SMS verification code
		// the server checks.
		user.object()
		.key("username").value(_item.get("user_name"))
		.key("password").value(_item.get("password"))
		.key("code").value(_item.get("card_id"))
		.endObject();
		Web_api_client client = new Web_api_client(_context);
		client.set_input_val(user.toString());
		// A null response or one without "result" makes this line throw, and doInBackground then
		// returns its default.
		Obj_web_response rtn = client.fn_conn_login(new URI(AllUrl.NetUrl + "/users/register"), PostallData.Token);
		JSONObject json = new JSONObject(rtn.obj.get("result").toString());
		// The presence of a "data" key alone means success, whatever its value. Otherwise the
		// error object's code and message become the status and text. An answer with neither key
		// throws at getJSONObject and falls back to the default.
		if (json.has("data")) {
			result_arr[0] = "1";
			result_arr[1] = _context.getResources().getString(R.string.registsuccess);
		} else {
			result_arr[0] = json.getJSONObject("error").optString("code");
			result_arr[1] = json.getJSONObject("error").optString("message");
		}
		return result_arr;
	}
}
