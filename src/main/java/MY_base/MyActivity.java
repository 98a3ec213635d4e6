/*
 * Base activity that hides the action bar, locks portrait orientation, resets the stored
 * is_dialog_show flag on every create, plays a slide animation on each startActivity, and writes
 * barcode scan results into the focused barcode field.
 */
package MY_base;

import SoltaRia.my_barcode_edittext;

import MY_helper.helper_SharedPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.itdept.itandroidbase.R;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends SherlockActivity {
	protected ActionBar actionBar;
	protected Context _context;

	public List<Activity> actList = new ArrayList<Activity>();
	
	/**
	 * Only results whose intent action is the ZXing SCAN action are handled, and only when a view
	 * has focus; a cancelled result or a null intent is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		  if (resultCode != RESULT_CANCELED && intent != null) {
		    if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.google.zxing.client.android.SCAN")) {
		    	my_barcode_edittext bc_input = ((my_barcode_edittext) getWindow().getCurrentFocus());
		      	
		      	if (bc_input != null) {
		      		if (resultCode == RESULT_OK) {
		      			// Handle successful scan
		                String contents = intent.getStringExtra("SCAN_RESULT");
		                bc_input.setText(contents);
		                bc_input.selectAll();
		                bc_input.requestFocus();
		                bc_input.clearFocus();
		      		}
		      		
		      	}
		    }
		  }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // actList is an instance field, so each activity's list holds only itself.
        actList.add(this);
        
        // _context must be set before the shared preference call below, which uses it.
        _context = this;
        actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			actionBar.hide();
		}
        
        //鎖定portrait only
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
		
		//reset the dialog-shown flag
		helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _context);

	}
	
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition must follow startActivity directly to apply to that
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
   	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Every message sent here shows the same short toast; the message contents are never read.
	 */
	protected Handler errorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        //请求错误
            super.handleMessage(msg);
            //error 變成提示
            Toast.makeText(_context, "没有网络", Toast.LENGTH_SHORT).show();
        };
    };
}
