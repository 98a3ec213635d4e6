/*
 * Invites a parent to a class by mobile number and closes the calling screen when the server
 * accepts it. onPreExecute shows a blocking progress dialog, doInBackground checks the network and
 * runs Publish, and onPostExecute either shows a toast and finishes the passed Activity or shows
 * an error alert. Publish also rebuilds the shared PostallData.invite list from the record the
 * server returns, so code outside this class reads the created entry from there.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;
import MY_helper.helper_SharedPreferences;

import android.annotation.SuppressLint;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class Async_Invite extends AsyncTask<String, Integer, String[]> {  
    private ProgressDialog _loadingDialog = null; 
    private AlertDialog.Builder dialog = null; 
    private String status = null;  
    private String AccessToken =null;
    private String jsonarr=null;
    private Context _context;
	private HashMap<String, String> _item;
	/**
	 * Finished on success; it is kept apart from _context, which is used only for resources,
	 * dialogs and toasts.
	 */
	private Activity act;

    public Async_Invite(Context context,Activity act,HashMap<String, String> item) {
            _context = context;  
            _item = item;  
            this.act=act;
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
        // Starts as code "-1" with an empty message; if Publish throws, the exception is only
        // printed and this default reaches onPostExecute unchanged.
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
                // Only the passed Activity is closed; no new screen is started.
                act.finish();
            } else {  
                // An empty message, left by an exception or by a response without data, is
                // replaced by the servers_error string.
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
      
      @SuppressLint("NewApi")
	public String[] Publish() throws Exception {  
        String[] result_arr = new String[2];  
        result_arr[0] = "-1";  
        result_arr[1] = "";  
        JSONStringer userInfo = new JSONStringer();
        // The body is a parents array holding one entry whose name is always empty and whose
        // mobile comes from the phone field of _item.
        userInfo.object()
			.key("parents")
			.array()
	        .object()
			.key("name").value("")
			.key("mobile").value(_item.get("phone").toString())
			.endObject()
			.endArray()
		.endObject();
        Web_api_client client = new Web_api_client(_context);  
        // The class id goes into the path, so _item must hold classid and phone; a missing key
        // throws inside Publish and ends as the generic error.
        URI uri = new URI(AllUrl.NetUrl + "/classes/"+_item.get("classid").toString()+"/kids");
        client.set_input_val(userInfo.toString());  
        Obj_web_response rtn = client.fn_conn_login(uri, PostallData.Token);  
        
        // The list is replaced before the response is checked, so after any failure or exception
        // it is empty instead of still holding an earlier invite.
        PostallData.invite = new ArrayList<HashMap<String,Object>>();
        if(rtn.obj != null) {
        	if (rtn.obj.containsKey("result")) {  
        			Object obj= rtn.obj.get("result");
                    // result is turned into text and parsed again; its data member is parsed the
                    // same way, and only its id and name are kept.
                    JSONObject arr=new JSONObject(obj.toString());
                    // If result has no data member, the array stays at "-1" with an empty message,
                    // which onPostExecute shows as the server error text.
                    if(arr.has("data")){
                    	JSONObject json_obj=new JSONObject(arr.getString("data"));
                    	HashMap<String, Object> hm = new HashMap<String, Object>();  
                    	hm.put("id",json_obj.getString("id"));
                    	hm.put("name",json_obj.getString("name"));
                    	PostallData.invite.add(hm);
                    	result_arr[0] = "1";  
                    	result_arr[1] =_context.getResources().getString(R.string.invite_success);
                    }
        	} else {
        		// Without a result key, a new access token is requested with the saved
        		// credentials, yet this attempt still ends as a failure.
        		AllUrl.requestAccessToken(helper_SharedPreferences.get_str_sp("_USERNAME", _context),
        				helper_SharedPreferences.get_str_sp("_PASSWORD", _context));
        		result_arr[0] = "-1";  
        		result_arr[1] = _context.getResources().getString(R.string.servers_error);  
        	}
        } else {
        	result_arr[0] = "-1";  
        	result_arr[1] = _context.getResources().getString(R.string.servers_error);  
        }
          
        return result_arr;  
    }  
}
