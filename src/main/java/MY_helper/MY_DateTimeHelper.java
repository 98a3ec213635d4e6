package MY_helper;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Years;

/**
 * The Class MY_DateTimeHelper.
 */
public class MY_DateTimeHelper {
	
	/** The _default date format index. */
	private int _defaultDateFormatInd = 0;	//Can Set this for global changes
	
	/** The _date format str. */
	private String _dateFormatStr = "";
	
	/** The _date format ary. */
	private static String[] _dateFormatAry = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy/MM/dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm"};
	
	/** The _input val date. */
	private Calendar _inputValDate=Calendar.getInstance();
	
	/** The _input val string. */
	private String _inputValString="";
	
	/** The _input compare val date. */
	private Calendar _inputCompareValDate=Calendar.getInstance();
	
	/** The _input compare val string. */
	private String _inputCompareValString;
	
	/** The is_revert_compare. */
	private Boolean _is_revert_compare = false;
	
	/** The _type. */
	private String _type = "DATETIME";
	
	/**
	 * Null means the formatter keeps the device's default zone.
	 */
	private TimeZone _inputTimeZone = null;
	
	
	/**
	 * Instantiates a new MY_DateTimeHelper. 
	 * <br><br>usage eg.  
	 * new MY_DateTimeHelper()
	 * 	.use_format("MM/dd/yyyy")
	 * 	.setVal("8/5/2006")
	 * 	.get_String_output("TIME");
	 */
	public MY_DateTimeHelper(){	}
	
	/**
	 * Gets the date.
	 *
	 * @return the date
	 */
	public String getDate(){
		return get_String_output("DATETIME");
	}
	
	
	
