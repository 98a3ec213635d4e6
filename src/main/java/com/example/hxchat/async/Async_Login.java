/*
 * Logs a parent in, loads the account's profile and routes to the next screen according to what
 * the server reports. Publish obtains an access token and fetches the user list; for each user,
 * guanxi and search then fetch the schools and the parent record. Publish sets the fields status,
 * isteacher and parentFound, which onPostExecute later reads. On success onPostExecute opens the
 * home, login, school or invite screen, or shows a teacher-account alert; the home path also
 * registers a push alias and logs into the chat service. Failures clear the saved username and
 * password.
 */
package com.example.hxchat.async;

import MY_helper.ConnManager;
import MY_helper.helper_SharedPreferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.hxchat.Act_home;
import com.example.hxchat.AllUrl;
import com.example.hxchat.MainActivity;
import com.example.hxchat.R;
import com.example.hxchat.chatui.YeApplication;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.ExampleUtil;
import com.example.hxchat.utils.LogDog;
import com.example.hxchat.view.ye_invite;
import com.example.hxchat.view.ye_login;
import com.example.hxchat.view.yet_schools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Async_Login extends AsyncTask<String, Integer, String[]> {  
    private ProgressDialog _loadingDialog = null; 
    private AlertDialog.Builder dialog = null;  
    private String status = "0";// 用户列表为空时同未完善资料
    private String AccessToken=null;
    private String refresh_token=null;
    private String jsonarr=null;
    /**
     * Set true in Publish when the user record's teacher field is anything other than the text
     * null; such accounts are refused in onPostExecute.
     */
    private boolean isteacher;
    // 极光推送
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private Context _context;
	private HashMap<String, String> _item;
	private Activity activity;

    public Async_Login(Context context, HashMap<String, String> item,Activity activity) {  
            _context = context;  
            _item = item;  
            // The progress dialog is built on the Activity rather than _context, and onPreExecute
            // shows it only while that Activity is not finishing.
            _loadingDialog = new ProgressDialog(activity);  
            this.activity=activity;
            dialog = new AlertDialog.Builder(_context);  
    }  
  
    @Override  
    protected void onPreExecute() {  
    		if(!activity.isFinishing()){
    			_loadingDialog.setMessage(_context.getResources().getString(R.string.login_publishing));  
  
    			_loadingDialog.setCanceledOnTouchOutside(false);  
    			_loadingDialog.setCancelable(false);  
    			_loadingDialog.show();  
    		}
    }  
  
    @Override  
    protected String[] doInBackground(String... params) {  
        String[] result_arr = new String[2];  
        result_arr[0] = "-1";  
        result_arr[1] = "";  
        
            if (ConnManager.isNetworkOnline(_context)) {  
                try {  
                     result_arr = Publish();  
                } catch (Exception e) {
                	// Only an IOException, such as a failed HTTP request in Publish, gets the
                	// wrong-account-or-password message; any other exception leaves the empty
                	// message, which is shown later as the server error text.
                	if(e instanceof java.io.IOException){
                		result_arr[0] = "-1";  
                        result_arr[1] = "帐号或者密码错误";
                	}
                    e.printStackTrace();  
                }  
            } else {  
                result_arr[0] = "-1";  
                result_arr[1] = _context.getResources().getString(R.string.no_network);  
            }  
              
        return result_arr;  
    }  
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this task; the callback's delayed retries come back through here.
     */
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(_context,
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Resumes push if it was stopped, then queues the saved username as the alias; the handler
	 * makes the actual JPush call.
	 */
	private void setAlias() {
		 if(JPushInterface.isPushStopped(activity)) {
		  	  JPushInterface.resumePush(activity);
		    }
		String alias = helper_SharedPreferences.get_str_sp("_USERNAME", _context);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));		
	}
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				LogDog.i(logs);
				break;

			// Code 6002 is a timeout: while connected, the same alias is resent after 1000 * 60 =
			// 60000 ms, and each further timeout schedules another attempt.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				LogDog.i(logs);
				if (ExampleUtil.isConnected(_context)) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					LogDog.i("No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				LogDog.e(logs);
			}
		}
	};
    @SuppressLint("NewApi")
	@Override  
    protected void onPostExecute(String[] result) {  
            // Dismissed even when onPreExecute skipped showing it because the Activity was
            // finishing.
            _loadingDialog.dismiss();   
            
            if (result[0].equals("1")) {
            	// Checked in order: teacher accounts are refused first, then status "1" goes home,
            	// status "0" depends on parentFound, and any other status opens ye_invite.
            	if(!isteacher){
            	if(status.equals("1")){//帐号审核通过,直接进入主界面
            		Toast.makeText(_context, result[1], Toast.LENGTH_LONG).show();  
            		Intent intent=new Intent(_context,Act_home.class);
            		_context.startActivity(intent);
            		activity.finish();
            		setAlias();
            		loginHXchat();
            	}else if (status.equals("0")) {
            		// parentFound is 1 only when search found a parent record; unlike the status
            		// "1" path, the calling Activity is not finished here.
            		if(parentFound == 1){
            			Toast.makeText(_context, "请完善您的个人信息", Toast.LENGTH_SHORT).show();
            			Intent intent=new Intent(_context,Act_home.class);
                		_context.startActivity(intent);
                		setAlias();
                		loginHXchat();
            		}else{
            			// Without a parent record, a MainActivity caller is sent to ye_login and
            			// closed, while any other caller stays open beneath yet_schools.
            			if(activity instanceof MainActivity){
            				Intent intent=new Intent(_context,ye_login.class);
            				_context.startActivity(intent);
            				activity.finish();
            			}else{
            				Intent intent=new Intent(_context,yet_schools.class);
            				_context.startActivity(intent);
            			}
            		}
				}else{
					Intent intent=new Intent(_context,ye_invite.class);
					_context.startActivity(intent);
				}
            	}else{
         		   // The saved credentials are cleared before the alert; its OK button moves to
         		   // ye_login only when the caller is MainActivity, otherwise it just closes.
         		   helper_SharedPreferences.set_str_sp("_USERNAME", "", _context);
         		   helper_SharedPreferences.set_str_sp("_PASSWORD", "", _context);
            		dialog.setMessage("老师端账号无法登陆家长端");
            		dialog.setPositiveButton(_context.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {  
                        public void onClick(DialogInterface dialog, int which) {
                        if(activity instanceof MainActivity){
                        		Intent intent=new Intent(_context,ye_login.class);
                        		_context.startActivity(intent);
                        		dialog.dismiss();
                        		activity.finish();
                        	}else{
                        		dialog.dismiss();
                        	}
                        }  
                    }); 
            		AlertDialog alertDialog = dialog.create();  
            		alertDialog.setCanceledOnTouchOutside(false);
            		alertDialog.show();
            	}
            } else {
         	   // On failure the credentials that Publish saved are cleared, and the dismiss
         	   // listener sends a MainActivity caller to ye_login once the alert closes, however
         	   // it is closed.
         	   helper_SharedPreferences.set_str_sp("_USERNAME", "", _context);
         	   helper_SharedPreferences.set_str_sp("_PASSWORD", "", _context);
                dialog.setMessage(result[1].length() == 0 ? _context.getResources().getString(R.string.servers_error) : result[1]);  
                dialog.setPositiveButton(_context.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }  
                }); 
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(activity instanceof MainActivity){
                    		Intent intent=new Intent(_context,ye_login.class);
                    		activity.startActivity(intent);
                    		activity.finish();
                    	}
						
					}
				});
                AlertDialog alertDialog = dialog.create();  
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();  
            }  
    }  
     
    /**
     * 登陆环信聊天
     */
   private void loginHXchat(){
	   // Logs into the chat service with the saved username and a fixed password string rather
	   // than the saved password; the saved password is stored in YeApplication only on success,
	   // and errors are only logged.
	   EMChatManager.getInstance().login(helper_SharedPreferences.get_str_sp("_USERNAME", _context),  
			   "10000",new EMCallBack() {//回调  
		   @Override  
		   public void onSuccess() {   
			   YeApplication.getInstance().setUserName(helper_SharedPreferences.get_str_sp("_USERNAME", _context));
			   YeApplication.getInstance().setPassword(helper_SharedPreferences.get_str_sp("_PASSWORD", _context));
						// load all local groups and conversations
						EMGroupManager.getInstance().loadAllGroups(); 
						EMChatManager.getInstance().loadAllConversations();
		   }  
		   @Override  
		   public void onError(int code, String message) {
			   LogDog.e(message);
		   }
		   @Override  
		   public void onProgress(int progress, String status) {  
			   
		   }  
		   });  
   }
    private String[] Publish() throws Exception {  
        String[] result_arr = new String[2];  
        result_arr[0] = "-1";  
        result_arr[1] = "";  
        LogDog.i(_item.get("user_name").toString());
        // PostallData.Token is read from the _AccessToken preference right after this request, and
        // every later request here sends it as the bearer token, so this order must hold.
        AllUrl.requestAccessToken(_item.get("user_name").toString(),_item.get("password").toString());
        // Credentials are saved before the server has confirmed them; onPostExecute clears them
        // again on failure or for teacher accounts.
        helper_SharedPreferences.set_str_sp("_USERNAME",_item.get("user_name").toString(), _context);
        helper_SharedPreferences.set_str_sp("_PASSWORD",_item.get("password").toString(), _context);
        PostallData.Token =  helper_SharedPreferences.get_str_sp("_AccessToken",_context);
        // Replaced on each login, so it only ever holds the users from this response.
        PostallData.infodata = new ArrayList<HashMap<String,Object>>();
        	HttpClient httpClient = new DefaultHttpClient();
        	StringBuilder builder = new StringBuilder();
        	HttpGet httpGet = new HttpGet(AllUrl.NetUrl + "/users");
        	httpGet.addHeader("charset", "UTF-8");
        	httpGet.setHeader("Authorization", "Bearer " + PostallData.Token);
        	HttpResponse httpResponse = httpClient.execute(httpGet);
        	BufferedReader reader = new BufferedReader(new InputStreamReader(
        			httpResponse.getEntity().getContent(),"UTF-8"));
        	String s = reader.readLine();
        	while (s != null) {
        		builder.append(s);
        		s = reader.readLine();
        	}
        	LogDog.i(builder+" "+AllUrl.NetUrl + "/users");
        	JSONObject json=new JSONObject(builder.toString());
        	// An error member or an empty data string both leave status at "0", yet the result is
        	// still reported as success.
        	if(!json.has("error")){
        		if(json.getString("data").length() != 0){
        			
        			// If data is present but is not an array, this throws a JSONException, which
        			// doInBackground turns into the server error text.
        			JSONArray json_class=json.getJSONArray("data");
        			for(int i=0;i < json_class.length();i++){
        				JSONObject item=json_class.getJSONObject(i);
        				HashMap<String, Object> hm = new HashMap<String, Object>();
        				hm.put("id",item.getString("id"));
        				hm.put("username",item.getString("username"));
        				hm.put("lastLoginAt",item.getString("lastLoginAt"));
        				hm.put("status",item.get("status"));
        				hm.put("createdAt",item.getString("createdAt"));
        				hm.put("name",item.getString("name"));
        				hm.put("avatar",item.getString("avatar"));
        				hm.put("parent",item.getString("parent"));
        				hm.put("teacher",item.getString("teacher"));
        				PostallData.infodata.add(hm);
        				// status, isteacher and parentFound are overwritten on each pass, so with
        				// several users the last one decides the routing, and guanxi with its two
        				// requests runs once per user.
        				status = item.getString("status");
        				isteacher = !item.getString("teacher").equals("null");
        				parentFound = guanxi();
        			}
        		}else{
        			status="0";
        		}
        	}else {
        		status="0";
        	}
        	// The final status is also saved in preferences under the key status.
        	helper_SharedPreferences.set_str_sp("status", status, _context);
        reader.close();
                // Reaching this point always yields code "1"; failures come only from exceptions.
                result_arr[0] = "1";  
                result_arr[1] = _context.getResources().getString(R.string.loginsuccess);  
        return result_arr;
    }  
    /**
     * Opens a connection to the sms path with a 100000 ms (100 s) connect timeout and logs only
     * the HTTP status code.
     */
    private void test() throws Exception{
    	URL url=new URL(AllUrl.NetUrl+"/sms/");
    	HttpURLConnection conn=(HttpURLConnection) url.openConnection();
    	conn.setConnectTimeout(100000);
    	conn.connect();
    	int code=conn.getResponseCode();  
    	LogDog.i(code);
    }
    /**
     * 1 when search found the parent record; 0 otherwise, including after any request or parse
     * failure.
     */
    private int parentFound;
    private int guanxi(){
    	HttpClient httpClient = new DefaultHttpClient();
    	StringBuilder builder = new StringBuilder();
    	HttpGet httpGet = new HttpGet(AllUrl.NetUrl + "/schools");
    	httpGet.addHeader("charset", "UTF-8");
    	httpGet.setHeader("Authorization", "Bearer " + PostallData.Token);
    	try {
    		HttpResponse httpResponse = httpClient.execute(httpGet);
    		BufferedReader reader = new BufferedReader(new InputStreamReader(
    				httpResponse.getEntity().getContent(),"UTF-8"));
    		String s = reader.readLine();
    		while (s != null) {
    			builder.append(s);
    			s = reader.readLine();
    		}
    		LogDog.i(builder);
    		JSONObject json=new JSONObject(builder.toString());
    		
    		// data is compared as text: an empty array gives "[]" of length 2, which passes the
    		// check and loops zero times, while a missing data member throws and returns 0 without
    		// calling search.
    		if(json.getString("data").length() !=0){
    			JSONArray json_class=json.getJSONArray("data");
    			for(int i=0;i < json_class.length();i++){
    				JSONObject item=json_class.getJSONObject(i);
    				// Each school overwrites the same two keys, so only the last school's id and
    				// name remain stored.
    				helper_SharedPreferences.set_str_sp("schoolid",item.getString("id"),_context);
    				helper_SharedPreferences.set_str_sp("schools",item.getString("name"),_context);
    			}
    		}
    		reader.close();
    		return search();
    	} catch (ClientProtocolException e1) {
    		e1.printStackTrace();
    	} catch (IOException e1) {
    		e1.printStackTrace();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return 0;           
    }
    private int search(){
    	HttpClient httpClient = new DefaultHttpClient();
    	StringBuilder builder = new StringBuilder();
    	// The login username is sent as the mobile query parameter of the parent lookup.
    	HttpGet httpGet = new HttpGet(AllUrl.NetUrl + "/parents/search?mobile="+_item.get("user_name").toString());
    	httpGet.addHeader("charset", "UTF-8");
    	httpGet.setHeader("Authorization", "Bearer " + PostallData.Token);
    	LogDog.i(_item.get("user_name").toString());
    	try{
    		HttpResponse httpResponse = httpClient.execute(httpGet);
    		BufferedReader reader = new BufferedReader(new InputStreamReader(
    				httpResponse.getEntity().getContent(),"UTF-8"));
    		String s = reader.readLine();
    		while (s != null) {
    			builder.append(s);
    			s = reader.readLine();
    		}
    		LogDog.i(builder);
    		JSONObject json=new JSONObject(builder.toString());
    		// A JSON null data becomes the text null, which passes this check; getJSONObject then
    		// throws, and the method returns 0 without writing _parents_ID.
    		if(json.getString("data").length() !=0 ){
    			helper_SharedPreferences.set_str_sp("_parents_ID", json.getJSONObject("data").getString("id"), _context);
        		helper_SharedPreferences.set_str_sp("_parents_name", json.getJSONObject("data").getString("name"), _context);
        		reader.close();
    			return 1;
    		}else {
    			// When no parent is found, the ID preference is set to the text null rather than
    			// removed.
    			helper_SharedPreferences.set_str_sp("_parents_ID","null", _context);
    			reader.close();
    			return 0;
    		}
    	}catch (ClientProtocolException e1) {
    		e1.printStackTrace();
    		return 0;
    	} catch (IOException e1) {
    		e1.printStackTrace();
    		return 0;
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return 0;
    	}
    }
}
