package MY_helper;

import MY_global.GLOBAL_VAR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * The Class Async_start_activity.
 */
public class Async_start_activity  extends AsyncTask<String, Integer, String> {

	/** The _context. */
	private Context _context;
	
	/** The _intent. */
	private Intent _intent;
	
	/** The _string. */
	private String _string;

	/** The _loading dialog. */
	private ProgressDialog _loadingDialog = null;
	
	/** The dialog. */
	private AlertDialog.Builder dialog = null;
	
	/** The _is_show_dialog. */
	private boolean _is_show_dialog = true;
	
	/**
	 * Instantiates a new async_start_activity.
	 *
	 * @param context the context
	 * @param Intent the intent
	 */
	public Async_start_activity(Context context, Intent Intent){
		this._context = context;
		this._intent = Intent;
		// Both dialogs are built on the given context, and doInBackground casts it to Activity, so
		// callers must pass an Activity.
		this._loadingDialog = new ProgressDialog(_context);
		this.dialog = new AlertDialog.Builder(_context);
	}
	
	/**
	 * Instantiates a new async_start_activity.
	 *
	 * @param context the context
	 * @param Intent the intent
	 * @param dialog_string the dialog_string
	 */
	public Async_start_activity(Context context, Intent Intent, String dialog_string){
		this._context = context;
		this._intent = Intent;
		this._string = dialog_string;
		this._loadingDialog = new ProgressDialog(_context);
		this.dialog = new AlertDialog.Builder(_context);
	}
	
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute(){
		// A caller's label code takes the place of msg_get_data. In both cases the English text is
		// shown when the code is not in DYNAMIC_LABEL.
		if(this._string != null)
			_loadingDialog.setMessage(GLOBAL_VAR.t("Loading. Please wait.", this._string));
			else
		_loadingDialog.setMessage(GLOBAL_VAR.t("Loading. Please wait.", "msg_get_data"));
		
		// Neither a touch outside nor Back dismisses the dialog, so only onPostExecute closes it.
		_loadingDialog.setCanceledOnTouchOutside(false);
		_loadingDialog.setCancelable(false);
		_loadingDialog.show();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		((Activity) _context).startActivity(_intent);
		// The result is ignored, because onPostExecute only dismisses the dialog.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result){
		_loadingDialog.dismiss();
	}

}
