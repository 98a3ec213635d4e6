/*
 * A TextView that works as a tap-to-edit form field whose behaviour comes from a type string.
 * "string" opens a text prompt dialog, "date" opens a date picker, and "checkbox" shows a checked
 * or unchecked icon and opens a checkbox dialog. fn_set_type has to come before fn_set_value, and
 * setCallback before the user confirms an edit. fn_set_value receives a map that holds "col_label"
 * and "display" and, for dates, "format". Each confirmed edit writes the new value into that map's
 * "display" entry and passes the whole map to the callback.
 */
package SoltaRia;

import MY_helper.MY_DateTimeHelper;
import MY_helper.helper_SharedPreferences;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.itdept.itandroidbase.R;

import java.util.Calendar;
import java.util.HashMap;

public class my_input extends TextView{
    /**
     * Compared case-insensitively with "string", "date" and "checkbox" in fn_set_value; any other
     * value leaves the field with no touch handler.
     */
    private String _is_input_type;
    /**
     * The caller's own map is kept, not a copy, so edits written to "display" are visible to the
     * caller directly.
     */
    private HashMap<String, Object> _data = null;
    private Callback mCallback;
    /**
     * Left-edge icon for checkbox mode; it is replaced by the checked or unchecked drawable
     * whenever the value is set or confirmed.
     */
    private Drawable imgcheckBoxButton=getResources().getDrawable(R.drawable.unchecked);
    /**
     * Pattern handed to MY_DateTimeHelper both to parse the shown text and to format the picked
     * date.
     */
    private String _dateTimeFormat;
    private AttributeSet _attrs;
    private TypedArray _attrsArrayList;
    Context _iContext;
    /**
     * Rebuilt each time the date picker opens and changed in place by the pick.
     */
    private Calendar _myCalendar;
    /** Clears the "is_dialog_show" guard however a dialog closes, not only through its buttons. */
    private DialogInterface.OnDismissListener _clear_dialog_show = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
        }
    };
    /**
     * This constructor skips init, so _attrs stays null for views built in code.
     */
    public my_input(Context context) {
        super(context);
        _iContext = context;
    }

    public my_input(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        _iContext = context;
    }

    public my_input(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
        _iContext = context;
    }
    /**
     * Returns this so the call can be chained straight into fn_set_value, which reads the type
     * stored here.
     */
    public my_input fn_set_type(String as_input_type){
        _is_input_type = as_input_type;
        return this;
    }

    private void init(AttributeSet attrs) {
       _attrs = attrs;
    }

    /**
     * Stores the map and installs the touch handler for the current type. A null type throws here,
     * so fn_set_type must run first. Calling this again replaces the earlier touch listener.
     */
    public void fn_set_value(HashMap<String, Object> data) {
        _data = data;
        if(_is_input_type.equalsIgnoreCase("string")){
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on ACTION_UP, so one tap opens one dialog rather than one per
                    // motion event; returning false lets the TextView's own touch handling carry
                    // on.
                    if ((event.getAction() == MotionEvent.ACTION_UP)) {
                        // The shared-preference flag "is_dialog_show" is a guard shared by all
                        // instances using these preferences, so only one input dialog opens at a
                        // time; the dialog's dismissal clears it, however it closes.
                        if(!helper_SharedPreferences.get_bool_sp("is_dialog_show",_iContext)) {
                            helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);
                            LayoutInflater li = LayoutInflater.from(_iContext);
                            View lv_prompt = li.inflate(R.layout.input_dialog, null);

                            AlertDialog.Builder lo_alertDialogBuilder = new AlertDialog.Builder(_iContext);
                            lo_alertDialogBuilder.setView(lv_prompt);
                            my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
                            final my_text_edittext lvet_popup = (my_text_edittext) lv_prompt.findViewById(R.id.dialog_value);
                            // Both modes inflate the same dialog layout, so each handler reveals
                            // only the label and the widget it uses.
                            lvet_popup_label.setVisibility(View.VISIBLE);
                            lvet_popup.setVisibility(View.VISIBLE);
                            // toString throws if "col_label" or "display" is absent, so both keys
                            // are required.
                            lvet_popup_label.setText(_data.get("col_label").toString());
                            lvet_popup.setText(_data.get("display").toString());
                            // Not cancelable: a back press does not close it.
                            lo_alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The view text and the map's "display" entry get the
                                            // same string before the callback runs, so the
                                            // callback sees the new value.
                                            setText(lvet_popup.getText().toString());
                                            _data.put("display", lvet_popup.getText().toString());
                                            mCallback.work(_data);
                                            // Clearing here is repeated by the dismiss listener
                                            // when the button closes the dialog; both write false,
                                            // so the order does not matter.
                                            helper_SharedPreferences.set_bool_sp("is_dialog_show",false,_iContext);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    helper_SharedPreferences.set_bool_sp("is_dialog_show",false,_iContext);
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = lo_alertDialogBuilder.create();
                            alertDialog.setOnDismissListener(_clear_dialog_show);
                            alertDialog.show();
                        }  return false;
                    }else {return false;}
                }
            });
        }else if(_is_input_type.equalsIgnoreCase("date")){
            // Date mode needs "format" in the map. It is read once here, so later changes to that
            // map entry are not picked up.
            _dateTimeFormat = _data.get("format").toString();
            setInputType(InputType.TYPE_CLASS_NUMBER);
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_UP)) {
                        // The date picker neither checks nor sets the is_dialog_show flag, so it
                        // neither blocks the other dialogs nor is blocked by them.
                        showDatePickDialog();
                        return false;
                    }else {return false;}
                }
            });
        }else if(_is_input_type.equalsIgnoreCase("checkbox")){

            // Only the exact string "1" counts as checked; "0", "true" or any other value shows
            // the unchecked icon.
            if(_data.get("display").toString().equals("1")){
                imgcheckBoxButton = getResources().getDrawable(R.drawable.checked);
            }else {
                imgcheckBoxButton = getResources().getDrawable(R.drawable.unchecked);
            } imgcheckBoxButton.setBounds(0, 0, 40, 40);
			this.setPadding(5,10,0,10);
            handleCheckboxButton();
            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_UP)) {
                        if(!helper_SharedPreferences.get_bool_sp("is_dialog_show",_iContext)) {
                            helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);
                            LayoutInflater li = LayoutInflater.from(_iContext);
                            View lv_prompt = li.inflate(R.layout.input_dialog, null);
                            AlertDialog.Builder lo_alertDialogBuilder = new AlertDialog.Builder(_iContext);
                            lo_alertDialogBuilder.setView(lv_prompt);
                            my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
                            final my_checkbox lvet_popup = (my_checkbox) lv_prompt.findViewById(R.id.dialog_checkbox);
                            lvet_popup_label.setVisibility(View.VISIBLE);
                            lvet_popup.setVisibility(View.VISIBLE);
                            lvet_popup_label.setText(_data.get("col_label").toString());
                            lvet_popup.setChecked(_data.get("display").toString().equals("1") ? true : false);
                            lo_alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Writes back "1" or "0", the same encoding read at
                                            // set time, then redraws the icon to match before the
                                            // callback runs.
                                            _data.put("display", lvet_popup.isChecked() ? "1" : "0");
                                            imgcheckBoxButton = getResources().getDrawable(_data.get("display").toString().equals("1") ? R.drawable.checked : R.drawable.unchecked);
                                            imgcheckBoxButton.setBounds(0, 0, 40, 40);
                                            handleCheckboxButton();
                                            mCallback.work(_data);
                                            helper_SharedPreferences.set_bool_sp("is_dialog_show",false,_iContext);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    helper_SharedPreferences.set_bool_sp("is_dialog_show",false,_iContext);
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = lo_alertDialogBuilder.create();
                            alertDialog.setOnDismissListener(_clear_dialog_show);
                            alertDialog.show();
                        }
                     }return false;
                }
            });

        }
    }
    // Shows a date picker seeded from the current text
    private void showDatePickDialog(){
        // Defaults to today when the field is empty. Otherwise the shown text is parsed with the
        // field's format, so the picker opens on the date already displayed.
        _myCalendar = Calendar.getInstance();
        String currentTxt = getText().toString().trim();
            if(!currentTxt.equals("")) {
                MY_DateTimeHelper setCalHelper  = new MY_DateTimeHelper();
                _myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentTxt).get_Calendar_output("DATE");
            }
            // Captures the view for the listener, because this inside the listener refers to the
            // listener.
            final my_input input = this;
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                         // monthOfYear counts from zero like Calendar's month, so it is stored
                         // unchanged; picking 3 March gives 2, which Calendar reads as March.
                         _myCalendar.set(year, monthOfYear, dayOfMonth);
                         MY_DateTimeHelper setEditTxtHelper  = new MY_DateTimeHelper();
                        input.setText(setEditTxtHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATE"));
                        input.requestFocus();
                        input.clearFocus();
                        // Formats the date a second time with the same helper settings, so the map
                        // and the text hold the same string.
                        _data.put("display", setEditTxtHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATE"));
                        mCallback.work(_data);
                    }
            };
        // Calendar's month goes in as is, because DatePickerDialog also counts months from zero.
        new DatePickerDialog(_iContext, date, _myCalendar.get(Calendar.YEAR), _myCalendar.get(Calendar.MONTH),_myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Swaps only the left compound drawable and keeps the current top, right and bottom ones.
     */
    void handleCheckboxButton() {
        setCompoundDrawables(imgcheckBoxButton, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
    }
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    /**
     * Receives the whole data map, with "display" already updated, after each confirmed edit or
     * date pick.
     */
    public interface Callback {
        public void work(HashMap<String, Object> data);
    }
}
