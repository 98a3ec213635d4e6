/*
 * Saves a profile with three PUT requests made in a fixed order: the parent record, then the kid
 * record, then the user record with its avatar and name. Each request goes through put(). The &&
 * chain stops at the first request that fails, and requests that already succeeded are not undone.
 * When all three succeed, PostallData.cName and (when an avatar was given) PostallData.photoCache
 * are updated, a toast is shown and the activity is finished. On failure an alert is shown.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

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

/**
 * 保存资料：依次提交家长(PUT /parents/{pid})、宝宝(PUT /kids/{sid})和头像昵称(PUT /users/{id})，
 * 全部成功后提示并关闭资料页，失败时弹框。
 */
public class Async_Put_Teachers extends AsyncTask<String, Integer, String[]> {

	private ProgressDialog _loadingDialog = null;
	private AlertDialog.Builder dialog = null;
	private HashMap<String, String> _item;
	private Context _context = null;
	private Activity activity;

	public Async_Put_Teachers(Context context, HashMap<String, String> item, Activity activity) {
		this._context = context;
		this._item = item;
		this.activity = activity;
		// The dialogs are built on the activity, while string lookups, the network check and the
		// HTTP clients use _context.
		_loadingDialog = new ProgressDialog(activity);
		dialog = new AlertDialog.Builder(activity);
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
			activity.finish();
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
		// The message starts as servers_error, so a step that returns false shows that text. An
		// exception leaves doInBackground's empty default, which onPostExecute also turns into
		// servers_error.
		result_arr[1] = _context.getResources().getString(R.string.servers_error);

		// The same name goes into both the parent record and the user record.
		String name = _item.get("name");
		// 没有头像时不提交 avatar，免得把原头像改成 "null"
		String avatar = "null".equals(_item.get("avatar")) ? null : _item.get("avatar");

		// The map's "phone" entry is sent as "mobile". JSONObject.put drops a key whose value is
		// null, so a missing map entry leaves its field out of the body.
		JSONObject parent = new JSONObject()
				.put("name", name)
				.put("mobile", _item.get("phone"))
				.put("relationship", new JSONObject().put("code", _item.get("code")));
		JSONObject kid = new JSONObject()
				.put("name", _item.get("kname"))
				.put("birthdate", _item.get("birthday"))
				.put("gender", new JSONObject().put("id", _item.get("sex_s")));
		// Because put with a null value removes the key, a null avatar leaves "avatar" out of the
		// user body altogether.
		JSONObject user = new JSONObject()
				.put("avatar", avatar)
				.put("name", name);

		// The order is parent, then kid, then user. If for example the kid PUT fails, the parent
		// change is already saved and the user PUT is never sent.
		if (put("/parents/" + _item.get("pid"), parent)
				&& put("/kids/" + _item.get("sid"), kid)
				&& put("/users/" + _item.get("id"), user)) {
			// 侧栏头部读这两个值显示新的名字和头像
			PostallData.cName = name;
			// photoCache is only replaced when an avatar was actually sent, so the cached photo
			// survives a save made without one.
			if (avatar != null)
				PostallData.photoCache = avatar;
			result_arr[0] = "1";
			result_arr[1] = _context.getResources().getString(R.string.save_success);
		}
		return result_arr;
	}

	/** PUT 一条记录，返回是否得到非空的 data */
	private boolean put(String path, JSONObject body) throws Exception {
		// Each call builds its own client with the body set, so the three requests share nothing
		// except the token.
		Web_api_client client = new Web_api_client(_context);
		client.set_input_val(body.toString());
		Obj_web_response rtn = client.fn_conn_PUT(new URI(AllUrl.NetUrl + path), PostallData.Token);
		// A missing response or a missing "result" returns false without asking for a new token.
		if (rtn.obj != null && rtn.obj.containsKey("result")) {
			JSONObject arr = new JSONObject(rtn.obj.get("result").toString());
			// Without an error, success means "data" is present and its string form is non-empty.
			// With an error, a new token is requested and the method returns false.
			if (!arr.has("error")) {
				return arr.has("data") && arr.getString("data").length() != 0;
			}
			// 令牌失效时重新取令牌，下次保存可用
			AllUrl.requestAccessToken(helper_SharedPreferences.get_str_sp("_USERNAME", _context),
					helper_SharedPreferences.get_str_sp("_PASSWORD", _context));
		}
		return false;
	}
}
