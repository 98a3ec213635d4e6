/*
 * Joins GLOBAL_VAR.SERVER_ADDR with a relative path into a URI, gives the input string to a
 * Web_api_client built on the stored context, and returns that client's response.
 */
package QuateRa;

import MY_global.GLOBAL_VAR;

import MY_helper.Obj_web_response;
import MY_helper.Web_api_client;

import android.content.Context;

import java.net.URI;

public class ServerData_Reader {
    Context _context;

    public ServerData_Reader(Context c) {
        this._context = c;
    }

    public Obj_web_response getRequestStream(String context_url, String inputstr)
			throws Exception {

		URI uri = new URI(GLOBAL_VAR.SERVER_ADDR + context_url);
		Web_api_client httpClient = new Web_api_client(this._context);
		httpClient.set_input_val(inputstr);
		return httpClient.fn_conn_login(false, uri);
    }
}
