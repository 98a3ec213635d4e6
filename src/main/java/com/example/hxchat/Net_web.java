/*
 * Runs an authenticated GET and turns the JSON reply into a status string. readParse sends the
 * bearer token from PostallData and stores the parsed reply in AllUrl.json. On error code 10011 it
 * asks AllUrl to refresh the access token with the saved refresh token. It returns "1" for
 * success, "-1" for a server error, "0" for a network failure and "-2" for a body that is not
 * valid JSON.
 */
package com.example.hxchat;

import MY_helper.helper_SharedPreferences;

import android.content.Context;

import com.example.hxchat.chatui.YeApplication;
import com.example.hxchat.database.PostallData;
import com.example.hxchat.utils.LogDog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Net_web {

	private Context context;
	private String neturl = "";
	private StringBuilder builder;
	/**
	 * Holds the status of the last readParse call; each call overwrites it before returning.
	 */
	private String result = "1";

	public Net_web(Context _context) {
		context = _context;
	}

	public Net_web url(String url) {
		neturl = url.trim();
		return this;
	}
	
	public String readParse(String urlPath) {
		HttpClient httpClient = new DefaultHttpClient();
		builder = new StringBuilder();
		HttpGet httpGet = new HttpGet(urlPath);
		httpGet.addHeader("charset", HTTP.UTF_8);
		httpGet.setHeader("Authorization", "Bearer " + PostallData.Token);
		// Only the connection timeout is set, to 15 seconds; reading the response has no limit set
		// here.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));
			String line = reader.readLine();
			// Lines are joined without their line breaks, which JSON parsing does not need.
			while (line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			LogDog.i(builder + " " + urlPath);
			JSONObject text_json = new JSONObject(builder.toString());
			if(!text_json.has("error")){
				JSONObject json = new JSONObject(builder.toString());
				AllUrl.json = json;
				result = "1";
			}else if(text_json.getJSONObject("error").getInt("code") == 10011){
				JSONObject json = new JSONObject(builder.toString());
				AllUrl.json = json;
				try {
					AllUrl.refreshAccessToken(helper_SharedPreferences.get_str_sp("_refresh_token", context), YeApplication.errorHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = "-1";
			}
			else{
				result = "-1";
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = "0";
		} catch (JSONException e) {
			e.printStackTrace();
			result = "-2";
		}
		return result;
	}
}
