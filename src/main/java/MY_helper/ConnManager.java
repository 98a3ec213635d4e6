package MY_helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * The Class ConnManager.
 */
public class ConnManager {
	
	/** The wifi. */
	public static int WIFI = 1;
	
	/** The mobile. */
	public static int MOBILE = 2;
	/** 
	 * Function containing routine which determines if there's an active network connection
	 * that matches the connectivity specified.
	 *
	 * @param cx the application context
	 * @param conn_type the connectivity types to check
	 * @return A boolean indicating result of test
	 * 
	 * usage: Example 1: if(ConnManager.isNetworkOnline(this)) 
	 * usage: Example 2: if(ConnManager.isNetworkOnline(this, ConnManager.WIFI)) 
	 * usage: Example 3: if(ConnManager.isNetworkOnline(this, ConnManager.MOBILE)) 
	 * usage: Example 4: if(ConnManager.isNetworkOnline(this, ConnManager.WIFI, ConnManager.MOBILE)) 
	 */
	public static boolean isNetworkOnline(Context cx, Integer... conn_type) {
		// Stays false when any exception is caught, so errors report as offline.
		boolean status=false;
		ArrayList<Integer> _chkType = new ArrayList<Integer>();
		
		for(Integer _val : conn_type){
			_chkType.add(_val);
		}
		
		try{		           
	        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE); 
	        	        
	        //No connectivity type or both types given, just scan both.
	        if(_chkType.size()==0 || (_chkType.contains(WIFI) && _chkType.contains(MOBILE)) ){
	        	 NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
	        	 if(netInfo!=null&&netInfo.getState()==NetworkInfo.State.CONNECTED){						//Network available check on mobile first.
	        		 status=true;
	        	 }	
	        	 else{
	        		netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		        	if(netInfo!=null&&netInfo.getState()==NetworkInfo.State.CONNECTED){					//Then check on wi-fi.
		        		status=true;
		        	}
	        	 }
	        }
	        else if(_chkType.size()==1&&_chkType.contains(WIFI)){
	        	status = (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) ? true : false;
	        }
	        else if(_chkType.size()==1&&_chkType.contains(MOBILE)){
	        	status = (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ? true : false;
	        }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return status;
	}
}
