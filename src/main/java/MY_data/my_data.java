/*
 * Base for table classes: subclasses set the table name and add CREATE statements to
 * mCreateDBScript, which createTable and truncateTable run. A static cache maps table names to
 * column names. fn_set_column_list fills it and fn_set_stream_to_cv consults it, so a table must
 * be cached before JSON rows are read, or every field is dropped. reformSearchCriteria turns
 * criterion maps into a selection string and argument array for the getResultSet queries, which
 * return each row as a map from column name to string value.
 */
package MY_data;

import MY_helper.Db_Connect;
import MY_helper.MY_DateTimeHelper;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class my_data {
	protected SQLiteOpenHelper dbHelper;
	protected SQLiteDatabase database;
	protected ArrayList<String> mCreateDBScript = new ArrayList<String>();
	protected String mHeaderTableName;
	protected Context context = null;
	/**
	 * Shared by all instances; a later fn_set_column_list for the same table replaces the earlier
	 * entry.
	 */
	public static HashMap<String, List<String>> ilist_column_list = new HashMap <String, List<String>>();
	
	public my_data (Context acontext, String headerTableName) {
		context = acontext;
		mHeaderTableName = headerTableName;
	}
	
	//Constructer 利用constructer 來使用no parameter的各個method
	public my_data(Context context) {
		this.context = context;
	}



	
	/**
	 * Looks only at sqlite_master entries of type table, so a view or index with this name does
	 * not count.
	 */
	public boolean is_table_exists(SQLiteDatabase ldb) {
		
		Cursor c = ldb.query("sqlite_master", new String[]{"1"}, "type=? AND name=?", new String[]{"table", mHeaderTableName}, null, null, null);
		
		boolean _rtn = true;
		if (c.getCount() > 0) {
			_rtn = true;
		} else {
			_rtn = false;
		}
		
		return _rtn;
	}
	
	
	/**
	 * Only the cursor's column names are used; the table must already exist, or the query throws.
	 */
	public static void fn_set_column_list(SQLiteDatabase db, String as_tb_name) {
		//column list add to global variable
		Cursor ldb_cursor = db.query(as_tb_name, null, null, null, null, null, null);
		
		String[] columnNames = ldb_cursor.getColumnNames();
		
		ldb_cursor.close();
		
		ilist_column_list.put(as_tb_name, Arrays.asList(columnNames));
	}
	
	public static boolean fn_chk_column_exists(String as_tb_name,
			String as_col_name) {
		// An uncached table reports every column as missing.
		if (ilist_column_list.containsKey(as_tb_name)) {
			return ilist_column_list.get(as_tb_name).contains(as_col_name);
		} else {
			return false;
		}
	}
	
	/**
	 * This method is to create new table
	 * It runs each script in mCreateDBScript, stopping at the first failure
	 * @param db database instance
	 */
	public void createTable(SQLiteDatabase db){
		try {
			for (int i = 0; i < mCreateDBScript.size(); i++) {
				db.execSQL(mCreateDBScript.get(i));
			}
			
		} catch (Exception e){
			Log.w("CREATE table error", e);    	
		}
	}
	
	/**
	 * Returns the selection string under selection and the argument array under args. The field
	 * name comes from fieldName or else field, and the first value from value1 or else value;
	 * entries whose values are both empty are skipped, and the rest are joined with and. Example:
	 * {fieldName=job_no, value=A} then {fieldName=pkg, DataType=INTRANGE, value1=2} give job_no =
	 * ? COLLATE NOCASE and pkg >= ? with args [A, 2].
	 */
	protected HashMap<String, Object> reformSearchCriteria(List<HashMap<String, String>> obj_search) {
		String ls_selection;
		String lary_selectionArgs[];
		ArrayList<String> llist_selectionArgs = new ArrayList<String>();
		ls_selection = "";
		HashMap<String, Object> obj_rtn = new HashMap<String, Object>();
		
		if (obj_search != null) {
			for (HashMap<String, String> map : obj_search) {
				String ls_fieldName = map.get("fieldName") == null ? map.get("field") : map.get("fieldName");
				String ls_value1 = map.get("value1") == null ? (map.get("value") == null ? "" : map.get("value")) : map.get("value1");
				String ls_value2 = map.get("value2") == null ? "" : map.get("value2");
				String ls_operator = map.get("operator") == null ? "" : map.get("operator");
				String ls_datatype = map.get("DataType") == null ? "" : map.get("DataType");
				String ls_dataformat = map.get("DataFormat") == null ? "" : map.get("DataFormat");
				String ls_range = "0";
				
				if (ls_datatype.endsWith("RANGE")) {
					ls_range = "1";
				}
				
				if (ls_value1.equals("") && ls_value2.equals("")) {
					continue;
				} else {
					if (!ls_selection.equals("")) {
						ls_selection = ls_selection + " and ";
					}
				}
				
				// The stored text is read as dd/MM/yyyy: characters 7-10, 4-5 and 1-2 are
				// rearranged into yyyy-MM-dd so date() can compare it. Both bounds are converted
				// from DataFormat into yyyy-MM-dd, and an empty bound takes the fixed lower or
				// upper default.
				if (ls_datatype.startsWith("DATETIME") && ls_dataformat != null) {
					//DB_format is
					//dd/MM/yyyy HH:mm:ss
					ls_selection = ls_selection + "date(substr(" + ls_fieldName + ", 7, 4)  || '-' || " +
							"substr(" + ls_fieldName + ", 4, 2) || '-' || " +
							"substr(" + ls_fieldName + ", 1, 2)) between ? and ? ";
					
					MY_DateTimeHelper dateHelper = new MY_DateTimeHelper();
					
					ls_value1 = ls_value1.equals("") ? "1980-01-01" : dateHelper.use_format(ls_dataformat).setVal(ls_value1).use_format("yyyy-MM-dd").get_String_output("DATE");
					
					ls_value2 = ls_value2.equals("") ? "2099-12-31" : dateHelper.use_format(ls_dataformat).setVal(ls_value2).use_format("yyyy-MM-dd").get_String_output("DATE");
					
					llist_selectionArgs.add(ls_value1);
					llist_selectionArgs.add(ls_value2);
				} else if (ls_fieldName.equalsIgnoreCase("Product_Id")) { // also match against UPC_CODE
					ls_selection = ls_selection + "( " + ls_fieldName + " " + "= ? COLLATE NOCASE or UPC_CODE like ?) ";
					
					llist_selectionArgs.add(ls_value1);
					llist_selectionArgs.add("%[" + ls_value1 + "]%");
				} else {
					// A range entry adds >= for value1 and <= for value2, each only when present;
					// value1 10 alone gives field >= ? with args [10].
					if (ls_range.equalsIgnoreCase("1")) {
						if (ls_value1.length() > 0) {
							ls_selection = ls_selection + ls_fieldName + " >= ? ";
							llist_selectionArgs.add(ls_value1);
						}
						
						if (ls_value2.length() > 0) {
							if (ls_value1.length() > 0) {
								ls_selection = ls_selection + "and ";
							}
							ls_selection = ls_selection + ls_fieldName + " <= ? ";
							llist_selectionArgs.add(ls_value2);
						}
					} else {
						// Only value1 is bound here, so an entry with just value2 compares the
						// field to an empty string. A LIKE operator wraps the value in %, and no
						// operator means equality.
						if (ls_operator.trim().toUpperCase().equals("LIKE")) {
							ls_value1 = "%" + ls_value1 + "%";
						}
						
						if (ls_operator.equals("")) {
							ls_operator = " = ";
						}
						
						ls_selection = ls_selection + ls_fieldName + " " + ls_operator + " ? COLLATE NOCASE";
						
						llist_selectionArgs.add(ls_value1);
					}
				}
			}
		}
		
		lary_selectionArgs = llist_selectionArgs.toArray(new String[llist_selectionArgs.size()]);
		
		ls_selection = ls_selection == null ? "" : ls_selection;
		lary_selectionArgs = lary_selectionArgs == null ? new String[0] : lary_selectionArgs;
		
		obj_rtn.put("selection", ls_selection);
		obj_rtn.put("args", lary_selectionArgs);
				
		return obj_rtn;
	};
	
	protected ArrayList<HashMap<String, Object>> getResultSet (String as_table, 
												String[] as_columns, 
												String as_selection, 
												String[] as_selectionArgs, 
												String as_groupBy, 
												String as_having, 
												String as_orderBy) {
		
		database = Db_Connect.getRead(context);
		ArrayList<HashMap<String, Object>> resultSet = new ArrayList<HashMap<String, Object>>();
		
		Cursor cursor = database.query(as_table, as_columns, as_selection, as_selectionArgs, as_groupBy, as_having, as_orderBy);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			
			for (int idx = 0; idx < cursor.getColumnCount(); idx++) {
				// Every value is read with getString, so numeric columns come back as text; a
				// repeated column name keeps the last column's value.
				item.put(cursor.getColumnName(idx), cursor.getString(idx));
			}
			
			resultSet.add(item);
			
			cursor.moveToNext();
		}
		
		database.close();
		
		cursor.close();
		
		return resultSet;
	}

	/**
	 * Closes lcdb before returning, so the caller cannot use that database handle afterwards.
	 */
	public static ArrayList<HashMap<String, Object>> getResultSet (String as_table,
			String[] as_columns,
			String as_selection,
			String[] as_selectionArgs,
			String as_groupBy,
			String as_having,
			String as_orderBy, SQLiteDatabase lcdb) {

		SQLiteDatabase database = lcdb;
		ArrayList<HashMap<String, Object>> resultSet = new ArrayList<HashMap<String, Object>>();

		Cursor cursor = database.query(as_table, as_columns, as_selection, as_selectionArgs, as_groupBy, as_having, as_orderBy);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String, Object> item = new HashMap<String, Object>();

			for (int idx = 0; idx < cursor.getColumnCount(); idx++) {
				item.put(cursor.getColumnName(idx), cursor.getString(idx));
			}

			resultSet.add(item);

			cursor.moveToNext();
		}
		database.close();
		cursor.close();
		return resultSet;
	}
	
	/**
	 * Drops the table and reruns mCreateDBScript; if the subclass added no script, the table stays
	 * dropped.
	 */
	public void truncateTable (Context context, SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + mHeaderTableName, new String[]{});
		createTable(database);
	}
	
	/**
	 * Returns the value1, else value, of the first entry whose fieldName matches
	 * case-insensitively and whose value is non-empty. An empty match keeps the search going, and
	 * the result is empty when no entry qualifies.
	 */
	public String findValue(List<HashMap<String, String>> alist_data, String ls_to_find) {
		String ls_rtn = "";
		for (HashMap<String, String> map : alist_data) {
			String ls_fieldName = map.get("fieldName");
			
			if (ls_fieldName.equalsIgnoreCase(ls_to_find)) {
				ls_rtn = map.get("value1") == null ? (map.get("value") == null ? "" : map.get("value")) : map.get("value1");
				
				if (ls_rtn.length() > 0) {
					break;
				}
			}
		}
		
		return ls_rtn;
	}
	
	/**
	 * Consumes one JSON object and appends one ContentValues for it, empty if no key matches a
	 * cached column. A JSON null becomes the empty string; nextString takes only strings and
	 * numbers, so a nested object or array throws.
	 */
	protected void fn_set_stream_to_cv (JsonReader ao_json_reader, 
			ArrayList<ContentValues> alist_data,
			String as_table) throws IOException {
		ao_json_reader.beginObject();
		
		ContentValues cv = new ContentValues();
		
		while (ao_json_reader.hasNext()) {
			String ls_col_name = ao_json_reader.nextName();
			String ls_col_value = "";
			
			if (ao_json_reader.peek() != JsonToken.NULL) {
				ls_col_value = ao_json_reader.nextString();
			} else {
				ao_json_reader.skipValue();
			}
			
			if (fn_chk_column_exists(as_table, ls_col_name)) {
				cv.put(ls_col_name, ls_col_value);
			}
		}
		ao_json_reader.endObject();

		alist_data.add(cv);
	}
}
