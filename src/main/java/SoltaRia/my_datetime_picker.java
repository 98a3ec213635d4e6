/*
 * A text field with a combined calendar-and-clock icon on its right edge. Releasing a touch over
 * the icon opens a custom dialog holding a date picker and a 24-hour time picker. Both pickers
 * start from the field's text, parsed with _dateTimeFormat. Set writes the chosen date, hour and
 * minute back in that format with seconds at zero, while Cancel only closes the dialog. The format
 * is read from attr_value_format at construction and can be replaced with set_datetime_format
 * before the dialog opens.
 */
package SoltaRia;

import MY_helper.MY_DateTimeHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.itdept.itandroidbase.R;

import java.util.Calendar;

public class my_datetime_picker extends my_edittext {

    private String _dateTimeFormat;//DATETIME FORMAT
    private Context _context;
    private TypedArray _attrsArrayList;
    private AttributeSet _attrs;
    private Drawable imgCalClockButton = getResources().getDrawable( R.drawable.my_datetime_picker_calclock);
    /**
     * Set when the dialog opens, so the Set button's listener can reach this field.
     */
    private my_datetime_picker _me;

    //region "constructor"
    public my_datetime_picker(Context context){
        super(context);

        _context = context;

        init();
    }

    public my_datetime_picker(Context context, AttributeSet attrs){
        super(context, attrs);

        _context = context;
        _attrs = attrs;

        init();
    }

    public my_datetime_picker(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        _context = context;
        _attrs = attrs;

        init();

    }
    //endregion

    public void set_datetime_format(String _dtFormat){
        // Takes effect at the next dialog, because both parsing the text and writing the result
        // read _dateTimeFormat then.
        _dateTimeFormat = _dtFormat;
    }

    //region "init Method"
    void init(){
        _attrsArrayList = getContext().obtainStyledAttributes(_attrs, R.styleable.Custom);
        // attr_value_format gives the format; without it (or built in code) yyyy-MM-dd HH:mm is
        // used.
        _dateTimeFormat = _attrsArrayList.hasValue(R.styleable.Custom_attr_value_format) ? _attrsArrayList.getString(R.styleable.Custom_attr_value_format) : "yyyy-MM-dd HH:mm";

        // A number input type brings up a numeric keyboard when the user types into the field
        // directly.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setCompoundDrawables draws with the bounds already set; the 30-pixel width matches the
        // hit zone in onTouch.
        imgCalClockButton.setBounds(0,0,30, 30);
        handleCalendarClockButton();

        setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                final my_datetime_picker et = my_datetime_picker.this;

                //no drawable on right side
                if (et.getCompoundDrawables()[2] == null)
                    return false;

                //if not action up
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                //touch on the calendar clock icon area
                if (event.getX() > (float) et.getWidth() - et.getPaddingRight()-30) {
                    // Example: a 300-pixel-wide field with 10 right padding opens the dialog for
                    // releases with x above 260.
                    my_datetime_picker.this.showDateTimePickDialog();
                }
                // Returns false so the EditText still handles the touch as well.
                return false;
            }
        });
    }
    //endregion

    //region "showDateTimePickDialog"
    private void showDateTimePickDialog() {//click on the icon to show
        _me = this;

        final Dialog dateTimeDialog = new Dialog(_context);
        // The layout must provide DatePicker dialog_custom_datePicker, TimePicker
        // dialog_custom_timePicker, and my_button btn_cancel and btn_set, matching the casts
        // below.
        dateTimeDialog.setContentView(R.layout.dialog_customize_datetime);
        dateTimeDialog.setTitle("Set Date and time");

        final DatePicker dialog_custom_datePicker = (DatePicker) dateTimeDialog.findViewById(R.id.dialog_custom_datePicker);
        final TimePicker dialog_custom_timePicker = (TimePicker) dateTimeDialog.findViewById(R.id.dialog_custom_timePicker);
        // Shows hours 0 to 23, the same range as the Calendar.HOUR_OF_DAY value used to seed it.
        dialog_custom_timePicker.setIs24HourView(true);

        //set calendar according to format
        Calendar myCalendar = Calendar.getInstance();
        MY_DateTimeHelper getEditTxtHelper = new MY_DateTimeHelper();
        // There is no blank check here; the trimmed text goes to the helper in "DATETIME" mode,
        // and its result seeds both pickers.
        Calendar getTxtCal = getEditTxtHelper.use_format(_dateTimeFormat).setVal(this.getText().toString().trim()).get_Calendar_output("DATETIME");

        // Calendar.MONTH and the DatePicker month are both zero-based, so the value passes through
        // unchanged.
        dialog_custom_datePicker.updateDate(getTxtCal.get(Calendar.YEAR), getTxtCal.get(Calendar.MONTH), getTxtCal.get(Calendar.DAY_OF_MONTH));
        dialog_custom_timePicker.setCurrentHour(getTxtCal.get(Calendar.HOUR_OF_DAY));
        dialog_custom_timePicker.setCurrentMinute(getTxtCal.get(Calendar.MINUTE));

        //region "cancel button"
        my_button btn_cancel = (my_button) dateTimeDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialog.dismiss();
            }
        });
        //endregion

        //region "set button"
        my_button btn_set = (my_button) dateTimeDialog.findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = dialog_custom_datePicker.getDayOfMonth();
                int month = dialog_custom_datePicker.getMonth();
                int year = dialog_custom_datePicker.getYear();
                // The time picker returns Integer values, which are unboxed here.
                int hour = dialog_custom_timePicker.getCurrentHour();
                int minute = dialog_custom_timePicker.getCurrentMinute();

                // Every field from year to second is set, so only the milliseconds come from the
                // current time. Example: month index 2, day 5, hour 14, minute 7 gives the fifth
                // day of the third month at 14:07:00.
                Calendar setTxtCal = Calendar.getInstance();
                setTxtCal.set(year, month, day, hour, minute, 0);
                MY_DateTimeHelper setEditTxtHelper = new MY_DateTimeHelper();
                // Emptying and then setting the text means text watchers see two changes, one to
                // empty and one to the new value.
                _me.setText("");
                _me.setText(setEditTxtHelper.use_format(_dateTimeFormat).setVal(setTxtCal).get_String_output("DATETIME"));
                // Selecting all and cycling focus fires focus-change callbacks with the new value
                // in place.
                _me.selectAll();
                _me.requestFocus();
                _me.clearFocus();

                // Closes the dialog only after the text has been written.
                dateTimeDialog.dismiss();
                }
        });
        //endregion

        dateTimeDialog.show();

    }
    //endregion

    void handleCalendarClockButton(){
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                imgCalClockButton,
                getCompoundDrawables()[3]);
    }
}
