package MY_helper;

import MY_data.SQLite;

import MY_global.GLOBAL_VAR;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The Class Db_Connect.
 */
public class Db_Connect {
	
	/** The _db. */
	private static SQLiteDatabase _db;
	
	/** The _context. */
	private static Context _context;
	
	/** The _db name. */
	public static String _dbName = "";
	
	/** The _ sqlite full class name. */
	public static String _SQLiteFullClassName = "";
	
	/** The _dynamic constructor. */
	private Constructor<Object> _dynamicConstructor;
	
	/** The _dynamic sqlite obj. */
	private Object _dynamicSQLiteObj;
	
	/** The _dynamic sqlite class. */
	private Class _dynamicSQLite;
	
	/**
	 * Instantiates a new db_ connect.
	 *
	 * @param ctx the ctx
	 * @param db currently connected database
	 */
	public Db_Connect(Context ctx, SQLiteDatabase db){
		_context = ctx;
		_db = db;
	}
	
	/**
	 * Instantiates a new db_ connect.
	 *
	 * @param ctx the ctx
	 * @throws NoSuchMethodException the no such method exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws InvocationTargetException the invocation target exception
	 */
	public Db_Connect(Context ctx) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		_context = ctx;
		// Both values are read from GLOBAL_VAR, so they must be set before this call. _dbName is
		// static and is also used by the avaSys constructor.
		_dbName = GLOBAL_VAR.DATABASE_NAME;
		_SQLiteFullClassName = GLOBAL_VAR.SQLITE_FULL_CLASS_NAME;
		
		// Must run before the reflective calls below, since only it sets _dynamicSQLite and
		// _dynamicSQLiteObj. A blank class name leaves them null, and getMethod then throws
		// NullPointerException.
		_init_dynamicSQLite();
		
		// Initialize the SQLCipher library. It is very important to call this first!
		SQLiteDatabase.loadLibs(_context);

		// Get a user writable database.
		// The first time this is called, it will create an empty encrypted database. Once created,
		// you use the same password any time you want to read (or write) to the database.
		// NB: The folders must already exist, otherwise this will throw an error.
		File databaseFile = ctx.getDatabasePath(_dbName);
		
		// mkdirs also creates the database file's own path as a directory. delete removes only
		// that last directory, leaving the parent folders that openOrCreateDatabase needs.
		if(!databaseFile.exists()){
			databaseFile.mkdirs();
			databaseFile.delete();
		}
		
		// The key is the shared preference database_cipher. The same value must be used every time
		// this file is opened.
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, helper_SharedPreferences.get_str_sp("database_cipher", ctx), null);
		
		_db = database;

    // int.class, not Integer.class, is needed to match onUpgrade(SQLiteDatabase, int, int) on the
    // configured class.
    Class[] _onUpgradeArgsType = new Class[3];
    _onUpgradeArgsType[0] = SQLiteDatabase.class;
    _onUpgradeArgsType[1] = int.class;
    _onUpgradeArgsType[2] = int.class;
    Method _onUpgradeMethod = _dynamicSQLite.getMethod("onUpgrade", _onUpgradeArgsType);

    Object[] _onUpgradeArgs = new Object[3];
    _onUpgradeArgs[0] = _db;
    // Versions 1 to 2 are always passed, followed by onCreate, in the same order as the avaSys
    // constructor.
    _onUpgradeArgs[1] = 1;
    _onUpgradeArgs[2] = 2;
    _onUpgradeMethod.invoke(_dynamicSQLiteObj, _onUpgradeArgs);

    Class[] _onCreateArgsType = new Class[1];
    _onCreateArgsType[0] = SQLiteDatabase.class;
    Method _onCreateMethod = _dynamicSQLite.getMethod("onCreate", _onCreateArgsType);

    Object[] _onCreateArgs = new Object[1];
    _onCreateArgs[0] = _db;
    _onCreateMethod.invoke(_dynamicSQLiteObj, _onCreateArgs);

    Method _closeMethod = _dynamicSQLite.getMethod("close");
    _closeMethod.invoke(_dynamicSQLiteObj);
		
		// Db_Connect.close acts on _db, which is this same database handle.
		database.close();
		Db_Connect.close();
	}
	
	/**
	 * Instantiates a new db_ connect.
	 *
	 * @param ctx the ctx
	 * @param avaSys available system
	 */
	public Db_Connect(Context ctx, String avaSys){
		// _dbName is not set here. It keeps the value from the last reflective constructor, or ""
		// if none has run.
		_context = ctx;

		// Initialize the SQLCipher library. It is very important to call this first!
		SQLiteDatabase.loadLibs(_context);

		// Get a user writable database.
		// The first time this is called, it will create an empty encrypted database. Once created,
		// you use the same password any time you want to read (or write) to the database.
		// NB: The folders must already exist, otherwise this will throw an error.
		File databaseFile = ctx.getDatabasePath(_dbName);
		
		if(!databaseFile.exists()){
			databaseFile.mkdirs();
			databaseFile.delete();
		}
		
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, helper_SharedPreferences.get_str_sp("database_cipher", ctx), null);
		
		_db = database;
		
		SQLite initDataBase = new SQLite(ctx);
		initDataBase.onUpgrade(database, 1, 2);
		initDataBase.onCreate(database);
		
		initDataBase.close();
		database.close();
		Db_Connect.close();
	}
	

	/**
	 * Gets the read.
	 *
	 * @param ctx the ctx
	 * @return the read
	 */
	public static SQLiteDatabase getRead(Context ctx){
		// Any failure, including a Throwable, is passed on to the caller, so no earlier (closed)
		// _db is returned.
		try{
			// Initialize the SQLCipher library. It is very important to call this first!
			SQLiteDatabase.loadLibs(ctx);
			
			SQLite helper = new SQLite(ctx);
			_db = helper.getReadableDatabase(helper_SharedPreferences.get_str_sp("database_cipher", ctx));
		}catch(Exception ex){
			throw ex;
		}catch(Throwable t){
			throw t;
		}
		return _db;
	}
	

	/**
	 * Gets the write.
	 *
	 * @param ctx the ctx
	 * @return the write
	 */
	public static SQLiteDatabase getWrite(Context ctx){
		try{
			// Initialize the SQLCipher library. It is very important to call this first!
			SQLiteDatabase.loadLibs(ctx);
			SQLite helper = new SQLite(ctx);
			_db = helper.getWritableDatabase(helper_SharedPreferences.get_str_sp("database_cipher", ctx));
		}catch(Exception ex){
			throw ex;
		}catch(Throwable t){
			throw t;
		}
		return _db;
	}	
	
	/**
	 * Close.
	 */
	public static void close(){
		_db.close();
	}
	
	/**
	 * _init_dynamic sqlite.
	 */
	private void _init_dynamicSQLite() {
		// Each step only prints its exception, so a failure leaves the later fields null.
		if(!_SQLiteFullClassName.trim().equals("")){
			try {
				_dynamicSQLite = Class.forName(_SQLiteFullClassName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				_dynamicConstructor = _dynamicSQLite.getConstructor(Context.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			try {
				_dynamicSQLiteObj = _dynamicConstructor.newInstance(_context);
			} catch (InstantiationException e) { 
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
