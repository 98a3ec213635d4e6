/*
 * A TextView that edits one column value through a popup. fn_set_value stores seven descriptors
 * and installs a touch listener only when the type is string. A touch release opens a dialog built
 * from input_dialog and filled with the current display value. OK copies the entered text into the
 * view and passes all seven values to the registered Callback; Cancel only closes the dialog.
 * setCallback has to be called before OK is pressed.
 */
package SoltaRia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.itdept.itandroidbase.R;

public class my_upd_input extends TextView {

	private String _is_col_code;
	private String _is_col_type;
	private String _is_col_label;
	private String _is_tablename;
	private String _is_unique_id;
	private String _is_unique_key;
	/**
	 * Holds both the shown text and the last confirmed value; OK replaces it with the dialog input
	 * before the callback runs.
	 */
	private String _is_col_display;
	Context _iContext;
	public my_upd_input(Context context) {
		super(context);
		_iContext=context;
	}

	public my_upd_input(Context context, AttributeSet attrs) {
		super(context, attrs);
		_iContext=context;
	}

	public my_upd_input(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_iContext=context;
	}

	private void init(AttributeSet attrs) {
	
	}
	
	/**
	 * Needs at least seven arguments in the Callback parameter order; fewer throw
	 * ArrayIndexOutOfBoundsException. The type check ignores case, so String or STRING also enable
	 * editing, while any other type installs no listener.
	 */
	public void fn_set_value(String ...args) {
		// args: col_code, col_type, col_label, tablename, unique_id, unique_key, col_display (the Callback order)
		_is_col_code = args[0]; _is_col_type = args[1]; _is_col_label = args[2]; _is_tablename = args[3];
		_is_unique_id = args[4]; _is_unique_key = args[5]; _is_col_display = args[6];
		if (_is_col_type.equalsIgnoreCase("string")){
			this.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
							
				
				 if(event.getAction() == MotionEvent.ACTION_UP){
				    // show alert dialog
				
		            // make the alert box assuming the given values
	            	LayoutInflater li = LayoutInflater.from(_iContext);
	            	View lv_prompt = li.inflate(R.layout.input_dialog, null);
	            	AlertDialog.Builder lo_alertDialogBuilder = new AlertDialog.Builder(_iContext);
	            	
	            	// set input_dialog.xml to alertdialog builder
	            	lo_alertDialogBuilder.setTitle(_is_col_label);
	            	lo_alertDialogBuilder.setView(lv_prompt);
	            	
				    
				    // The dialog layout must hold a my_text_edittext with id dialog_value, or this
				    // cast fails.
				    final my_text_edittext lvet_popup = (my_text_edittext) lv_prompt.findViewById(R.id.dialog_value);
		            lvet_popup.setVisibility(View.VISIBLE);
		            lvet_popup.setText(_is_col_display);

	            	// Because it is not cancelable, the back key and taps outside do not close it;
	            	// only the two buttons do.
	            	lo_alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
								// get user input and set it to result
								// edit text showing
								_is_col_display = lvet_popup.getText().toString();
								setText(_is_col_display);
								mCallback.work(_is_col_code, _is_col_type,
												_is_col_label, _is_tablename,
												_is_unique_id, _is_unique_key,
												_is_col_display);
														
					         }
							})
					
					.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
						// only input_dialog box required to cancel
							dialog.cancel();
							}
						});
	            	
	            	// create alert dialog
	            	AlertDialog alertDialog = lo_alertDialogBuilder.create();
	            	
	            	// show it
	            	alertDialog.show();

				    
					// Both branches return false, so the TextView still handles the touch
					// normally.
					return false;
				 }
				    return false;
				}

			});

		}

	}
	

	public interface Callback{
		public void work(String col_code,
				String col_type,
				String col_label,
				String tablename,
				String unique_id,
				String unique_key,
				String input_val);
	}
	private Callback mCallback;
	
	public void setCallback(Callback callback){
		mCallback=callback;
	}
	

}
