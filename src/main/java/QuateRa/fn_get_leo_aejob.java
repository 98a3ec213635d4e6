/*
 * Builds the JSON request for the aejob browse call and stores what comes back. The Auth block
 * carries the saved username and password with the system name and app version, next to one
 * flight_date search condition. A response stream is written to the local database through
 * DataSypara.
 */
package QuateRa;

import MY_data.DataSypara;

import MY_global.GLOBAL_VAR;

import MY_helper.Db_Connect;
import MY_helper.helper_SharedPreferences;

import android.content.Context;

import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONStringer;

public class fn_get_leo_aejob {
	public static final String fn_name="/api/Search/aejob_browse";
	Context _context;
	private String _user_code;
	private String _password;
	public fn_get_leo_aejob(Context c){
		this._context=c;
		// Credentials are read once, at construction, so an instance never sees later changes to
		// the saved preferences.
		this._user_code=helper_SharedPreferences.get_str_sp("username", this._context);
		this._password=helper_SharedPreferences.get_str_sp("password", this._context);
	}

	
	public String fn_return_json_string(String p_flight_date) throws Exception{
		JSONStringer jsObj=new JSONStringer();
		jsObj=jsObj.object()
				.key("Auth")
					.object()
						.key("user_code").value(this._user_code)
						.key("password").value(this._password)
					    .key("system").value(GLOBAL_VAR.SYS_NAME)
					    .key("version").value(GLOBAL_VAR.APP_VERSION)
					    .endObject()
					.key("SearchForm")
					.array()
						.object()
							.key("os_column").value("flight_date")
							.key("os_value").value(p_flight_date)
							.endObject()
					.endArray()
				.endObject();

		return jsObj.toString();
	}
	
	/**
	 * Opens a writable connection, lets DataSypara write the stream into it, closes it, and
	 * returns DataSypara's result unchanged.
	 */
	public int InsertData(InputStream in) {
		SQLiteDatabase db = Db_Connect.getWrite(this._context);
		DataSypara sypara = new DataSypara(this._context);
		int result=sypara.fn_write_json_stream(in, db);
		db.close();
		return result;
	}

}
