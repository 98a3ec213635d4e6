/*
 * Sends JSON requests over HTTP with the Apache HttpClient API and packs each reply into an
 * Obj_web_response. Callers chain the set_ methods to fill per-instance fields such as address,
 * path parts, body, auth cookie and encoding, then call one fn_conn_ method. Each of those builds
 * a new client and cookie store, sends _inputStr as a UTF-8 JSON body and reads the reply.
 * fn_conn_web_api and fn_conn_login(Boolean, URI) also map the status code through
 * _procResponseByStatus2 and, when _encoding is gzip, return a raw gzip stream instead of text.
 * Exceptions are caught and recorded under error_handle_msg rather than thrown.
 */
package MY_helper;

import MY_global.GLOBAL_VAR;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Values set through the setters stay on the instance across calls, so one object can send several
 * requests with the same address, body and cookie until a setter replaces them.
 */
public class Web_api_client {
    /**
     * Host with optional port, used as the URI authority in _getFinalUrl; the http scheme is added
     * there, so it must not appear here.
     */
    private String _send_addr = "";
    /**
     * Folder, service name and function name are joined as folder/service/function. Folder should
     * be empty or start with a slash, because java.net.URI rejects a relative path when a scheme
     * is given.
     */
    private String _folder = "";
    private String _serviceName = "";
    private String _fnName = "";
    /**
     * Body sent by every fn_conn_ method; it stays the same between calls until a set_input_val
     * overload replaces it.
     */
    private String _inputStr = "";
    private String _procStr = "";
    /**
     * Sent as the header Cookie: Auth=<value>, only by fn_conn_web_api and fn_conn_login(Boolean,
     * URI), and only when non-empty.
     */
    private String _auth_cookie = "";
    /**
     * Empty or null is replaced by gzip at request time, and that value is written back to this
     * field, so later calls on the same instance also see gzip.
     */
    private String _encoding = "";
    Context context;
    /**
     * fn_conn_web_api overwrites this with the result of _procResponseByStatus2: null after a 200,
     * otherwise the error map.
     */
    private Map<String, Object> _procResponseResult = new HashMap<>();

    /**
     * The context is used only to read the stored language in get_accept_lang.
     */
    public Web_api_client(Context context) {
        this.context=context;
    }

    /**
     * Each setter returns this for chaining. The String setters call trim, so passing null throws
     * NullPointerException.
     */
    public Web_api_client set_send_addr(String srvAddr) {
        this._send_addr = srvAddr.trim();
        return this;
    }

    public Web_api_client set_path(String folder) {
        this._folder = folder.trim();
        return this;
    }

    public Web_api_client set_auth_cookie(String as_auth_cookie) {
        this._auth_cookie = as_auth_cookie.trim();
        return this;
    }

    public Web_api_client set_service_name(String serviceName) {
        this._serviceName = serviceName.trim();
        return this;
    }

    public Web_api_client set_fn_name(String fn_name) {
        this._fnName = fn_name.trim();
        return this;
    }

    /**
     * The JSON text is captured now, so later changes to inputJSON are not sent unless this is
     * called again.
     */
    public Web_api_client set_input_val(JSONObject inputJSON) {
        this._inputStr = inputJSON.toString();
        return this;
    }

    public Web_api_client set_input_val(JSONStringer jsonStringer) {
        this._inputStr = jsonStringer.toString();
        return this;
    }

    /**
     * Unlike the other String setters, this keeps the value exactly as given, without trim.
     */
    public Web_api_client set_input_val(String inputString) {
        this._inputStr = inputString;
        return this;
    }

    /**
     * Not trimmed; a null or empty value is treated as gzip when a request is built.
     */
    public Web_api_client set_encoding(String encoding) {
        this._encoding = encoding;
        return this;
    }

    public String get_proc_str() {
        return _procStr;
    }


