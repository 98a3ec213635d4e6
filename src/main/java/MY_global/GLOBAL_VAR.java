package MY_global;

import MY_helper.PublicWay;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Class GLOBAL_VAR.
 */

public class GLOBAL_VAR extends Application {
	/** The dynamic input. */
	public static HashMap<String, Object> DYNAMIC_INPUT = new HashMap<String, Object>(); // For dynamic input key from console and key in between function
	
	/** The dynamic label. */
	public static HashMap<String, String> DYNAMIC_LABEL = new HashMap<String, String>();	// For LOCAL VALUE KEEPER (to control label text)
	
	/** The dynamic column. */
	public static HashMap<String, Object> DYNAMIC_COLUMN = new HashMap<String, Object>();	// For LOCAL COLUMN KEEPER (to control shared variables)
	
	/** The general dynamic var. */
	public static HashMap<String, Object> GENERAL_DYNAMIC_VAR = new HashMap<String, Object>();	// For SPECIFIC VALUE KEEPER (to assign param local to call generated function, can mix with new data type)
	
	/** The fast get dynamic label. */
	public static HashMap<String, HashMap<String, String>> FAST_GET_DYNAMIC_LBL = new HashMap<String, HashMap<String,String>>();	// For GLOBAL LABEL KEEPER group by language id
		
	public static String	APP_VERSION = "";
	
	/** The database name. */
	public static String DATABASE_NAME = null;
	
	/** The database version. */
	public static Integer DATABSE_VERSION = null;
	
	/** The sqlite full class name. */
	public static String SQLITE_FULL_CLASS_NAME = null;
	
	public static String PHP_ADDR;		public static String COM_CODE;	public static String SYS_NAME;
	public static ArrayList<HashMap<String, String>> UNPROMPT_MSG;
	public static List<String> MODULE_PERMISSION;
	public static String ENV;		public static String SERVER_ADDR;	
	
	/** The config server addr. */
	public static String CONFIG_SERVER_ADDR = "http://demo.example";
	
	/** The config server folder. */
	public static String CONFIG_SERVER_FOLDER = "/itcrm_web_api/api/System/";
	
	/** The config service name. */
	public static String CONFIG_SERVICE_NAME = "app_config";
	
	/** The config server user name. */
	public static String CONFIG_SERVER_USER_NAME = "anonymous";
	
	/** The config server user pass. */
	public static String CONFIG_SERVER_USER_PASS = "YOUR_CONFIG_SERVER_PASSWORD";
	
	/** The config server sys name. */
	public static String CONFIG_SERVER_SYS_NAME = "ITNEW";
	
	/** The config server full addr. */
	public static String CONFIG_SERVER_FULL_ADDR = CONFIG_SERVER_ADDR + CONFIG_SERVER_FOLDER + CONFIG_SERVICE_NAME;
	
	/** The android default uncaught exception handler. */
	private Thread.UncaughtExceptionHandler androiddefaultueh; 
	
	/** The instance. */
	private static GLOBAL_VAR instance;
	
	/** The handler. */
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
	{
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Finishes every activity registered in PublicWay.activityList, then passes the
			// exception on to the handler that was the default before onCreate installed this one.
			int N=PublicWay.activityList.size();
	    	for(int i=0;i<N;i++)
	    	{
	    		PublicWay.activityList.get(i).finish();
	    	}
			androiddefaultueh.uncaughtException(thread, ex); // hand over to the default handler
		}
	};
	
	/**
	 * Instantiates the application and keeps the instance.
	 */
	public GLOBAL_VAR(){
		// Set in the constructor, so getContext returns the application as soon as the platform
		// creates it, even before onCreate runs.
		instance = this;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
        super.onCreate();
        // The old default must be read before it is replaced. If these two lines were swapped,
        // androiddefaultueh would be this handler, and it would call itself with no end.
        this.androiddefaultueh = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
    }

	/**
	 * Inits the fast get dynamic lbl.
	 */
	public static void init_fast_get_dynamic_lbl(){
	}
	
	/**
	 * Looks up a dynamic label.
	 *
	 * @param lblCode the lbl code
	 * @return the string
	 */
	public static String t(String lblCode){
		// An unknown code returns a fixed marker text, never null.
		if(!DYNAMIC_LABEL.containsKey(lblCode)){ 
			return "**GLOBAL_VAR Not Found**";
		}
		else{ 
			return DYNAMIC_LABEL.get(lblCode).toString(); 
		}
	}
	
	/**
	 * Looks up a dynamic label, falling back to the default string.
	 *
	 * @param defaultStr the default str
	 * @param lblCode the lbl code
	 * @return the string
	 */
	public static String t(Object defaultStr, String lblCode){
		// A blank or unknown code falls back to defaultStr.
		if(lblCode.trim().equals("")||!DYNAMIC_LABEL.containsKey(lblCode)){ 
			return (String) defaultStr;
		}
		else{ 
			return DYNAMIC_LABEL.get(lblCode).toString(); 
		}
	}
	
	
	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	public static Context getContext() {
		// Null until the platform has constructed the application.
		return instance;
	}
	
	
}
