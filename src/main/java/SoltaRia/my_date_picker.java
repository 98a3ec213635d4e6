/*
 * A text field with a calendar icon on its right edge. Releasing a touch over the icon opens a
 * date dialog, which starts on the date parsed from the current text, or on today when the text is
 * blank. Picking a date overwrites the text with that date in _dateTimeFormat. The format is taken
 * from attr_value_format at construction or changed later with set_date_format. No callback is
 * involved; the new text is the only result.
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

public class my_date_picker extends my_edittext {

    /**
     * Rebuilt each time the dialog opens and then updated by onDateSet.
     */
    private Calendar _myCalendar;//my calendar instance
    private String _dateTimeFormat;//DATETIME FORMAT
    private Context _context;
    private TypedArray _attrsArrayList;
    private AttributeSet _attrs;
    /**
     * Loaded after the super constructor and before the constructor body; init sizes it and places
     * it on the right.
     */
    private Drawable imgCalendarButton = getResources().getDrawable( R.drawable.my_date_picker_cal);

    //region "constructor"
    public my_date_picker(Context context){
        super(context);

        _context = context;

        init();
    }

    public my_date_picker(Context context, AttributeSet attrs){
        super(context, attrs);

        _context = context;
        _attrs = attrs;

        init();
    }

    public my_date_picker(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        _context = context;
        _attrs = attrs;

        init();

    }
    //endregion

    //region "init Method"
    void init() {

        _attrsArrayList = getContext().obtainStyledAttributes(_attrs, R.styleable.Custom);
        // attr_value_format gives the format; without it (or built in code) yyyy-MM-dd is used.
        _dateTimeFormat = _attrsArrayList.hasValue(R.styleable.Custom_attr_value_format) ? _attrsArrayList.getString(R.styleable.Custom_attr_value_format) : "yyyy-MM-dd";

        // A number input type brings up a numeric keyboard when the user types into the field
        // directly.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setCompoundDrawables draws with the bounds already set; the 30-pixel width matches the
        // hit zone in onTouch.
        imgCalendarButton.setBounds(0,0,30, 30);
        handleCalendarButton();

        setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                final my_date_picker et = my_date_picker.this;

                if (et.getCompoundDrawables()[2] == null)//no drawable on right side
                    return false;

                if (event.getAction() != MotionEvent.ACTION_UP)//not click
                    return false;

                //touch on the calendar icon area
                if (event.getX() > (float) et.getWidth() - et.getPaddingRight()-30) {
                    // Example: a 300-pixel-wide field with 10 right padding opens the dialog for
                    // releases with x above 260.
                    my_date_picker.this.showDatePickDialog();
                }
                // Returns false so the EditText still handles the touch for cursor, focus and
                // keyboard.
                return false;
            }
        });
    }
    //endregion

    void handleCalendarButton(){
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                imgCalendarButton,
                getCompoundDrawables()[3]);
    }

    public void set_date_format(String _dtFormat){
        // Takes effect at the next dialog, because both parsing and formatting read
        // _dateTimeFormat then.
        _dateTimeFormat = _dtFormat;
    }

    //region "showDatePickDialog"
    //show Date Picker dialog
    private void showDatePickDialog() {

        //start from today or from the date already entered
        _myCalendar = Calendar.getInstance();
        // Blank or whitespace-only text keeps today; otherwise the helper parses the text with
        // _dateTimeFormat.
        String currentTxt = this.getText().toString().trim();
        if(!currentTxt.equals("")){
            MY_DateTimeHelper setCalHelper = new MY_DateTimeHelper();
            _myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentTxt).get_Calendar_output("DATE");
        }

        //region "datePickerListener"
        final my_date_picker picker = this;
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so no adjustment is needed; the
                // time fields are left unchanged.
                _myCalendar.set(year, monthOfYear, dayOfMonth);

                //set text
                MY_DateTimeHelper setEditTxtHelper = new MY_DateTimeHelper();
                // Formats with the helper's "DATE" output, the same mode used to parse the text
                // when the dialog opened.
                picker.setText(setEditTxtHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATE"));
                // Gaining and then losing focus fires focus-change callbacks with the new text
                // already in place.
                picker.requestFocus();
                picker.clearFocus();
            }

        };
        //endregion

        DatePickerDialog dpd = new DatePickerDialog(_context, date, _myCalendar.get(Calendar.YEAR), _myCalendar.get(Calendar.MONTH), _myCalendar.get(Calendar.DAY_OF_MONTH));
        // The dialog opens on _myCalendar's year, month and day.
        dpd.show();

    }
    //endregion

}
