/*
 * Wraps one HTTP request with a JSON body and returns the parsed JSON reply, attaching a bearer
 * token read from the shared PostallData fields. The static factories choose the HTTP method, and
 * send() sets the headers and body, executes the request and parses the reply. On a 403 with the
 * matching error code, refreshAccessToken() fetches new tokens and writes them back to PostallData
 * so later instances use them, and send() then calls itself again. A 401, a body that is not a
 * JSON object, or any exception yields null.
 */
package com.example.hxchat;

import com.example.hxchat.database.PostallData;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
	/**
	 * Apache's stock delete request cannot carry an entity, so this subclass reports DELETE as its
	 * method while still allowing setEntity. That lets send() attach params to a DELETE the same
	 * way it does for POST and PUT.
	 */
	public static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase{
		public final static String METHOD_NAME="DELETE";
		
		@Override
		public String getMethod() {
			return METHOD_NAME;
		}
		public HttpDeleteWithBody(final String uri){
			super();
			setURI(URI.create(uri));
		}
		public HttpDeleteWithBody(final URI uri) {
			super();
			setURI(uri);
		}
		public HttpDeleteWithBody() { super(); }
	}
	/**
	 * HttpGet does not enclose an entity, so send() never attaches params to a GET; any query
	 * values must already be in url.
	 */
	public static API GET(String url, JSONObject params) {
		return new API(new HttpGet(url), url, params);
	}
	
	public static API POST(String url, JSONObject params) {
		return new API(new HttpPost(url), url, params);
	}
	
	public static API PUT(String url, JSONObject params) {
		return new API(new HttpPut(url), url, params);
	}
	
	public static API DELETE(String url, JSONObject params) {
		return new API(new HttpDeleteWithBody(url), url, params);
	}
	
	protected String url;
	protected JSONObject params;
	protected HttpUriRequest request;
	protected String refershToken ;
	protected String accessToken ;
	protected Boolean requireAccessToken;
	protected String tokenType ;
	
	/**
	 * Tokens are copied from PostallData here, so a refresh done by another instance after
	 * construction is not seen by this one.
	 */
	public API(HttpUriRequest request, String url, JSONObject params) {
		this.request = request;
		this.url = url;
		this.params = params;
		this.refershToken = PostallData.refresh_token;
		this. accessToken = PostallData.Token;
		this.requireAccessToken = true;
	}
	
	/**
	 * Returns this so the setting can be chained between a factory call and send().
	 */
	public API setRequireAccessToken(Boolean value) {			
		this.requireAccessToken = value;
		return this;
	}
	
	public JSONObject send() {
		HttpClient client = new DefaultHttpClient();
        JSONObject json = null;
        request.addHeader("charset", "UTF-8");
        if (requireAccessToken) {
        	// setHeader replaces any earlier Authorization value, so the retry after a refresh
        	// sends only the new token.
        	request.setHeader("Authorization", "Bearer " + accessToken);
        }
        try {
               	// Only entity-enclosing requests (POST, PUT, DELETE) get a body, and a null params
               	// sends none.
               	if (params != null && request instanceof HttpEntityEnclosingRequestBase) {
                	HttpEntityEnclosingRequestBase r = (HttpEntityEnclosingRequestBase)request; 
                    r.setEntity(new StringEntity(params.toString(), "UTF-8"));
                }
                HttpResponse response = client.execute(request);
				
                StringBuilder results = new StringBuilder();
                BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String line = r.readLine();
                while (line != null) {
                    results.append(line);
                    line = r.readLine();                    
                }
                r.close();

                // The body is parsed before the status is checked, so a non-JSON error body throws
                // JSONException and the call returns null even on 403 or 401.
                json = new JSONObject(results.toString());
                Log.i("results", "results" + json);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {            
                	if (!json.isNull("error")) {	                		
                		// The error field is read as a string and parsed again, which works
                		// whether it holds a nested object or that object's JSON text.
                		JSONObject error = new JSONObject(json.getString("error"));
                		int errorcode = error.getInt("code");
                		if (errorcode == 10011) {   // refresh the token and retry the request
                			refreshAccessToken();
		                    	                      	
                    		// The retry's result replaces this one; if the refresh throws, the
                    		// general catch below turns the whole call into null.
                    		json = send();				                   		
                		}	                        		                    		                    	  
		        	}                     
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                	Log.i("results", "results" + json);
                	json = null;
                }
		} 
		catch (IOException e) {
			e.printStackTrace();
		    json = null;        
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	/**
	 * Sends the stored refresh token to the server's /oauth/token endpoint with basic client
	 * authentication. It then stores both returned tokens in PostallData and keeps the new access
	 * token and type on this instance. It throws on any HTTP or parse failure.
	 */
	public void refreshAccessToken() throws Exception{
		// Refresh the access token
		RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(
		    new ApacheHttpTransport(),
		    new GsonFactory(),
		    new GenericUrl(AllUrl.NetUrl + "/oauth/token"),
		    refershToken
		).setClientAuthentication(new BasicAuthentication("CLIENT_ID","CLIENT_SECRET"));
		TokenResponse response = refreshTokenRequest.execute();
		System.out.println("Access token refreshed");
		PostallData.Token = response.getAccessToken();
		PostallData.refresh_token = response.getRefreshToken();
		accessToken = response.getAccessToken();
		tokenType = response.getTokenType();		
	}	
	
}
