/*
 * Pushes a user's new avatar and name to the server from a background thread. It shows a modal
 * error dialog only when that fails. doInBackground checks connectivity and then calls Publish,
 * which sends a JSON PUT to the user's URL with the shared access token and parses the reply. On a
 * non-empty data object it refreshes the token and copies the name and avatar into the static
 * PostallData cache. Success is signalled only by the "1" code, with nothing shown on screen.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.example.hxchat.AllUrl;
import com.example.hxchat.R;
import com.example.hxchat.chatui.YeApplication;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Async_Uphead extends AsyncTask<String, Integer, String[]> {

	// 业务功能参数
    private HashMap<String, Object> _item;
    private AlertDialog.Builder dialog = null; 
    private String ls_result;
    private Context _context = null;
    
    /**
     * The item must hold "id", "name" and "avatar"; a missing key makes Publish throw a
     * NullPointerException, which doInBackground catches, leaving the default failure pair.
     */
    public Async_Uphead(Context context,HashMap<String, Object> item) {
    	this._context = context;
    	this._item = item;
    	dialog = new AlertDialog.Builder(this._context);
    }
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String[] doInBackground(String... arg0) {
        // The result pair is {code, message}: "1" means success and "-1" failure. An empty message
        // is later replaced by the generic server-error text.
        String[] result_arr = new String[2];
        result_arr[0] = "-1";
        result_arr[1] = "";
		if (ConnManager.isNetworkOnline(_context)) {
			try {
				// If Publish throws, result_arr keeps its "-1" and empty defaults, so the user
				// still gets an error dialog.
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
		// Success gets no dialog or toast here; only failures reach the user.
		if(!result[0].equals("1"))
		{
			dialog.setMessage(result[1].length()==0 ? _context.getResources().getString(R.string.servers_error) : result[1]);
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
	
    public String[] Publish() throws Exception {
        String[] result_arr = new String[2];
        result_arr[0] = "-1";
        result_arr[1] = "";
        JSONStringer userInfo = new JSONStringer();
        userInfo.object()
        .key("avatar")
        .value(_item.get("avatar").toString())
        .key("name")
        .value(_item.get("name").toString())
        .endObject();
        Web_api_client client = new Web_api_client(_context);
        URI uri = new URI(AllUrl.NetUrl+"/users/"+_item.get("id").toString());
		client.set_input_val(userInfo.toString());
		// The body is {"avatar":…,"name":…}, sent as a PUT to NetUrl + "/users/" + id with
		// PostallData.Token.
		Obj_web_response rtn = client.fn_conn_PUT(uri,PostallData.Token);
		
		if (rtn.obj != null) {
			if (rtn.obj.containsKey("result")) {
				Object obj = rtn.obj.get("result");
				JSONObject arr = new JSONObject(obj.toString());
				if (!arr.has("error")) {
					// The "data" value must itself be JSON object text; anything else throws a
					// JSONException and ends as the generic failure.
					JSONObject json_obj = new JSONObject(arr.getString("data"));
					if(json_obj.length() != 0) { 
						// The local cache changes only after the server returned a non-empty
						// object, so a rejected update leaves cName and photoCache as they were.
						AllUrl.refreshAccessToken(PostallData.refresh_token,YeApplication.errorHandler);
						PostallData.cName = _item.get("name").toString();
						PostallData.photoCache = _item.get("avatar").toString();
						result_arr[0] = "1";
						result_arr[1] = _context.getResources().getString(R.string.registsuccess);
					} else {
						result_arr[0] = "-1";
						result_arr[1] = "上传失败";
					}
				} else {
					// No message is set for a server-reported error, so onPostExecute falls back
					// to the servers_error text.
					result_arr[0] = "-1";
					LogDog.i("test_uphead");
				}
			} else {
				LogDog.i("test_uphead");
				result_arr[0] = "-1";
				result_arr[1] =_context.getResources().getString(R.string.servers_error);
			}
		} else {
			LogDog.i("test_uphead");
			result_arr[0] = "-1";
			result_arr[1] =_context.getResources().getString(R.string.servers_error);
		}
	    return result_arr;
    }
}
