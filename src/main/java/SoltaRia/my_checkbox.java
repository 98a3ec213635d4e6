/*
 * A CheckBox whose label can come from the shared DYNAMIC_LABEL map and can carry a colon and a
 * red mandatory asterisk. fn_set_value stores the column values and installs a touch listener.
 * Each release opens a dialog with a second my_checkbox set from the stored display flag. OK
 * stores that box's state as "1" or "0", applies it and passes it to the callback; Cancel restores
 * the stored state. setCallback is needed before OK is pressed, and without fn_set_value a tap
 * just toggles the box.
 */
package SoltaRia;

import MY_global.GLOBAL_VAR;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.itdept.itandroidbase.R;

public class my_checkbox extends CheckBox {

    /**
     * Values from fn_set_value; _as_display holds the checked state as "1" or "0" and is what OK
     * and Cancel set the box to.
     */
    private String _as_tablename,_col_label,_col_code,_as_display,_as_unique_key;
    /**
     * Context used to inflate and build the confirmation dialog.
     */
    Context _iContext;

    //region "constructor"
    public my_checkbox(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init(attrs);
        // init reads attributes through getContext, so it does not need _iContext yet.
        _iContext = context;
    }

    public my_checkbox(Context context, AttributeSet attrs){
        super(context, attrs);

        init(attrs);
        _iContext = context;
    }

    public my_checkbox(Context context){
        super(context);

        // No AttributeSet here, so init is skipped: no label lookup, colon or asterisk.
        _iContext = context;
    }
    //endregion

    //region "init"
    private void init(AttributeSet attrs){

        TypedArray attrsArrayList = getContext().obtainStyledAttributes(attrs, R.styleable.Custom);
        // A missing or blank attribute gives an empty code, which skips the label lookup.
        String lblCode = attrsArrayList.getString(R.styleable.Custom_attr_label_code) == null? "" : attrsArrayList.getString(R.styleable.Custom_attr_label_code).trim();
        if(!lblCode.equals("")) {
            if (GLOBAL_VAR.DYNAMIC_LABEL.get(lblCode) == null) {
                // Without a map entry, the current text is set again, so it stays as it was.
                this.setText(this.getText());
            } else {
                this.setText(GLOBAL_VAR.DYNAMIC_LABEL.get(lblCode));
            }
        }
        attrsArrayList.recycle();

        //region "general settings"
        TypedArray generalAttrsArrayList = getContext().obtainStyledAttributes(attrs, R.styleable.General);
        // The colon is appended before the asterisk is prefixed, so with both set "Name"
        // becomes "*Name : " with a red asterisk.
        if(generalAttrsArrayList.getBoolean(R.styleable.General_attr_label_colon, false)){
            this.setText(this.getText() + " : ");
        }
        if(generalAttrsArrayList.getBoolean(R.styleable.General_attr_is_mandatory, false)){
            String redAsterisk = "<font color=#FF0000>*</font>";
            // Html.fromHtml turns the font tag into a styled span, so only the asterisk shows red.
            this.setText(Html.fromHtml(redAsterisk + this.getText()));
        }
        //endregion

    }
    //endregion

    public void fn_set_value(
            String col_code,
            String col_label,
            String as_display,
            String as_unique_key,
            String as_tablename
    ){
        // Calling this again replaces the stored values and the touch listener.
        this._col_code = col_code;
        this._as_display = as_display;
        this._as_unique_key = as_unique_key;
        this._col_label = col_label;
        this._as_tablename = as_tablename;

        //region "setOnTouchListener"
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every release opens the dialog, wherever the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    final LayoutInflater li = LayoutInflater.from(_iContext);
                    // input_dialog must contain a my_textview dialog_label and a my_checkbox
                    // dialog_checkbox, because the casts below depend on those types.
                    final View lv_prompt = li.inflate(R.layout.input_dialog, null);
                    final AlertDialog.Builder lo_alertDialogBuilder = new AlertDialog.Builder(_iContext);
                    // The dialog is not cancelable, so only OK or Cancel closes it, and each of
                    // them resets this box to the stored flag.
                    lo_alertDialogBuilder.setView(lv_prompt);
                    final my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
                    final my_checkbox lvet_popup = (my_checkbox) lv_prompt.findViewById(R.id.dialog_checkbox);

                    lvet_popup_label.setVisibility(View.VISIBLE);
                    lvet_popup.setVisibility(View.VISIBLE);
                    lvet_popup_label.setText(_col_label);
                    // Only "1" shows the dialog box checked; any other value shows it unchecked.
                    lvet_popup.setChecked(_as_display.equals("1")? true : false);

                    // set dialog message
                    lo_alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Example: stored "0", the tap toggles this box on, the user
                                    // ticks the dialog box and presses OK; "1" is stored, the box
                                    // stays on, and the callback gets "1".
                                    _as_display = lvet_popup.isChecked()? "1" : "0";
                                    setChecked(_as_display.equals("1"));

                                    // The callback receives code, display flag, unique key and
                                    // table name; the label is not passed.
                                    mCallback.work(
                                            _col_code,
                                            _as_display,
                                            _as_unique_key,
                                            _as_tablename
                                    );
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Example: stored "0", the tap toggled the box on, and
                                            // Cancel turns it off again without calling the
                                            // callback.
                                            setChecked(_as_display.equals("1"));
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertDialog = lo_alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
                // Returning false lets the CheckBox handle the tap too, so its own checked state
                // toggles; OK and Cancel then set it to the stored value.
                return false;
            }
        });
        //endregion

    }

    //region "callback methods"
    public interface Callback {
        /**
         * The display value passed is the new "1" or "0" flag.
         */
        void work(String code,String display,String uniqueKey,String tablename);
    }
    private Callback mCallback;
    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    public void setCallback(Callback callback){
        mCallback = callback;
    }
    //endregion

}
