/*
 * Opens the app's SQLCipher database under the name and version from GLOBAL_VAR and creates the
 * sypara table on first creation; an upgrade changes no schema.
 */
package MY_data;

import MY_global.GLOBAL_VAR;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SQLite extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = GLOBAL_VAR.DATABASE_NAME;
	private static final Integer DATABASE_VERSION = GLOBAL_VAR.DATABSE_VERSION; 
	private Context _context;
	private SQLiteDatabase _db;


	public SQLite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
		
		_context = context;
	}

	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		_db = db;
		init_table();
	}
	
	/**
	 * Relies on onCreate having stored _db first.
	 */
	private void init_table()
	{
		DataSypara header = new DataSypara(_context);

		header.createTable(_db);
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		_db = db;		
	}
	
	public boolean checkFieldExists(String table, String field, SQLiteDatabase chck_db) {
		Cursor ldb_cursor;
	    List<String> _col = new ArrayList<String>();
	    ldb_cursor = chck_db.rawQuery("PRAGMA table_info(" + table + ");", null);
	    ldb_cursor.moveToFirst();
	    
	    while (!ldb_cursor.isAfterLast()) {
	    	_col.add(ldb_cursor.getString(ldb_cursor.getColumnIndex("name")));
	    	ldb_cursor.moveToNext();
	    }
	    
	    boolean _is_exists = _col.contains(field);
	    
	    ldb_cursor.close();
	    
	    return _is_exists;
	}
	
	
}
