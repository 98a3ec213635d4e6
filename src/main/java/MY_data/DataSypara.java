/*
 * Defines the sypara table and loads it from a JSON array stream. fn_write_json_stream copies the
 * stream into a private file and refreshes the cached column list. It then parses each array
 * object into ContentValues that hold only known columns and hands the rows to insertCVAejob,
 * which replaces the table contents. The create script added in the constructor is run by the base
 * class's createTable.
 */
package MY_data;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONStringer;

public class DataSypara extends my_data {
	 private final static String mHeaderTableName = "sypara";
	 
	 public DataSypara(Context context) {
		 	super(context, mHeaderTableName);
	        // unique_id is INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted with
	        // it null.
	        mCreateDBScript.add("CREATE TABLE IF NOT EXISTS "+mHeaderTableName + "( [unique_id]				INTEGER PRIMARY KEY, " +
	        		"	[job_no]				TEXT NOT NULL DEFAULT '', " +
	        		"	[flight_no]			    TEXT NOT NULL DEFAULT ''," +
	        		"	[flight_date]		    TEXT NOT NULL DEFAULT ''," +
	        		"	[dish_port]			    TEXT NOT NULL DEFAULT ''," +
	        		"	[uld_type]			    TEXT NOT NULL DEFAULT ''," +
	        		"	[uld_no]			    TEXT NOT NULL DEFAULT ''," +
	        		"	[pkg]			        INTEGER NOT NULL DEFAULT 0," +
	        		"	[kgs]			        TEXT NOT NULL DEFAULT ''," +
	        		"	[cbf]			        TEXT NOT NULL DEFAULT '',"+
				    "	[no_of_hawb]	        INTEGER NOT NULL DEFAULT 0,"+
				    "	[carr_name]			    TEXT NOT NULL DEFAULT '', "+
					" [pallet_id]				TEXT NOT NULL DEFAULT ''"+
				    ");");
	 }
	 

	 /**
	  * Replaces the whole table: it deletes every row, then inserts the new rows inside one
	  * transaction. It returns 1, or -1 when a row fails (for example an unreadable flight_date);
	  * then the transaction rolls back and the old rows stay.
	  */
	 public int insertCVAejob (ArrayList<ContentValues> data, SQLiteDatabase db) {
		 try {
			 db.beginTransaction();

			    db.delete(mHeaderTableName, null, null);

			    try {
			    // With an empty list the table is still emptied and committed, and the method
			    // returns 1.
			    for (int i=0; i < data.size() ; i++) {
			    	ContentValues cv = data.get(i);
			        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

					// flight_date must be yyyy-MM-dd text. A missing key, or the empty string that
					// a JSON null becomes, throws and ends in -1. The parsed value is stored as
					// epoch milliseconds in the default time zone.
					Date date = df.parse(cv.get("flight_date").toString());
					// Any unique_id from the server is dropped so SQLite numbers the rows.
					cv.putNull("unique_id");
					cv.put("flight_date", date.getTime());

			        db.insert(mHeaderTableName, null, cv);

			      }
			    }
			    catch (Exception e) {
				    e.printStackTrace();
				    db.endTransaction();
				    return -1;
			    }


		          db.setTransactionSuccessful();
		        } catch (SQLException e) {
			    	  
		        } catch (Throwable e) {
		          
		        }
		        db.endTransaction();
		         
		         
		         return 1;
	 }
	 
	 public int fn_write_json_stream(InputStream data, SQLiteDatabase db)
	 {	
		int result = 0;

			// Must run before parsing, because fn_set_stream_to_cv keeps only the columns found in
			// this cache.
			fn_set_column_list(db, mHeaderTableName);

			ContextWrapper cw = new ContextWrapper(context);
			// openFileOutput writes into getFilesDir(), so this File names the file written below;
			// MODE_PRIVATE replaces its earlier contents.
			File outputFile = new File(context.getFilesDir(), mHeaderTableName + ".data");

			try {
				//建立存放之本地檔案
			    FileOutputStream fileOutput = cw.openFileOutput(mHeaderTableName + ".data", Context.MODE_PRIVATE);
			        
			    int bufferSize = 1024 * 8;
			    byte[] buffer = new byte[bufferSize];
			    int len = 0;
			              
				while ((len = data.read(buffer)) != -1) {
			        fileOutput.write(buffer, 0, len);
			    }

			    fileOutput.flush();

			    fileOutput.close();
			    data.close();	          
			      
			    //pass to json, once for all
			    FileInputStream fileStream = new FileInputStream(outputFile);
			    JsonReader reader = new JsonReader(new InputStreamReader(fileStream,"UTF-8"));
			    reader.setLenient(true);
			    
			    ArrayList<ContentValues> Data = new ArrayList<ContentValues>();
			    // A top-level JSON null skips parsing and returns 0 with the table untouched; an
			    // empty stream makes peek throw, returning -1.
			    if(!reader.peek().toString().equalsIgnoreCase("null"))
			    {
			        reader.beginArray();		        	        
			        while (reader.hasNext()) {
			        	fn_set_stream_to_cv(reader, Data, mHeaderTableName); // 將json轉換成content values
			    	}
			        

			        //insert the parsed rows
			        result = insertCVAejob(Data, db);
			        
			        reader.endArray();
			        
			        
			    }
			      
			    reader.close();
			} catch (Exception e) {
			    e.printStackTrace();
			    return -1;
			}
			return result;
	 }
	 
	 /**
	  * Copies one flat JSON object into stringer with every value written as a string. nextString
	  * accepts strings and numbers and throws IllegalStateException for nested objects, arrays,
	  * booleans or null.
	  */
	 public void setJson(JsonReader reader, JSONStringer stringer) throws IOException{
		 	reader.beginObject();
		 	
		 	try {
		 		stringer.object();
			 	while(reader.hasNext()) 
			 	{   		
			 		String name = reader.nextName();
			 		String text =  reader.nextString();
			 		stringer.key(name).value(text);
			 	}
			 	stringer.endObject();
		 	}
		 	catch (JSONException e) {
		 		e.printStackTrace();
		 	}
		 	
		 	reader.endObject();
	 }

}