	/**
	 * Sets the date.
	 *
	 * @param val the val
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setVal(String val){		// by default use get_String_output("DATETIME");
		// Only the last T is replaced, because each match rebuilds the string from the original
		// val. For example, 2006-08-05T10:20:30 becomes 2006-08-05 10:20:30.
		if(val.contains("T")){							// For .net convert
			for(int i=0;i< val.length();i++){
				if(val.charAt(i)=='T'){
					this._inputValString = val.substring(0,i)+" "+val.substring(i+1,val.length());
				}
			}
		}
		else{
			this._inputValString = val;
		}
		
		SimpleDateFormat _ProcFormat;
		
		// With no format set, parsing uses yyyy-MM-dd HH:mm:ss.SSS, so a value without
		// milliseconds fails to parse. A format containing T is replaced by yyyy-MM-dd.
		if(_dateFormatStr.trim().equals(""))
			_ProcFormat = new SimpleDateFormat(_dateFormatAry[0]);
		else if(_dateFormatStr.contains("T"))
			_ProcFormat = new SimpleDateFormat(_dateFormatAry[5]);
		else
			_ProcFormat = new SimpleDateFormat(_dateFormatStr);
		
		try {
			// On a parse error the stored date is unchanged (the time of construction on a new
			// object), but the string has already been updated.
			_inputValDate.setTime(_ProcFormat.parse(_inputValString));
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.print("MY_DateTimeHelper @@ :" + e);
		}
		
		return this;
	}
	
	/**
	 * Sets the date.
	 *
	 * @param val the val
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setVal(Calendar val){		// by default use get_Calendar_output();
		// Keeps the caller's Calendar itself, not a copy, so later add or set calls here also
		// change the caller's object.
		_inputValDate = val;
		return this;
	}
	
	/**
	 * Sets the date.
	 *
	 * @param val the val
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setVal(Date val){		// by default use get_Date_output();
		_inputValDate.setTime(val);
		
		return this;
	}
	
	/**
	 * Sets the date.
	 *
	 * @param Mills the mills
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setVal(long Mills){		// by default use get_Date_output();
		_inputValDate.setTimeInMillis(Mills);
		
		return this;
	}
	/**
	 * Get Current Time in mills second format
	 *
	 * @return long
	 */
	public static long get_current_mill_sec(){
		return System.currentTimeMillis();
	}
	/**
	 * Get Current Time in mills second format
	 *
	 * @return String
	 */
	public static String get_current_mill_sec_str(){
		return String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * Change Time Zone.
	 *
	 * @param ori_zone original zone offset in hours, e.g. -8.0 or 8.0
	 * @param target_zone target zone offset in hours, e.g. -8.0 or 8.0
	 * @return MY_DateTimeHelper
	 */
	public MY_DateTimeHelper changeTimeZone(double ori_zone, double target_zone){
		double _diffHour = target_zone - ori_zone;
		
		// Hours become whole minutes, truncated toward zero. For example, from 8.0 to -5.5 is
		// -13.5 h, which is -810 min. The main value and the compare value both shift.
		int _diffMin = (int) (_diffHour * 60);
		
		_inputValDate.add(java.util.Calendar.MINUTE, _diffMin);
		_inputCompareValDate.add(java.util.Calendar.MINUTE, _diffMin);
		
		return this;
	}
	
	/**
	 * Sets the form.
	 *
	 * @param dateFormatStr the new form
	 */
	public MY_DateTimeHelper use_format(String dateFormatStr){
		this._dateFormatStr = dateFormatStr;
		return this;
	}
	
	/**
	 * Sets the form.
	 *
	 * @param dateFormat the new form
	 */
	public MY_DateTimeHelper use_format(int dateFormat){
		if(_dateFormatAry[dateFormat]!=null)
			_defaultDateFormatInd = dateFormat;
		else
			_defaultDateFormatInd = 0;
		
			_dateFormatStr = _dateFormatAry[_defaultDateFormatInd];
			return this;
	}
	
	/**
	 * Gets the time in millis.
	 *
	 * @return the time in millis
	 */
	public long getTimeInMillis(){
		return _inputValDate.getTimeInMillis();
	}
	
	public long getDateEndTimeInMillis(){
		// Changes the stored value in place. From 00:00:00.000, adding a day and subtracting 1 ms
		// gives 23:59:59.999 of the same day. A second call moves a further day on.
		_inputValDate.add(java.util.Calendar.DATE, 1);
		_inputValDate.add(java.util.Calendar.MILLISECOND, -1);
		return _inputValDate.getTimeInMillis();
	}
	
	/**
	 * Gets the date.
	 *
	 * @param type the type
	 * @return the date
	 */
	public Date get_Date_output(String type){
		// _proc_output may truncate the stored value for DATE or TIME before it is read here.
		this._proc_output(type);
			
		Date rtn = new Date(_inputValDate.getTimeInMillis());
		return rtn;
	}
	
	/**
	 * Gets the date.
	 *
	 * @param type the type
	 * @return the date
	 */
	public Calendar get_Calendar_output(String type) {

		this._proc_output(type);
			
		return _inputValDate;
	}
	
	/**
	 * Gets the date.
	 *
	 * @param type the type
	 * @return the date
	 */
	public String get_String_output(String type) {
		this._proc_output(type);
		
		return _inputValString;
	}

	/**
	 * Sets the compare val.
	 *
	 * @param val the val
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setCompareVal(String val){
		this._inputCompareValString = val;
		
		// Unlike setVal, this makes no T substitution on either the value or the format.
		SimpleDateFormat _ProcFormat = new SimpleDateFormat(_dateFormatStr.trim().equals("")?_dateFormatAry[0]:_dateFormatStr);
		
		try {
			_inputCompareValDate.setTime(_ProcFormat.parse(_inputCompareValString));
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.print("MY_DateTimeHelper @@ :" + e);
			throw new IllegalArgumentException(e);
		}
		
		return this;
	}
	
	/**
	 * Sets the compare val.
	 *
	 * @param val the val
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setCompareVal(Calendar val){
		// Stores the caller's Calendar without copying, as setVal(Calendar) does.
		_inputCompareValDate = val;
		return this;
	}
	
	/**
	 * Sets the compare val.
	 *
	 * @param val the val
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper setCompareVal(Date val){
		_inputCompareValDate.setTime(val);
		
		return this;
	}

	/**
	 * Switch Main Date Value and Compare Date Value.
	 *
	 * @param is_revert_compare the is_revert_compare
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper set_revertCompare(Boolean is_revert_compare){
		_is_revert_compare = is_revert_compare;
		
		return this;
	}
	
	/**
	 * Sets the time zone used for output formatting.
	 *
	 * @param timezone the timezone
	 * @return the mY_ date time helper
	 */
	public MY_DateTimeHelper set_timezone(TimeZone timezone){
		
		_inputTimeZone = timezone;
		
		return this;
	}
	
	/**
	 * Get Seconds Differences
	 * 
	 * @return Integer
	 */
	public Integer get_second_diff(){
		Calendar[] _arg = this._proc_diff_val();
		
		return Seconds.secondsBetween(new DateTime(_arg[0]), new DateTime(_arg[1])).getSeconds();
	}
	
	/**
	 * Get Minute Differences
	 * 
	 * @return Integer
	 */
	public Integer get_minute_diff(){
		Calendar[] _arg = this._proc_diff_val();
		
		return Minutes.minutesBetween(new DateTime(_arg[0]), new DateTime(_arg[1])).getMinutes();
	}
	
	/**
	 * Get Hour Differences
	 * 
	 * @return Integer
	 */
	public Integer get_hour_diff(){
		Calendar[] _arg = this._proc_diff_val();
		
		return Hours.hoursBetween(new DateTime(_arg[0]), new DateTime(_arg[1])).getHours();
	}
	
	/**
	 * Get Day Differences
	 * 
	 * @return Integer
	 */
	public Integer get_day_diff(){
		Calendar[] _arg = this._proc_diff_val();
		
		return Days.daysBetween(new DateTime(_arg[0]), new DateTime(_arg[1])).getDays();
	}
	
	/**
	 * Get Month Differences
	 * 
	 * @return Integer
	 */
	public Integer get_month_diff(){
		Calendar[] _arg = this._proc_diff_val();
		
		return Months.monthsBetween(new DateTime(_arg[0]), new DateTime(_arg[1])).getMonths();
	}
	
	/**
	 * Get Year Differences
	 * 
	 * @return Integer
	 */
	public Integer get_year_diff(){
		Calendar[] _arg = this._proc_diff_val();
		
		return Years.yearsBetween(new DateTime(_arg[0]), new DateTime(_arg[1])).getYears();
	}
	
	/**
	 * Get Calendar Compare Differences,  Return Before two Para, after process prepare
	 * 
	 * @return Calendar[2]
	 */
	private Calendar[] _proc_diff_val(){
		// Index 0 is the start and index 1 the end for Joda's between methods. By default the
		// compare value is the start, so a main value of 10:00 against a compare value of 09:00
		// gives get_hour_diff 1. set_revertCompare(true) gives -1.
		Calendar[] _rtn = new Calendar[2];

		if(_is_revert_compare){
			_rtn[0] = _inputValDate;
			_rtn[1] = _inputCompareValDate;
		}
		else{		
			_rtn[0] = _inputCompareValDate;
			_rtn[1] = _inputValDate;
		}
		
		return _rtn;
	}
	
	/**
	 * Process output depend on inputted date value
	 * 
	 * @param type output date type, e.g. DATETIME, DATE, TIME
	 */
	private void _proc_output(String type){
		// Trimmed and upper-cased, so " date " matches DATE. Any other value keeps both date and
		// time.
		this._type = type.trim().toUpperCase();
		
		if(_inputValDate==null)
			_inputValDate = Calendar.getInstance();
		
		// set does not touch MILLISECOND, so DATE keeps the original milliseconds. The stored
		// value itself is truncated, and later outputs see that.
		if(this._type.equals("DATE"))				// remove time
			_inputValDate.set(_inputValDate.get(Calendar.YEAR),_inputValDate.get(Calendar.MONTH),_inputValDate.get(Calendar.DATE), 0, 0, 0);
		else if(this._type.equals("TIME"))			// remove date
			_inputValDate.set(0,0,0,_inputValDate.get(Calendar.HOUR_OF_DAY),_inputValDate.get(Calendar.MINUTE),_inputValDate.get(Calendar.SECOND));
		
		try{
			// Same format choice as setVal: a blank format uses pattern 0, and one containing T
			// uses yyyy-MM-dd.
			SimpleDateFormat _ProcFormat = new SimpleDateFormat(_dateFormatStr!=null && !_dateFormatStr.trim().equals("") ? 
								(_dateFormatStr.contains("T") ? /*for .net convert*/ _dateFormatAry[5] : _dateFormatStr)
								: _dateFormatAry[0]);
	
			// The zone affects only this formatted string. The stored Calendar and the diff
			// results do not change.
			if(_inputTimeZone!=null){
				_ProcFormat.setTimeZone(_inputTimeZone);
			}
			_inputValString=_ProcFormat.format(_inputValDate.getTime());
		}catch(Exception e){
			e.printStackTrace();
			System.out.print("MY_DateTimeHelper @@ :" + e);
		}
	}
}
