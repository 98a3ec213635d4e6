/*
 * Saves guardian details (name, mobile, relationship text) to the server behind a progress dialog
 * the user cannot cancel, then opens the home screen on success. Publish builds a nested JSON
 * body, PUTs it to the parent's URL with the shared token, and turns a non-empty "data" object
 * into a one-entry kids list in PostallData. It then fetches a new access token with the stored
 * username and password, and a "-2" answer turns the whole result into a failure. Any failure
 * shows a modal dialog with the returned message or the generic server-error text.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

import android.annotation.SuppressLint;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 提交监护人信息，成功后进入主页
 */
public class Async_Upparents extends AsyncTask<String, Integer, String[]> {

	// 进度条对话框
	private ProgressDialog _loadingDialog = null;
	private AlertDialog.Builder dialog = null;
	// 业务功能参数
    private HashMap<String, String> _item;
    private Context _context = null;
    
    private String status = null;
    private String AccessToken = null;
    
    private String jsonarr = null;
    
    public Async_Upparents(Context context,HashMap<String, String> item) {
    	this._context = context;
    	this._item = item;
    	// Both dialogs are tied to the context passed in, which is also the one used to start the
    	// home screen.
    	_loadingDialog = new ProgressDialog(_context);
    	dialog = new AlertDialog.Builder(_context);
    }
	
	@Override
	protected void onPreExecute() {
		_loadingDialog.setMessage(_context.getResources().getString(R.string.add_publishing));
		_loadingDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		_loadingDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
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
			result_arr[1] =_context.getResources().getString(R.string.no_network);
		}
		return result_arr;
	}	
	@Override
	protected void onPostExecute(String[] result) {
		// The progress dialog is dismissed first on every outcome, since the user cannot close it
		// by touch or Back.
		_loadingDialog.dismiss();
		
		if(result[0].equals("1"))
		{ 
			Toast.makeText(_context, result[1], Toast.LENGTH_LONG).show();
	        // Act_home is started from the given context with no intent flags, so the current
	        // screen stays on the back stack.
	        Intent intent = new Intent(_context, Act_home.class);
	        _context.startActivity(intent);
		}
		else
		{
			dialog.setMessage(result[1].length()==0?_context.getResources().getString(R.string.servers_error):result[1]);
			dialog.setPositiveButton(_context.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
			alertDialog.show();
		}
	}
	
	@SuppressLint("NewApi")
    public String[] Publish() throws Exception {
        String[] result_arr = new String[2];
        result_arr[0] = "-1";
        result_arr[1] = "";
		
        JSONStringer userInfo = new JSONStringer();
        // The body has the shape {"name":…,"mobile":…,"relationship":{"text":…}}. The item must
        // hold name, mobile, text and id, or a NullPointerException ends as the default failure.
        userInfo.object()
        .key("name").value(_item.get("name").toString())
        .key("mobile").value(_item.get("mobile").toString())
        .key("relationship").object()
        .key("text").value(_item.get("text").toString())
        .endObject()
        .endObject();
        Web_api_client client = new Web_api_client(_context);
        URI uri = new URI(AllUrl.NetUrl+"/parents/"+_item.get("id").toString());
		client.set_input_val(userInfo.toString());
		Obj_web_response rtn = client.fn_conn_PUT(uri,PostallData.Token);
		// kids is replaced only by a whole new list from a good answer; a failed request keeps the old one.
		ArrayList<HashMap<String, Object>> kids = new ArrayList<>();
		if (rtn.obj != null) {
			// If the response has no "result" key, result_arr keeps "-1" and an empty message,
			// which onPostExecute replaces with the generic server-error text.
			if (rtn.obj.containsKey("result")) {
				Object obj = rtn.obj.get("result");
				JSONObject arr = new JSONObject(obj.toString());
				if (!arr.has("error")) {
					if(arr.getString("data").length() != 0)
					{
						if (arr.has("data")){
							JSONObject item = new JSONObject(arr.getString("data"));
							HashMap<String, Object> hm = new HashMap<String, Object>();
					        hm.put("id", item.getString("id"));
					        hm.put("username", item.getString("username"));
					        hm.put("lastLoginAt", item.getString("lastLoginAt"));
					        // status is stored as whatever JSON type the server sent, unlike the
					        // other fields, which are read as strings.
					        hm.put("status",item.get("status"));
					        hm.put("createdAt", item.getString("createdAt"));
					        hm.put("name", item.getString("name"));
					        hm.put("avatar", item.getString("avatar"));
					        hm.put("parent", item.getString("parent"));
					        hm.put("teacher", item.getString("teacher"));
					        kids.add(hm);
					        // PostallData.kids becomes a list holding exactly this one map,
					        // dropping any earlier entries.
					        PostallData.kids = kids;
					        // Re-authenticates with the username and password saved in shared
					        // preferences. A "-2" answer marks a failed token request and
					        // overrides the otherwise successful save.
					        if(AllUrl.requestAccessToken(helper_SharedPreferences.get_str_sp("_USERNAME", _context),helper_SharedPreferences.get_str_sp("_PASSWORD", _context)).equals("-2")){  //令牌失效或出错
					        	result_arr[0] = "-1";
								result_arr[1] =_context.getResources().getString(R.string.servers_error);
					        } else {
					        	result_arr[0] = "1";
					        	result_arr[1] = _context.getResources().getString(R.string.save_success);
					        }
						}
					}else {
						result_arr[0] = "-1";
						result_arr[1] =_context.getResources().getString(R.string.servers_error);
					}
				} else {
					// Even when the server reports an error, a new access token is requested. Its
					// return value is ignored and the result stays a failure.
					AllUrl.requestAccessToken(helper_SharedPreferences.get_str_sp("_USERNAME", _context),helper_SharedPreferences.get_str_sp("_PASSWORD", _context));
			        result_arr[0] = "-1";
					result_arr[1] =_context.getResources().getString(R.string.servers_error);
				}
			} 
		} else {
			result_arr[0] = "-1";
			result_arr[1] =_context.getResources().getString(R.string.servers_error);
		}
	    return result_arr;
    }
}
