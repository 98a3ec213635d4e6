/*
 * An EditText for times with a clock icon at its right edge. A touch release on the icon opens a
 * 24-hour TimePickerDialog. The dialog starts from the field's current text, or from the current
 * time when the field is empty. The chosen hour and minute are written back into the field using
 * the pattern from the attr_value_format attribute, or HH:mm when it is absent.
 */
package SoltaRia;

import MY_helper.MY_DateTimeHelper;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.itdept.itandroidbase.R;

import java.util.Calendar;

public class my_time_picker extends EditText {

    private Calendar _myCalendar;

	private Context _context;
	private AttributeSet _attrs;
	private String _dateTimeFormat;
	private TypedArray _attrsArrayList;

    /**
     * Created as a field initializer, so it exists before init gives it 30x30 bounds.
     */
    private Drawable imgClockButton=getResources().getDrawable(R.drawable.my_time_picker_clock);
    
	public my_time_picker(Context context) {
		super(context);
		this._context=context;
		init();	
	}

	public my_time_picker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context=context;
		this._attrs=attrs;
		init();
	}

	public my_time_picker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._context=context;
		this._attrs=attrs;
		init();				
	}

	void init() {
		_attrsArrayList=this.getContext().obtainStyledAttributes(_attrs, R.styleable.Custom);
		// _attrs stays null with the single-argument constructor; obtainStyledAttributes then
		// yields no values, so the HH:mm default is used.
		_dateTimeFormat=_attrsArrayList.hasValue(R.styleable.Custom_attr_value_format) ? _attrsArrayList.getString(R.styleable.Custom_attr_value_format) : "HH:mm";
		
		this.setInputType(InputType.TYPE_CLASS_NUMBER);
		imgClockButton.setBounds(0, 0, 30, 30);
		handleClockButton();
	
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				my_time_picker et = my_time_picker.this;

				if (et.getCompoundDrawables()[2] == null)
					return false;

				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;

				// The icon area is the rightmost 30 pixels inside the right padding: with width
				// 400 and padding 10, a release beyond x 360 opens the dialog.
				if (event.getX() > et.getWidth() - et.getPaddingRight() - 30) {
					showTimePickDialog();
				}
				
				return false;
			}

		});

	}

	void handleClockButton() {
		this.setCompoundDrawables(this.getCompoundDrawables()[0],
				this.getCompoundDrawables()[1], imgClockButton,
				this.getCompoundDrawables()[3]);
	}

	private void showTimePickDialog() {

		// get calendar
		_myCalendar = Calendar.getInstance();
		// Empty text keeps the calendar at the current time; otherwise the text is parsed with the
		// same pattern that is used for output.
		String currentTxt = this.getText().toString().trim();
		if (!currentTxt.equals("")) {
			MY_DateTimeHelper setCalHelper = new MY_DateTimeHelper();
			_myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentTxt).get_Calendar_output("TIME");
		}

		// prepare listener
		final my_time_picker picker = this;
		TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The date fields are set to zero, the hour and minute come from the dialog, and
				// seconds are reset before formatting.
				_myCalendar.set(0, 0, 0, hourOfDay, minute, 0);
				MY_DateTimeHelper setEditTxtHelper = new MY_DateTimeHelper();
				picker.setText(setEditTxtHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("TIME"));
				picker.requestFocus();
			}
		};

		new TimePickerDialog(_context, time,
				_myCalendar.get(Calendar.HOUR_OF_DAY),
				_myCalendar.get(Calendar.MINUTE), true).show();
	}
}
