package com.example.hxchat;

import MY_helper.helper_SharedPreferences;

import android.content.Intent;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.example.hxchat.chatui.YeApplication;
import com.example.hxchat.chatui.YeHXSDKHelper;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.view.ye_login;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Holds the API base URL and the OAuth2 token calls, and saves each token pair to PostallData and
 * to shared preferences.
 */
public class AllUrl {

	public static String NetUrl = "https://api.example";
	public static final String FILE_CACHE_ROOT = "/9yehome/";
	public static JSONObject json = null;
	
	
	/**
	 * Uses the password grant, with client credentials sent by HTTP Basic authentication. Any
	 * failure propagates to the caller and nothing is stored. On success the method always returns
	 * "1".
	 */
	public static String requestAccessToken(String username,String password) throws Exception {
			TokenResponse response = 
					new PasswordTokenRequest(new ApacheHttpTransport(),
							new GsonFactory(), new GenericUrl(NetUrl
									+ "/oauth/token"),username,password)
						.setClientAuthentication(new BasicAuthentication("YOUR_CLIENT_ID",
								"YOUR_CLIENT_SECRET")).execute();
			PostallData.Token = response.getAccessToken();
			PostallData.refresh_token=response.getRefreshToken();
			helper_SharedPreferences.set_str_sp("_AccessToken",response.getAccessToken() , YeApplication.getInstance());
			helper_SharedPreferences.set_str_sp("_refresh_token",response.getRefreshToken() , YeApplication.getInstance());
		

		return "1";
	}
	
	/**
	 * The parameter is sent as the refresh token. On a TokenResponseException, meaning the server
	 * rejected the token, the handler logs out, stops push and opens login. Other IOExceptions
	 * reach the caller.
	 */
	public static void refreshAccessToken(String user,Handler handler) throws IOException {
		try{
		TokenResponse response = 
				new RefreshTokenRequest(new ApacheHttpTransport(),
						new GsonFactory(), new GenericUrl(NetUrl
								+ "/oauth/token"),user)
					.setClientAuthentication(new BasicAuthentication("YOUR_CLIENT_ID",
							"YOUR_CLIENT_SECRET")).execute();
		PostallData.Token = response.getAccessToken();
		PostallData.refresh_token=response.getRefreshToken();
		helper_SharedPreferences.set_str_sp("_AccessToken",response.getAccessToken() , YeApplication.getInstance());
		helper_SharedPreferences.set_str_sp("_refresh_token",response.getRefreshToken() , YeApplication.getInstance());
		} catch (TokenResponseException e) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent();
		        	intent.setClass(YeApplication.getInstance(), ye_login.class);
		        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        	YeHXSDKHelper.getInstance().logout(null);
		        	JPushInterface.stopPush(YeApplication.getInstance());           
		        	YeApplication.getInstance().startActivity(intent);
				}
			});
			
		}

	
}

	/**
	 * Reads until end of stream in 1024-byte chunks. An empty stream yields an empty array. The
	 * input stream is left open for the caller.
	 */
	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();

		return outStream.toByteArray();

	}

}