    /**
     * Builds the request URI from the address and the three path pieces; the five-argument URI
     * constructor quotes illegal characters in the path.
     */
    private URI _getFinalUrl() {
        URI uri = null;
        try {
            // Example: folder "/api/", service "User", function "Login" gives "/api//User/Login",
            // and replacing "//" yields "/api/User/Login". An empty folder gives "/User/Login".
            uri = new URI("http", this._send_addr, (this._folder + "/" + this._serviceName + "/" + this._fnName).replace("//", "/"), null, null);
        } catch (URISyntaxException e) {
            // On a syntax error the trace is printed and null is returned.
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Turns the status code into an error map, or null on success.
     */
    private Map<String, Object> _procResponseByStatus2(HttpResponse response) throws ParseException, JSONException, IOException {
        Map<String, Object> rtn = new HashMap<>();
        int _statusCode = response.getStatusLine().getStatusCode();
        if (_statusCode == HttpStatus.SC_OK) {
            // null signals 200; callers test for null before copying an error map into the
            // response.
            rtn = null;
        } else {
            String _defLblStr = null;
            if (_statusCode == HttpStatus.SC_BAD_REQUEST) {
                _defLblStr = "conn_errorHandle_400";
            } else if (_statusCode == HttpStatus.SC_UNAUTHORIZED) {
                _defLblStr = "conn_errorHandle_401";
            } else if (_statusCode == HttpStatus.SC_FORBIDDEN) {
                _defLblStr = "conn_errorHandle_403";
            } else if (_statusCode == HttpStatus.SC_NOT_FOUND) {
                _defLblStr = "conn_errorHandle_404";
            } else if (_statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                _defLblStr = "conn_errorHandle_500";
            }

            // Example: a 401 stores GLOBAL_VAR.t("conn_errorHandle_401") and status_code 401. A
            // code outside the five listed, such as 302, passes a null key and still records its
            // status_code.
            rtn.put("error_handle_msg", GLOBAL_VAR.t(_defLblStr));
            rtn.put("status_code", _statusCode);
        }


        return rtn;
    }

    /**
     * Maps the language code saved under "lang" to an Accept-Language value: CN gives zh-CN, TCN
     * gives zh-TW, and EN, an empty value or any other code gives en-US.
     */
    private String get_accept_lang() {
        String lang;
        if (helper_SharedPreferences.get_str_sp("lang",context).length() > 0) {
            lang = helper_SharedPreferences.get_str_sp("lang",context);
        } else {
            lang = "EN";
        }
        String langHdr;
        if (lang.equals("EN")) {
            langHdr = "en-US";
        } else if (lang.equals("CN")) {
            langHdr = "zh-CN";
        } else if (lang.equals("TCN")) {
            langHdr = "zh-TW";
        } else {
            langHdr = "en-US";
        }
        return langHdr;
    }

    /**
     * Sends _inputStr as a POST to the URI from _getFinalUrl with language, auth cookie and
     * encoding headers, then fills the result from the status map and the body.
     */
    public Obj_web_response fn_conn_web_api() {
        Obj_web_response rtn = new Obj_web_response();

        URI _finalUrl = _getFinalUrl();
        // A new client per call means no connection or client state carries over between requests.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(_finalUrl);

        // Fresh cookie store for this request only, bound through the local context so cookies the
        // server sets are kept here and dropped when the method returns.
        CookieStore cookieStore = new BasicCookieStore();
        // Create local HTTP context
        HttpContext localContext = new BasicHttpContext();
        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        post.setHeader("Content-Type", "application/json;charset=UTF-8");
        post.setHeader("Accept-Language", get_accept_lang());
        // The auth cookie header is added only when a non-empty value was set.
        if (_auth_cookie.length() > 0)
            post.setHeader("Cookie", "Auth=" + _auth_cookie);

        try {
            post.setEntity(new StringEntity(_inputStr, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }


        // Falls back to gzip when no encoding was set, and stores that choice in the field.
        if (_encoding != null && _encoding.length() > 0)
            post.setHeader("Accept-Encoding", _encoding);
        else {
            _encoding = "gzip";
            post.setHeader("Accept-Encoding", _encoding);
        }

        // This Android helper also adds a gzip Accept-Encoding header to the request.
        AndroidHttpClient.modifyRequestToAcceptGzipResponse(post);

        try {

            HttpResponse response = client.execute(post, localContext);
            cookieStore.getCookies();
            // The result is kept in the field as well as being copied into rtn.obj below.
            _procResponseResult = _procResponseByStatus2(response);

            // The error map is copied, but the body is still read below, so a non-200 reply can
            // carry both status details and a result string.
            if (_procResponseResult != null) {
                rtn.obj = new HashMap<>();
                rtn.obj.putAll(_procResponseResult);
            }


            HttpEntity resEntity = response.getEntity();
            // Any encoding other than gzip means the body is read fully as text here.
            if (!_encoding.equalsIgnoreCase("gzip")) {
                rtn.stream = resEntity.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(rtn.stream));
                String line;
                StringBuffer sb = new StringBuffer();
                // readLine drops line terminators, so a body "a\nb" is stored as "ab".
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                String ls_result = sb.toString();
                if (sb.toString() != null) {
                    if (rtn.obj == null)
                        rtn.obj = new HashMap<>();
                    rtn.obj.put("result", ls_result);
                }
                // The stream is closed after reading, so rtn.stream is returned already used up on
                // this path.
                rtn.stream.close();
            } else {
                // For gzip, the body is not read. The caller gets an open decompressing stream to
                // read and close. The GZIPInputStream constructor reads the gzip header at once,
                // so a body that is not gzip fails here with an IOException.
                rtn.stream = new GZIPInputStream(resEntity.getContent());

            }


        } catch (ClientProtocolException e) {
            // A protocol error is recorded with the connTimeout label key and "Connection
            // Timeout." as the other argument to GLOBAL_VAR.t.
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", GLOBAL_VAR.t("Connection Timeout.", "conn_errorHandle_connTimeout"));
        } catch (IOException e) {
            e.printStackTrace();
            // The exception object itself is stored, not its message, so readers of
            // error_handle_msg may get either a String or an exception.
            rtn.obj.put("error_handle_msg", e);
        } catch (Exception e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        }

        return rtn;
    }


    /**
     * Same flow as fn_conn_web_api, but it uses the given uri instead of _getFinalUrl and sends no
     * Accept-Language header.
     */
    public Obj_web_response fn_conn_login(Boolean EncryptRawCopyBool, URI uri) {
        Obj_web_response rtn = new Obj_web_response();

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uri);
        CookieStore cookieStore = new BasicCookieStore();
        // Create local HTTP context
        HttpContext localContext = new BasicHttpContext();
        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        if (_encoding != null && _encoding.length() > 0)
            post.setHeader("Accept-Encoding", _encoding);
        else {
            _encoding = "gzip";
            post.setHeader("Accept-Encoding", _encoding);
        }

        post.setHeader("Content-Type", "application/json;charset=UTF-8");


        if (_auth_cookie.length() > 0)
            post.setHeader("Cookie", "Auth=" + _auth_cookie);


        try {
            post.setEntity(new StringEntity(_inputStr, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }

        AndroidHttpClient.modifyRequestToAcceptGzipResponse(post);

        try {
            HttpResponse response = client.execute(post, localContext);

            cookieStore.getCookies();

            // This local variable hides the field, so this overload leaves _procResponseResult
            // unchanged.
            Map<String, Object> _procResponseResult = _procResponseByStatus2(response);

            // Unlike fn_conn_web_api, the body is read only when the status is 200; on error
            // rtn.obj holds just the status map.
            if (_procResponseResult != null) {
                rtn.obj = new HashMap<>();
                rtn.obj.putAll(_procResponseResult);
            } else {
                HttpEntity resEntity = response.getEntity();
                if (!_encoding.equalsIgnoreCase("gzip")) {
                    rtn.stream = resEntity.getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(rtn.stream));
                    String line;
                    StringBuffer sb = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    String ls_result = sb.toString();
                    if (sb.toString() != null) {
                        rtn.obj = new HashMap<>();
                        rtn.obj.put("result", ls_result);
                    }
                    rtn.stream.close();
                } else
                {
                    rtn.stream = new GZIPInputStream(resEntity.getContent());
                }

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", GLOBAL_VAR.t("Connection Timeout.", "conn_errorHandle_connTimeout"));

        } catch (IOException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        } catch (Exception e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        }

        return rtn;
    }

    /**
     * The plainest overload: no cookie, no encoding or language headers, no status check, and the
     * body is always read as text into "result".
     */
    public Obj_web_response fn_conn_login(URI uri) {
        Obj_web_response rtn = new Obj_web_response();

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uri);
        CookieStore cookieStore = new BasicCookieStore();
        // Create local HTTP context
        HttpContext localContext = new BasicHttpContext();
        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        post.setHeader("Content-Type", "application/json;charset=UTF-8");

        try {
            post.setEntity(new StringEntity(_inputStr, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }



        try {
            HttpResponse response = client.execute(post, localContext);
            // The status line is fetched but not checked, so error replies are returned as
            // ordinary results.
            response.getStatusLine();

            HttpEntity resEntity = response.getEntity();
            BufferedReader br = new BufferedReader(new InputStreamReader(resEntity.getContent()));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String ls_result = sb.toString();
            if (sb.toString() != null) {
                rtn.obj = new HashMap<>();
                rtn.obj.put("result", ls_result);
            }


        } catch (ClientProtocolException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", GLOBAL_VAR.t("Connection Timeout.", "conn_errorHandle_connTimeout"));
        } catch (IOException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        } catch (Exception e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        }

        return rtn;
    }

    /**
     * Same as fn_conn_login(URI), with a bearer token in the Authorization header; it logs the
     * URL, the request body, the status line and the reply.
     */
    public Obj_web_response fn_conn_login(URI uri, String token) {
        Log.i("url=", uri.toString());
        Obj_web_response rtn = new Obj_web_response();

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uri);
        CookieStore cookieStore = new BasicCookieStore();
        // Create local HTTP context
        HttpContext localContext = new BasicHttpContext();
        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        post.setHeader("Content-Type", "application/json;charset=UTF-8");
        // The token is sent as given after "Bearer ", with no trimming.
        post.setHeader("Authorization", "Bearer " + token);
        try {
            post.setEntity(new StringEntity(_inputStr, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }
        Log.i("post=", _inputStr);

        try {
            HttpResponse response = client.execute(post, localContext);
            response.getStatusLine();

            HttpEntity resEntity = response.getEntity();

            Log.i("msg", "msg=" + response.getStatusLine());

            BufferedReader br = new BufferedReader(new InputStreamReader(resEntity.getContent()));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            Log.i("sb=", sb.toString());
            String ls_result = sb.toString();
            if (sb.toString() != null) {
                rtn.obj = new HashMap<>();
                rtn.obj.put("result", ls_result);
            }


        } catch (ClientProtocolException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", GLOBAL_VAR.t("Connection Timeout.", "conn_errorHandle_connTimeout"));
        } catch (IOException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        } catch (Exception e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        }

        return rtn;
    }

    /**
     * Sends _inputStr with HTTP PUT and a bearer token, reads the whole reply as text into
     * "result" without checking the status, and logs the body and reply.
     */
    public Obj_web_response fn_conn_PUT(URI uri, String token) {
        Obj_web_response rtn = new Obj_web_response();

        HttpClient client = new DefaultHttpClient();
        HttpPut put = new HttpPut(uri);
        CookieStore cookieStore = new BasicCookieStore();
        // Create local HTTP context
        HttpContext localContext = new BasicHttpContext();
        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        put.setHeader("Content-Type", "application/json;charset=UTF-8");
        put.setHeader("Authorization", "Bearer " + token);

        try {
            Log.i("web_api_client","_inputStr="+_inputStr+" url="+uri.toString());
            put.setEntity(new StringEntity(_inputStr, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }

        try {
            // As with the POST methods, an HTTP error status does not throw; only transport
            // failures reach the catch blocks.
            HttpResponse response = client.execute(put, localContext);
            StatusLine statusLine = response.getStatusLine();
            Log.i("nn","nn="+statusLine);
            HttpEntity resEntity = response.getEntity();
            BufferedReader br = new BufferedReader(new InputStreamReader(resEntity.getContent()));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            Log.i("web_api_client","web_api_client="+sb+" url="+uri.toString());
            String ls_result = sb.toString();
            if (sb.toString() != null) {
                rtn.obj = new HashMap<>();
                rtn.obj.put("result", ls_result);
            }


        } catch (ClientProtocolException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", GLOBAL_VAR.t("Connection Timeout.", "conn_errorHandle_connTimeout"));
        } catch (IOException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        } catch (Exception e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        }

        return rtn;
    }

    /**
     * Sends _inputStr with an HTTP POST (HttpPost) to uri, without auth headers, and returns the
     * reply text as "result" without checking the status.
     */
    public Obj_web_response fn_conn_Delete(URI uri) {
        Obj_web_response rtn = new Obj_web_response();

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uri);
        CookieStore cookieStore = new BasicCookieStore();
        // Create local HTTP context
        HttpContext localContext = new BasicHttpContext();
        // Bind custom cookie store to the local context
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

        post.setHeader("Content-Type", "application/json;charset=UTF-8");

        try {
            post.setEntity(new StringEntity(_inputStr, "UTF-8"));
        } catch (UnsupportedCharsetException e1) {
            e1.printStackTrace();
        }

        try {
            HttpResponse response = client.execute(post, localContext);
            response.getStatusLine();
            HttpEntity resEntity = response.getEntity();
            BufferedReader br = new BufferedReader(new InputStreamReader(resEntity.getContent()));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String ls_result = sb.toString();
            if (sb.toString() != null) {
                rtn.obj = new HashMap<>();
                rtn.obj.put("result", ls_result);
            }
            // Closing the reader also closes the entity content stream beneath it.
            br.close();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", GLOBAL_VAR.t("Connection Timeout.", "conn_errorHandle_connTimeout"));
        } catch (IOException e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        } catch (Exception e) {
            e.printStackTrace();
            rtn.obj.put("error_handle_msg", e);
        }

        return rtn;
    }
}
