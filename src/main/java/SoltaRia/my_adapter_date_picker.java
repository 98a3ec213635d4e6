/*
 * A text field with a calendar icon on its right edge. Releasing a touch over the icon opens a
 * date dialog, which starts from the field's current text, and choosing a date writes that date
 * back in the configured format. It then sends the stored column values through the registered
 * callback. fn_set_value supplies those values. setCallback has to be called before a date is
 * picked, because onDateSet invokes the callback directly. The format comes from attr_value_format
 * at construction and can be replaced with set_date_format before the dialog opens.
 */
package SoltaRia;

import MY_helper.MY_DateTimeHelper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import com.itdept.itandroidbase.R;

import java.util.Calendar;

public class my_adapter_date_picker extends my_edittext {

    /**
     * Rebuilt each time the dialog opens and then changed by onDateSet, so it holds the last date
     * shown or picked.
     */
    private Calendar _myCalendar;//my calendar instance
    /**
     * Values stored by fn_set_value and handed unchanged to the callback; they stay null until
     * fn_set_value runs.
     */
    private String _dateTimeFormat, _is_col_code,_is_col_label,_is_col_display
            ,_is_tablename,_is_unique_key,_is_unique_id,_is_col_type;
    private Context _context;
    private TypedArray _attrsArrayList;
    private AttributeSet _attrs;
    /**
     * Loaded after the super constructor and before the rest of the constructor body; init sizes
     * it and places it as the right compound drawable.
     */
    private Drawable imgCalendarButton = getResources().getDrawable( R.drawable.my_date_picker_cal);

    //region "constructor"
    public my_adapter_date_picker(Context context){
        super(context);

        // Each constructor stores the context before init, because the date dialog is later built
        // on _context.
        _context = context;

        init();
    }

    public my_adapter_date_picker(Context context, AttributeSet attrs){
        super(context, attrs);

        _context = context;
        _attrs = attrs;

        init();
    }

    public my_adapter_date_picker(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        _context = context;
        _attrs = attrs;

        init();

    }
    //endregion

    public void fn_set_value(
            String as_tablename,
            String as_code,
            String as_label,
            String as_unique,
            String as_type,
            String as_unique_key,
            String as_display){

        // Only stores the values; they go out at the next picked date, in the callback's order:
        // code, type, label, tablename, uniqueId, uniqueKey, display.
        this._is_tablename = as_tablename;
        this._is_col_code = as_code;
        this._is_unique_id = as_unique;
        this._is_col_label = as_label;
        this._is_col_type = as_type;
        this._is_unique_key = as_unique_key;
        this._is_col_display = as_display;
    }


    //region "init Method"
    void init() {

        _attrsArrayList = getContext().obtainStyledAttributes(_attrs, R.styleable.Custom);
        // attr_value_format gives the format; without it (or built in code, with no
        // attributes) the field uses yyyy-MM-dd.
        _dateTimeFormat = _attrsArrayList.hasValue(R.styleable.Custom_attr_value_format) ? _attrsArrayList.getString(R.styleable.Custom_attr_value_format) : "yyyy-MM-dd";

        // A number input type brings up a numeric keyboard when the user types into the field
        // instead of using the dialog.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setCompoundDrawables draws with the bounds already set, so they are fixed here; the
        // 30-pixel width matches the hit zone used in onTouch.
        imgCalendarButton.setBounds(0,0,30, 30);
        handleCalendarButton();

        setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                final my_adapter_date_picker et = my_adapter_date_picker.this;

                if (et.getCompoundDrawables()[2] == null)//no drawable on right side
                    return false;

                if (event.getAction() != MotionEvent.ACTION_UP)//not click
                    return false;

                //touch on the calendar icon area
                if (event.getX() > (float) et.getWidth() - et.getPaddingRight()-30) {
                    // The hit zone starts 30 pixels inside the right padding: for a 300-pixel-wide
                    // field with 10 padding, any release with x above 260 opens the dialog.
                    my_adapter_date_picker.this.showDatePickDialog();
                }
                // Returns false even after opening the dialog, so the normal EditText touch
                // handling for cursor, focus and keyboard still runs.
                return false;
            }
        });
    }
    //endregion

    void handleCalendarButton(){
        // Keeps the left, top and bottom drawables already set and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                imgCalendarButton,
                getCompoundDrawables()[3]);
    }

    /**
     * Takes effect the next time the dialog opens, because both parsing the existing text and
     * writing the picked date read _dateTimeFormat then.
     */
    public void set_date_format(String _dtFormat){
        _dateTimeFormat = _dtFormat;
    }

    //region "showDatePickDialog"
    //show Date Picker dialog
    private void showDatePickDialog() {

        //start from today or from the date already entered
        _myCalendar = Calendar.getInstance();
        // Blank or whitespace-only text keeps today's date; otherwise the helper parses the text
        // with _dateTimeFormat, and the resulting Calendar replaces today.
        String currentTxt = this.getText().toString().trim();
        if(!currentTxt.equals("")){
            MY_DateTimeHelper setCalHelper = new MY_DateTimeHelper();
            _myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentTxt).get_Calendar_output("DATE");
        }

        //region "datePickerListener"
        final my_adapter_date_picker picker = this;
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it passes straight through;
                // the calendar's time fields are left as they were.
                _myCalendar.set(year, monthOfYear, dayOfMonth);

                //set text
                MY_DateTimeHelper setEditTxtHelper = new MY_DateTimeHelper();
                picker.setText(setEditTxtHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATE"));
                // Gaining and then losing focus fires the field's focus-change callbacks with the
                // new text already in place.
                picker.requestFocus();
                picker.clearFocus();

                // Only the values from fn_set_value are passed; the chosen date is available from
                // the field's text.
                mCallback.work(
                        _is_col_code,
                        _is_col_type,
                        _is_col_label,
                        _is_tablename,
                        _is_unique_id,
                        _is_unique_key,
                        _is_col_display);//code,type,label,tablename,uniqueId,uniqueKey,display
            }

        };
        //endregion

        DatePickerDialog dpd = new DatePickerDialog(_context, date, _myCalendar.get(Calendar.YEAR), _myCalendar.get(Calendar.MONTH), _myCalendar.get(Calendar.DAY_OF_MONTH));
        // The dialog opens on _myCalendar's date, which is today or the parsed text.
        dpd.show();

    }
    //endregion

    //region "callback methods"
    public interface Callback {
        /**
         * Receives the seven values in this order, which differs from fn_set_value's parameter
         * order.
         */
        void work(String code,String type,String label,String tablename,String uniqueId,String uniqueKey,String display);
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
