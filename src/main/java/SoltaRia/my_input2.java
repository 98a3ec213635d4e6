/*
 * Shows one value from a caller-supplied map as a tappable Android form field, and edits it in a
 * popup picked by a type string: text, integer, decimal, checkbox, date, date-time, fixed choice
 * list, cached lookup or caller-supplied lookup. Callers first call fn_set_type, set the optional
 * flags, cache and callbacks, and then call fn_set_value. fn_set_value renders the map's "display"
 * entry and attaches the tap handler for that type. Each popup writes the accepted result back
 * into the same map object and hands that map to Callback.work. Most popups set a
 * shared-preference boolean "is_dialog_show" when they open and clear it when they close, and taps
 * on any field are ignored while it is true. Two overlaid text views share the frame: one serves
 * the checkbox type and the other serves every other type.
 */
package SoltaRia;

import MY_global.GLOBAL_VAR;

import MY_helper.MY_DateTimeHelper;
import MY_helper.helper_SharedPreferences;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.itdept.itandroidbase.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keys read from the value map are "display" for every type, "col_label" for popup titles and
 * labels, and "col_option" for choice lists, lookup cache keys and the decimal digit limit. The
 * map is kept by reference, so the caller sees every edit made here.
 */
public class my_input2 extends FrameLayout {
	// -- restriction ---------//
	private boolean _is_enable = true;
	/**
	 * When true, the text, decimal and integer popups refuse an empty entry with a toast and stay
	 * open. The checkbox, date and list types never read it.
	 */
	private boolean _is_mandatory = false;

	/**
	 * Only decides whether the date-time popup shows its 12/24-hour switch; it does not change the
	 * picker's mode.
	 */
	boolean _show_12_24 = true;
	// -- Generic use ---------//
	private HashMap<String, HashMap<String, HashMap<String, Object>>> _imap_cache_lookup_data = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
	
	/**
	 * Builds both text views in code and, unlike the other constructors, leaves the checkbox
	 * drawable unset until a checkbox value is applied.
	 */
	public my_input2(Context context) {
		super(context);
		_iContext = context;
		itv_display = new my_textview(context);
		itv_checkbox = new my_textview(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(itv_display, params);
		addView(itv_checkbox, params);
	}

	/**
	 * Used for XML inflation: the display view comes from my_input_layout, whose root must be a
	 * my_textview or the cast fails, while the checkbox view reuses the same attributes.
	 */
	public my_input2(Context context, AttributeSet attrs) {
		super(context, attrs);
		_iContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		itv_display = (my_textview) mInflater.inflate(R.layout.my_input_layout, null);
		itv_checkbox = new my_textview(context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(itv_display, params);
		addView(itv_checkbox, params);
		// Starting with the unchecked image gives fn_set_checkbox_img a drawable even before any
		// value is applied.
		imgcheckBoxButton = getResources().getDrawable(R.drawable.unchecked);// unchecked
	}

	public my_input2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_iContext = context;
		itv_display = new my_textview(context, attrs, defStyle);
		itv_checkbox = new my_textview(context, attrs, defStyle);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(itv_display, params);
		addView(itv_checkbox, params);
		imgcheckBoxButton = getResources().getDrawable(R.drawable.unchecked);// unchecked
	}

	/**
	 * Returns this so the setters can be chained before fn_set_value.
	 */
	public my_input2 set_show_12_24(boolean show_12_24) {
		_show_12_24 = show_12_24;
		return this;
	}

	/**
	 * Starting mode of the date-time popup's time picker. Toggling the radio buttons in that popup
	 * overwrites it, so the last choice carries into the next popup on this field.
	 */
	boolean _is24hoursView = true;

	public my_input2 set_is24Hour(boolean is24hoursView) {
		_is24hoursView = is24hoursView;
		return this;
	}

	private String _is_input_type;

	/**
	 * Must run before fn_set_value, which dispatches on this string; a null type makes that
	 * dispatch throw. Matching ignores case, so "Checkbox" and "checkbox" both select the checkbox
	 * view.
	 */
	public my_input2 fn_set_type(String as_input_type) {
		_is_input_type = as_input_type;
		// use fn_set_type to set visible
		itv_display.setVisibility(View.INVISIBLE);
		itv_checkbox.setVisibility(View.INVISIBLE);

		// Hiding both views first leaves exactly one visible: the checkbox view for "checkbox",
		// and the display view for any other string, including one no setup method recognises.
		if (_is_input_type.equalsIgnoreCase("checkbox")) {
			itv_checkbox.setVisibility(View.VISIBLE);
		} else {
			itv_display.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * Read only inside fn_set_value and the setup methods it calls, so a later change has no
	 * effect until fn_set_value runs again.
	 */
	public my_input2 fn_set_enable(boolean is_enable) {
		_is_enable = is_enable;
		return this;
	}

	private void init(AttributeSet attrs) {
	}

	/*********************** parameter *********************/

	private HashMap<String, Object> _data;

	/**
	 * Dialogs, inflation, toasts and the shared-preference flag all use this context, so it must
	 * be one that can host dialogs.
	 */
	private Context _iContext;
	/**
	 * Holds the most recently created popup; list clicks and overridden OK buttons dismiss
	 * whatever it holds when they run.
	 */
	AlertDialog io_alertDialog;
	AlertDialog.Builder io_alertDialogBuilder;

	/**
	 * itv_display shows the value for every type except checkbox; itv_checkbox shows its state as
	 * an image in the left compound-drawable slot.
	 */
	my_textview itv_display, itv_checkbox;
	private Drawable imgcheckBoxButton;
	/** Clears "is_dialog_show" however a popup closes, not only through its buttons. */
	private DialogInterface.OnDismissListener _clear_dialog_show = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
		}
	};

	/*************************************************/

	public void fn_set_cache(HashMap<String, HashMap<String, HashMap<String, Object>>> amap_cache) {
		// Replaces the cache reference rather than copying it. The outer key is a value held in
		// "col_option" and the inner map holds that lookup's rows. It must be set before a lookup
		// field is tapped.
		_imap_cache_lookup_data = amap_cache;
	}

	/**
	 * Keeps a reference to data, renders it and wires the tap handler for the current type.
	 * fn_set_type must have run and fn_set_enable should run first, since both are read here. An
	 * unrecognised type stores the map but leaves the text and listeners unchanged.
	 */
	public void fn_set_value(HashMap<String, Object> data) {

		// -- public use ---------//
		_data = data;
		// Only the disabled case clears listeners. In the enabled case each type method installs
		// its own listener, and setOnTouchListener replaces any earlier one.
		if (!_is_enable) {// drop the listeners of an earlier enabled setup
			itv_display.setOnTouchListener(null);
			itv_checkbox.setOnClickListener(null);
			itv_checkbox.setClickable(false);
		}

		if (_is_input_type.equalsIgnoreCase("lookup")) {
			_fn_set_lookup_my_input();
		} else if (_is_input_type.equalsIgnoreCase("local_lookup")) {
			_fn_set_local_lookup_my_input();
		}
		
		else if (_is_input_type.equalsIgnoreCase("string")) {
			_fn_set_string_my_input();
		} else if (_is_input_type.equalsIgnoreCase("date")) {
			_fn_set_date_my_input();
		} else if (_is_input_type.equalsIgnoreCase("checkbox")) {
			_fn_set_checkbox_my_input();
		} else if (_is_input_type.equalsIgnoreCase("datetime")) {
			_fn_set_datetime_my_input();
		} else if (_is_input_type.equalsIgnoreCase("numeric")) {
			_fn_set_numeric_my_input();
		} else if (_is_input_type.equalsIgnoreCase("choice")) {
			_fn_set_choice_my_input();
		} else if (_is_input_type.equalsIgnoreCase("int")) {
			_fn_set_int_my_input();
		}

	}

	/**
	 * Read when OK is pressed, so a change affects the next press even without calling
	 * fn_set_value again.
	 */
	public void fn_set_mandatory(boolean is_mandatory) {
		_is_mandatory = is_mandatory;
	}

	// 1.private use ---------//
	private void _fn_set_string_my_input() {
		// "display" must be present; calling toString on a missing entry throws a
		// NullPointerException.
		itv_display.setText(_data.get("display").toString());
		if (_is_enable) {

			// Acting only on ACTION_UP opens one popup per tap rather than one for each touch
			// event in the gesture.
			itv_display.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
						// is_dialog_show lives in shared preferences, so it is shared by every
						// my_input2 in the app: while one popup is open, taps on any other field
						// are ignored. Each popup's dismissal sets it back to false, however the
						// popup closes.
						if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
							// Set popup to true
							helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);

							// inflate the dialog view
							LayoutInflater li = LayoutInflater.from(_iContext);
							// input_dialog holds several widgets; this type makes only the label
							// and the text box visible.
							View lv_prompt = li.inflate(R.layout.input_dialog, null);

							io_alertDialogBuilder = new AlertDialog.Builder(_iContext);

							// set the dialog view to the alertdialog builder
							io_alertDialogBuilder.setView(lv_prompt);

							final my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
							final my_text_edittext lvet_popup = (my_text_edittext) lv_prompt
									.findViewById(R.id.dialog_value);

							lvet_popup_label.setVisibility(View.VISIBLE);
							lvet_popup.setVisibility(View.VISIBLE);

							// The popup is labelled with col_label and the box starts with the
							// current display text, so both keys must be present.
							lvet_popup_label.setText(_data.get("col_label").toString());
							lvet_popup.setText(_data.get("display").toString());

							// set dialog message
							io_alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										// The builder needs a positive button so that getButton
										// can return it after show(), where the validating handler
										// replaces this one.
										public void onClick(DialogInterface dialog, int id) {
											// handled by the listener set after show()

										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										// Clears the flag before cancel(); the dismiss listener
										// then clears it again, which changes nothing.
										public void onClick(DialogInterface dialog, int id) {
											// Set popup to false
											helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
											dialog.cancel();
										}
									});

							// create alert dialog
							io_alertDialog = io_alertDialogBuilder.create();
							// Any dismissal, including the dismiss() after a valid OK, resets the
							// flag through this listener.
							io_alertDialog.setOnDismissListener(_clear_dialog_show);

							// show it
							io_alertDialog.show();

							// override the OK button so the dialog stays open on invalid input
							io_alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Only the trimmed text is tested, so "   " counts as empty.
									// When the check passes, the untrimmed text is what gets shown
									// and stored.
									if (_is_mandatory && lvet_popup.getText().toString().trim().equals("")) {
										Toast.makeText(_iContext,
												GLOBAL_VAR.t("This field cannot be empty.", "toast_mandatory"), Toast.LENGTH_LONG)
												.show();
									} else {
										// only set value when he click OK button
										itv_display.setText(lvet_popup.getText().toString());

										// The map is updated in place before being passed on, so
										// the caller's own reference already shows the new value.
										_data.put("display", lvet_popup.getText().toString());
										// setCallback must have been called before the first
										// commit; work receives the same map object that this
										// field holds.
										mCallback.work(_data);
										// Set popup to false
										helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
										// After click OK button,the Dialog will
										// disappear

										io_alertDialog.dismiss();

									}
								}
							});

						}
					}// EndIF
					// Returning false leaves the touch unconsumed, so the view's own touch
					// handling still runs.
					return false;
				}
			});
		}
	}

	// 2.private use ---------//
	private void _fn_set_lookup_my_input() {
		itv_display.setText(_data.get("display").toString());
		if (_is_enable) {

			itv_display.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
						if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
							helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);
							// The flag is set before the popup is built; the popup's Cancel
							// button, a row click or its dismiss listener clears it again.
							fn_prepare_lookup();
						}
					} // EndIF
					return false;
				}
			});
		}
	}

	
	
	// 2.private use ---------//
		private void _fn_set_local_lookup_my_input() {
			itv_display.setText(_data.get("display").toString());
			if (_is_enable) {

				itv_display.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
							if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
								helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);
								
								// The rows are fetched again on every tap, so the list can differ
								// between popups. setGetDataCallback must have been called before
								// a local_lookup field is tapped.
								ArrayList<HashMap<String, Object>> localLookUpDataList = getDataCallback
										.getData(_data);
								fn_prepare_local_lookup(localLookUpDataList);
							}
						} // EndIF
						return false;
					}
				});
			}
		}
		
	
	
	
	// 3.private use ---------//
	private void _fn_set_checkbox_my_input() {

		// Only a display of exactly "1" means checked; any other text, such as "true" or "", shows
		// the unchecked image.
		if (_data.get("display").toString().equals("1")) {
			imgcheckBoxButton = getResources().getDrawable(R.drawable.checked);// checked
		} else {
			imgcheckBoxButton = getResources().getDrawable(R.drawable.unchecked);// unchecked
		}
		// setCompoundDrawables draws using each drawable's own bounds, so the bounds must be set
		// before fn_set_checkbox_img runs; here the image is 40 by 40 pixels.
		imgcheckBoxButton.setBounds(0, 0, 40, 40);// checkbox image size
		itv_checkbox.setPadding(5, 10, 0, 10);

		fn_set_checkbox_img();

		if (_is_enable) {
			// A tap opens a confirmation popup rather than toggling the state, and the value
			// changes only when OK is pressed.
			itv_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
						// Set popup to true
						helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);

						// inflate the dialog view
						LayoutInflater li = LayoutInflater.from(_iContext);
						View lv_prompt = li.inflate(R.layout.input_dialog, null);

						io_alertDialogBuilder = new AlertDialog.Builder(_iContext);

						// set the dialog view to the alertdialog builder
						io_alertDialogBuilder.setView(lv_prompt);

						final my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
						final my_checkbox lvet_popup = (my_checkbox) lv_prompt.findViewById(R.id.dialog_checkbox);

						lvet_popup_label.setVisibility(View.VISIBLE);
						lvet_popup.setVisibility(View.VISIBLE);

						lvet_popup_label.setText(_data.get("col_label").toString());
						lvet_popup.setChecked(_data.get("display").toString().equals("1") ? true : false);

						// set dialog message
						io_alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									// This OK uses the builder's listener, so the dialog closes
									// after it runs. A new image is fetched and bounded before it
									// is drawn, because a freshly loaded drawable has no bounds.
									public void onClick(DialogInterface dialog, int id) {

										// Stores "1" or "0" as text, the same form that
										// fn_set_value reads back.
										_data.put("display", lvet_popup.isChecked() == true ? "1" : "0");
										imgcheckBoxButton = getResources().getDrawable(_data.get("display").toString().equals("1") ? R.drawable.checked
												: R.drawable.unchecked);
										imgcheckBoxButton.setBounds(0, 0, 40, 40);// checkbox image size
										fn_set_checkbox_img();

										mCallback.work(_data);
										// Set popup to false
										helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Set popup to false
										helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
										dialog.cancel();
									}
								});

						// create alert dialog
						io_alertDialog = io_alertDialogBuilder.create();
						io_alertDialog.setOnDismissListener(_clear_dialog_show);

						// show it
						io_alertDialog.show();
					}
				}
			});
		}
	}

	Long currentMills;
	private Calendar _myCalendar;
	private String _dateTimeFormat;
	/**
	 * Both format strings are static and shared by every instance. Each instance copies one of
	 * them into _dateTimeFormat when its date or date-time type is applied.
	 */
	private static String _is_date_format = "yyyy-MM-dd";
	private static String _is_datetime_format = "yyyy-MM-dd HH:mm:ss";

	// 4.private use ---------//
	private void _fn_set_datetime_my_input() {
		// For date-time, display must be empty or epoch milliseconds as text, such as
		// "1700000000000"; any other text makes Long.valueOf throw NumberFormatException.
		_dateTimeFormat = _is_datetime_format;
		String currentTxt = _data.get("display").toString();
		MY_DateTimeHelper setCalHelper = new MY_DateTimeHelper();

		// _myCalendar is built only for a non-empty value, and the text expression below reads it
		// only in that case, so an empty value shows an empty field.
		if (!currentTxt.equals("")) {
			currentMills = Long.valueOf(currentTxt);
			_myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentMills).get_Calendar_output("DATETIME");
		}

		itv_display.setText(currentTxt.equals("") ? ""
				: setCalHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATETIME"));
		if (_is_enable) {

			itv_display.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
						if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
							helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);
							// showDateTimePickDialog parses the shown text with the
							// _dateTimeFormat set above, so this setup must have run before the
							// popup opens.
							showDateTimePickDialog();
						}
					} // EndIF
					return false;
				}
			});
		} // EndIF
	}

	// 5.private use ---------//
	private void _fn_set_date_my_input() {

		_dateTimeFormat = _is_date_format;
		String currentTxt = _data.get("display").toString();
		MY_DateTimeHelper setCalHelper = new MY_DateTimeHelper();

		if (!currentTxt.equals("")) {
			currentMills = Long.valueOf(currentTxt);
			_myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentMills).get_Calendar_output("DATE");
		}

		itv_display.setText(currentTxt.equals("") ? ""
				: setCalHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATE"));

		if (_is_enable) {

			itv_display.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This tap neither checks nor sets is_dialog_show; it opens the standard date
					// dialog directly.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						showDatePickDialog();
					} // EndIF
					return false;
				}
			});
		} // EndIF
	}

	// 6.private use ---------//
	private void _fn_set_numeric_my_input() {
		itv_display.setText(_data.get("display").toString());
		if (_is_enable) {

			itv_display.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
						if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
							helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);

							// inflate the dialog view
							LayoutInflater li = LayoutInflater.from(_iContext);
							View lv_prompt = li.inflate(R.layout.input_dialog, null);

							io_alertDialogBuilder = new AlertDialog.Builder(_iContext);

							// set the dialog view to the alertdialog builder
							io_alertDialogBuilder.setView(lv_prompt);

							final my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
							final my_text_edittext lvet_popup = (my_text_edittext) lv_prompt
									.findViewById(R.id.dialog_value);

							lvet_popup_label.setVisibility(View.VISIBLE);
							lvet_popup.setVisibility(View.VISIBLE);

							lvet_popup_label.setText(_data.get("col_label").toString());
							lvet_popup.setText(_data.get("display").toString());
							// Brings up a phone-style keypad, but the OK handler below still
							// validates whatever text arrives.
							lvet_popup.setInputType(InputType.TYPE_CLASS_PHONE);
							// at most 10 characters
							lvet_popup.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

							// set dialog message
							io_alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// handled by the listener set after show()

										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Set popup to false
											helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
											dialog.cancel();
										}
									});

							// create alert dialog
							io_alertDialog = io_alertDialogBuilder.create();
							io_alertDialog.setOnDismissListener(_clear_dialog_show);
							

							// show it
							io_alertDialog.show();

							// override the OK button so the dialog stays open on invalid input
							io_alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Matches digits with at most one period anywhere, so "", ".",
									// "5." and "12.5" pass while "-5" and "1.2.3" fail.
									Pattern pattern = Pattern.compile("[0-9]*\\.?[0-9]*");

									String numeric = "";
									if (lvet_popup.getText().toString().trim() == null) {
										numeric = "0";
									} else {
										numeric = lvet_popup.getText().toString().trim();
									}
									//transfer to another int data, if "03" then "3"
									try {
										// Round-trips plain integers through long, so "03" becomes
										// "3". Empty text, or text with a period, throws and is
										// kept as typed. The 10-character length filter keeps any
										// digit string inside the range of a long.
										numeric =  String.valueOf(Long.parseLong(numeric));
									} catch (NumberFormatException e) {
										// not a plain integer, leave it to the checks below
									}
									
									// The mandatory check reads the raw trimmed text, not the
									// normalised numeric.
									if (_is_mandatory && lvet_popup.getText().toString().trim().equals("")) {

										
										Toast.makeText(_iContext,
												GLOBAL_VAR.t("This field cannot be empty.", "toast_mandatory"), Toast.LENGTH_LONG)
												.show();

									} else if (!pattern.matcher(numeric).matches()) {

										Toast.makeText(_iContext, // please input number
												GLOBAL_VAR.t("This field must be numeric.", "toast_numeric"), Toast.LENGTH_LONG)
												.show();

									} else {
										// Decimal path, for example "12.345": the loop finds one
										// period at index 2, so times is 1 and code is 2.
										if (numeric.contains(".")) {
											// decimals
											int times = 0;
											int code = 0;

											for (int i = 0; i < numeric.length(); i++) {
												if (numeric.charAt(i) == '.') {
													times++;
													code = i;
												}
											}

											// Refuses a leading period, as in ".5", and a lone "."
											// with a toast, and the popup stays open. "5." passes
											// this check and is stored as typed.
											if (numeric.substring(0, 1).equals(".") || numeric.length() == 1 || times > 1 ) {

												Toast.makeText(_iContext, // Illegal
																			// character
														GLOBAL_VAR.t("Illegal character.", "toast_illegal"), Toast.LENGTH_LONG).show();
												return;

											} else if (_data.get("col_option").toString().equals("9,0")
													&& (numeric.substring(0, code).length() > 9
															|| numeric.substring(code + 1, numeric.length()).length() > 3)) {

												// at most 9 integer digits and 3 decimal digits
												Toast.makeText(_iContext,
														GLOBAL_VAR.t("The input number must be less than 9 digits \n and decimal is not greater than 3 digits",
																"toast_beyond"), Toast.LENGTH_LONG).show();
												// Reached only when col_option is exactly "9,0" and
												// a limit is exceeded. For example "123.4567" has
												// four digits after the period and is refused, while
												// "123.456" passes. Each refusal returns before
												// anything is stored.
												return;
											}// EndIF
										}  							else {// not float
											// numeric is all digits or empty here. Empty counts as
											// 0 for the range check but is still stored as "", so
											// a blank entry on a non-mandatory field clears it.
											Long temp = numeric.equals("") ? 0L : Long.valueOf(numeric);
											if (temp < 0) {
												Toast.makeText(_iContext,
														GLOBAL_VAR.t("The input value is wrong", "error_input_int"), Toast.LENGTH_LONG)
														.show();
												return;
											} else if (temp - (Integer.MAX_VALUE) > 0) {// java
																						// integer
																						// range
												Toast.makeText(_iContext,
														GLOBAL_VAR.t("The input value is wrong", "error_input_int"), Toast.LENGTH_LONG)
														.show();
												// Values above 2147483647 are refused; for example
												// "3000000000", which the 10-character filter
												// allows, shows the toast and the popup stays open.
												return;
											}

										}// EndIF

										// only set value when he click OK button
										itv_display.setText(numeric);

										// Stores the normalised text, so "007" is saved as "7".
										_data.put("display", numeric);
										mCallback.work(_data);
										// Set popup to false
										helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
										// After click OK button,the Dialog will
										// disappear
										io_alertDialog.dismiss();
									}
									
								}
							});

						}
					}
					return false;
				}
			});
		}
	}

	// 7.private use ---------//
	private void showDateTimePickDialog() {

		// The picker starts from the field's shown text, parsed with _dateTimeFormat, not from the
		// stored milliseconds.
		String currentTxt = itv_display.getText().toString().trim();
		// With cancel and outside-touch cancel both off, only the Set and Cancel buttons close
		// this dialog.
		final Dialog dateTimeDialog = new Dialog(_iContext);
		dateTimeDialog.setCancelable(false);
		dateTimeDialog.setCanceledOnTouchOutside(false);

		dateTimeDialog.setContentView(R.layout.dialog_customize_datetime);
		dateTimeDialog.setTitle(GLOBAL_VAR.t("Set Date and time", "set_datetime"));
		// custom date picker
		final DatePicker dialog_custom_datePicker = (DatePicker) dateTimeDialog
				.findViewById(R.id.dialog_custom_datePicker);
      
		// custom time picker
		final TimePicker dialog_custom_timePicker = (TimePicker) dateTimeDialog
				.findViewById(R.id.dialog_custom_timePicker);

		dialog_custom_timePicker.setIs24HourView(_is24hoursView);

		final RadioButton radio_12 = (RadioButton) dateTimeDialog.findViewById(R.id.radio_12);
		final RadioButton radio_24 = (RadioButton) dateTimeDialog.findViewById(R.id.radio_24);

		if (_is24hoursView) {
			radio_24.setChecked(true);
		} else {
			radio_12.setChecked(true);
		}

		final RadioGroup radiogroup = (RadioGroup) dateTimeDialog.findViewById(R.id.radio_group);

		// The user can switch between 12- and 24-hour display unless set_show_12_24(false) hides
		// the switch; the mode from set_is24Hour then stays.
		radiogroup.setVisibility(_show_12_24 ? View.VISIBLE : View.GONE);
		// Each toggle writes _is24hoursView and applies it to the picker immediately, so the
		// chosen mode also opens the next popup on this field.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radio, int position) {
				int radioButtonId = radio.getCheckedRadioButtonId();

				if (radioButtonId == R.id.radio_12) {
					_is24hoursView = false;
					radio_12.setChecked(true);

				} else {
					_is24hoursView = true;
					radio_24.setChecked(true);
				}
				dialog_custom_timePicker.setIs24HourView(_is24hoursView);
			}
		});

		MY_DateTimeHelper getEditTxtHelper = new MY_DateTimeHelper();
		Calendar getTxtCal = getEditTxtHelper.use_format(_dateTimeFormat).setVal(currentTxt)
				.get_Calendar_output("DATETIME");
		// Calendar months and DatePicker months are both zero-based, so the month passes through
		// unchanged; March is 2 in both.
		dialog_custom_datePicker.updateDate(getTxtCal.get(Calendar.YEAR), getTxtCal.get(Calendar.MONTH),
				getTxtCal.get(Calendar.DATE));
		dialog_custom_timePicker.setCurrentHour(getTxtCal.get(Calendar.HOUR_OF_DAY));
		dialog_custom_timePicker.setCurrentMinute(getTxtCal.get(Calendar.MINUTE));

		/*********************** btn_CANCEL *********************/
		my_button btn_cancel = (my_button) dateTimeDialog.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
				dateTimeDialog.dismiss();
			}
		});
		/*********************** btn_SET/OK *********************/
		my_button btn_set = (my_button) dateTimeDialog.findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog_custom_timePicker.clearFocus();
				dialog_custom_datePicker.clearFocus();
				// getMonth is zero-based like Calendar, so setTxtCal.set takes it directly.
				// Seconds are forced to 0, so a previous value's seconds are dropped.
				int day = dialog_custom_datePicker.getDayOfMonth();
				int month = dialog_custom_datePicker.getMonth();
				int year = dialog_custom_datePicker.getYear();

				int hour = dialog_custom_timePicker.getCurrentHour();
				int minute = dialog_custom_timePicker.getCurrentMinute();

				Calendar setTxtCal = Calendar.getInstance();
				setTxtCal.set(year, month, day, hour, minute, 0); // Set the
																	// Calendar
																	// include
																	// year,
																	// month, day
																	// and time

				MY_DateTimeHelper setEditTxtHelper = new MY_DateTimeHelper();

				itv_display.setText("");
				itv_display.setText(
						setEditTxtHelper.use_format(_dateTimeFormat).setVal(setTxtCal).get_String_output("DATETIME"));

				// clear current focus
				itv_display.requestFocus();
				itv_display.clearFocus();

				dateTimeDialog.dismiss();

				// Stores a Long of epoch milliseconds, not the shown text. The next fn_set_value
				// turns it back into text with toString and parses it with Long.valueOf.
				_data.put("display", setTxtCal.getTimeInMillis());
				mCallback.work(_data);
				// Set popup to false
				helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
			}
		});
		// Set clears the flag itself, and any dismissal also runs this listener, so the flag is
		// cleared on every path.
		dateTimeDialog.setOnDismissListener(_clear_dialog_show);
		dateTimeDialog.show();

	}// EndSub

	/**
	 * Sets only year, month and day, so _myCalendar keeps its time of day from when the picker
	 * opened: the current time for an empty field, otherwise whatever the helper parsed.
	 * showDatePickDialog assigns _myCalendar before showing the picker, so it is not null here.
	 */
	DatePickerDialog.OnDateSetListener _idialog_datepicker = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			_myCalendar.set(year, monthOfYear, dayOfMonth);

			MY_DateTimeHelper setEditTxtHelper = new MY_DateTimeHelper();

			// use key "DATE" to get
			// "yyyy-MM-dd"
			itv_display.setText(
					setEditTxtHelper.use_format(_dateTimeFormat).setVal(_myCalendar).get_String_output("DATE"));

			itv_display.requestFocus();
			itv_display.clearFocus();

			// Like the date-time path, this stores epoch milliseconds as a Long.
			_data.put("display", _myCalendar.getTimeInMillis());
			mCallback.work(_data);
		}
	};

	private void showDatePickDialog() {

		// Starts at today for an empty field; otherwise the shown text is parsed with the date
		// format that _fn_set_date_my_input stored.
		_myCalendar = Calendar.getInstance();

		// date picker
		String currentTxt = itv_display.getText().toString().trim();

		if (!currentTxt.equals("")) {
			MY_DateTimeHelper setCalHelper = new MY_DateTimeHelper();
			_myCalendar = setCalHelper.use_format(_dateTimeFormat).setVal(currentTxt).get_Calendar_output("DATE");
		}
		new DatePickerDialog(_iContext, _idialog_datepicker, _myCalendar.get(Calendar.YEAR),
				_myCalendar.get(Calendar.MONTH), _myCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}// EndSub

	// 8.private use ---------//
	private void _fn_set_choice_my_input() {
		itv_display.setText(_data.get("display").toString());
		if (_is_enable) {
			itv_display.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
						if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
							helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);

							fn_prepare_choice();

						}
					} // EndIF
					return false;
				}
			});
		}
	}

	/**
	 * Parses col_option into key/value pairs: "a/test a,b/test b" becomes key "a" with value "test
	 * a" and key "b" with value "test b". The list shows the values and stores the key of the row
	 * picked.
	 */
	private void fn_prepare_choice() {
		List<HashMap<String, Object>> lmap_choice = new ArrayList<HashMap<String, Object>>();

		String col_option = _data.get("col_option").toString();
		// eg. a/test a,b/test b

		ArrayList<String> temp_arr = new ArrayList<String>();
		int code = 0;

		// Splits on commas and adds the last piece when the final character is reached. A trailing
		// comma adds no empty piece, and an empty col_option gives no rows.
		for (int i = 0; i < col_option.length(); i++) {
			if (col_option.charAt(i) == ',') {
				temp_arr.add(col_option.substring(code, i));
				code = i + 1;
			} else if (i == col_option.length() - 1) {// Last character
				temp_arr.add(col_option.substring(code, col_option.length()));
			}
		}

		for (String temp_str : temp_arr) {
			int codes = 0;

			// codes ends at the last slash, so "x/a/b" gives key "x/a" and value "b".
			for (int j = 0; j < temp_str.length(); j++) {
				if (temp_str.charAt(j) == '/') {
					codes = j;
				}
			}

			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put("key", temp_str.substring(0, codes));
			item.put("value", temp_str.substring(codes + 1, temp_str.length()));

			lmap_choice.add(item);
		}

		// inflate the dialog view
		LayoutInflater li = LayoutInflater.from(_iContext);
		View lv_prompt = li.inflate(R.layout.choice_standard, null);
		ListView lv_choice_list = (ListView) lv_prompt.findViewById(R.id.choice_list);

		_fn_set_listview_item_choice(lmap_choice, lv_choice_list);

		io_alertDialogBuilder = new AlertDialog.Builder(_iContext);
		io_alertDialogBuilder.setTitle(_data.get("col_label").toString());
		// set the dialog view to the alertdialog builder
		io_alertDialogBuilder.setView(lv_prompt);

		// The list popup has only a Cancel button; picking a row commits the value and closes the
		// popup.
		io_alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
						dialog.cancel();
					}
				});

		io_alertDialog = io_alertDialogBuilder.create();
		io_alertDialog.setOnDismissListener(_clear_dialog_show);
		io_alertDialog.show();
	}

	// private use ---------//
	private void fn_prepare_lookup() {

		// Uses the col_option object itself as the cache key. That key must name a loaded entry,
		// because _fn_set_listview_item iterates the rows map next.
		HashMap<String, HashMap<String, Object>> lmap_lookup = _imap_cache_lookup_data.get(_data.get("col_option"));

		// inflate the dialog view
		LayoutInflater li = LayoutInflater.from(_iContext);
		View lv_prompt = li.inflate(R.layout.lookup_standard, null);
		ListView lv_lookup_list = (ListView) lv_prompt.findViewById(R.id.lookup_list);

		_fn_set_listview_item(lmap_lookup, lv_lookup_list);

		io_alertDialogBuilder = new AlertDialog.Builder(_iContext);
		io_alertDialogBuilder.setTitle(_data.get("col_label").toString());
		// set the dialog view to the alertdialog builder
		io_alertDialogBuilder.setView(lv_prompt);

		io_alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
						dialog.cancel();
					}
				});

		// create alert dialog
		io_alertDialog = io_alertDialogBuilder.create();
		// Clears the flag on any dismissal, including the dismiss() after a row click.
		io_alertDialog.setOnDismissListener(_clear_dialog_show);

		// show it
		io_alertDialog.show();
	}

	
	
	private void fn_prepare_local_lookup(
			ArrayList<HashMap<String, Object>> data) {

		// inflate the dialog view
		LayoutInflater li = LayoutInflater.from(_iContext);
		View lv_prompt = li.inflate(R.layout.lookup_standard, null);
		ListView lv_lookup_list = (ListView) lv_prompt.findViewById(R.id.lookup_list);

		_fn_set_listview_item_local_lookup(data, lv_lookup_list);

		io_alertDialogBuilder = new AlertDialog.Builder(_iContext);
		io_alertDialogBuilder.setTitle(_data.get("col_label").toString());
		// set the dialog view to the alertdialog builder
		io_alertDialogBuilder.setView(lv_prompt);
		
		io_alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
						dialog.cancel();
					}
				});

		// create alert dialog
		io_alertDialog = io_alertDialogBuilder.create();
		io_alertDialog.setOnDismissListener(_clear_dialog_show);
		
		// show it
		io_alertDialog.show();
	}
	
	
	
	/**
	 * Each row must hold "display", "desc" and "value". The value goes into a hidden text view,
	 * and the whole row is merged into the field's map on click.
	 */
	private void _fn_set_listview_item_local_lookup(
			final ArrayList<HashMap<String, Object>> data,
			final ListView av_lookup_list) {

		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// The ListView recycles row views, so a row is inflated only when none is offered
				// and every shown field is set again on each call.
				if (convertView == null) {
					LayoutInflater li = LayoutInflater.from(_iContext);
					convertView = li.inflate(R.layout.lookup_standard_list,
							null);
				}
				HashMap<String, Object> row = data.get(position);
				my_imageview li_image = (my_imageview) convertView.findViewById(R.id.ig_01);
				my_textview li_tv_01 = (my_textview) convertView.findViewById(R.id.tv_01);
				my_textview li_tv_02 = (my_textview) convertView.findViewById(R.id.tv_02);

				li_tv_01.setText(row.get("display").toString());
				li_tv_02.setText(row.get("desc").toString());

				// no image for local lookup rows
				li_image.setVisibility(View.GONE);

				// hidden info, value
				my_textview tv_extra = (my_textview) convertView.findViewById(R.id.tv_extra);
				tv_extra.setText(row.get("value").toString());

				return convertView;// inflate;
			}
		};

		av_lookup_list.setAdapter(adapter);

		av_lookup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// OnItemClick
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int postion, long arg3) {
				Object obj = adapter.getItemAtPosition(postion);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) obj;

				itv_display.setText(map.get("display").toString());

				// putAll copies every key of the picked row into the field's map, overwriting keys
				// with the same name such as "display" and "value".
				_data.putAll(map);

				mCallback.work(_data);
				// Set popup to false
				helper_SharedPreferences.set_bool_sp("is_dialog_show", false,
						_iContext);
				// Dismissing also runs the dismiss listener, which clears the flag a second time.
				io_alertDialog.dismiss();
			}
		});// av_lookup_list.setOnItemClickListener -

	}

	// 9.private use ---------//
	private void _fn_set_int_my_input() {
		itv_display.setText(_data.get("display").toString());
		if (_is_enable) {

			itv_display.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {// Prevent the creation of multiple popups
						if (!helper_SharedPreferences.get_bool_sp("is_dialog_show", _iContext)) {
							helper_SharedPreferences.set_bool_sp("is_dialog_show", true, _iContext);
							// inflate the dialog view
							LayoutInflater li = LayoutInflater.from(_iContext);
							View lv_prompt = li.inflate(R.layout.input_dialog, null);

							io_alertDialogBuilder = new AlertDialog.Builder(_iContext);

							// set the dialog view to the alertdialog builder
							io_alertDialogBuilder.setView(lv_prompt);

							final my_textview lvet_popup_label = (my_textview) lv_prompt.findViewById(R.id.dialog_label);
							final my_text_edittext lvet_popup = (my_text_edittext) lv_prompt
									.findViewById(R.id.dialog_value);

							lvet_popup_label.setVisibility(View.VISIBLE);
							lvet_popup.setVisibility(View.VISIBLE);

							lvet_popup_label.setText(_data.get("col_label").toString());
							lvet_popup.setText(_data.get("display").toString());
							lvet_popup.setInputType(InputType.TYPE_CLASS_PHONE);
							// at most 10 characters
							lvet_popup.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

							// set dialog message
							io_alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// handled by the listener set after show()

										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Set popup to false
											helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
											dialog.cancel();
										}
									});

							// create alert dialog
							io_alertDialog = io_alertDialogBuilder.create();
							io_alertDialog.setOnDismissListener(_clear_dialog_show);

							// show it
							io_alertDialog.show();

							// override the OK button so the dialog stays open on invalid input
							io_alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Digits only, so a negative number keeps its "-" after
									// normalisation and fails here with the numeric toast.
									Pattern pattern = Pattern.compile("[0-9]*");
									String numeric = "";
									if (lvet_popup.getText().toString().trim() == null) {
										numeric = "0";
									} else {
										numeric = lvet_popup.getText().toString().trim();
									}
									
									// Normalises the same way as the decimal popup: "0042" becomes
									// "42", while "" or "4.2" cannot be parsed and stay as typed
									// for the checks below.
									try {
										numeric =  String.valueOf(Long.parseLong(numeric));
									} catch (NumberFormatException e) {
										// not a plain integer, leave it to the checks below
									}
									
										//get the value of lvet_popup(EditText)
										if (_is_mandatory  && numeric.equals("")) {
											
											
											Toast.makeText(_iContext,
													GLOBAL_VAR.t("This field cannot be empty.", "toast_mandatory"), Toast.LENGTH_LONG)
													.show();

										} else if (!pattern.matcher(numeric).matches()) {

											Toast.makeText(_iContext, // please input number
													GLOBAL_VAR.t("This field must be numeric.", "toast_numeric"), Toast.LENGTH_LONG)
													.show();

										}  			else {// not float
											// An empty entry on a non-mandatory field counts as 0
											// for the range test but is stored as "", which clears
											// the field.
											Long temp = numeric.equals("") ? 0L : Long.valueOf(numeric);
											if (temp < 0) {
												Toast.makeText(_iContext,
														GLOBAL_VAR.t("The input value is wrong", "error_input_int"),
														Toast.LENGTH_LONG).show();
												return;
											} else if (temp - (Integer.MAX_VALUE) > 0) {// java
																						// integer
																						// range
												Toast.makeText(_iContext,
														GLOBAL_VAR.t("The input value is wrong", "error_input_int"),
														Toast.LENGTH_LONG).show();
												// Anything above 2147483647, such as "9999999999",
												// is refused and the popup stays open.
												return;
											} else {
												// only set value when he click OK
												// button
												itv_display.setText(numeric);

												// Stored as text, like every type except date and
												// date-time.
												_data.put("display", numeric);

												mCallback.work(_data);
												// Set popup to false
												helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
												// After click OK button,the Dialog
												// will
												// disappear
												io_alertDialog.dismiss();
											}

										}// EndIF
									
									
									
								}
							});
							
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Flattens the cached rows into a list in HashMap iteration order, which HashMap does not
	 * define, so the popup's row order need not match insertion order. Each row needs "display",
	 * "data" and "image".
	 */
	private void _fn_set_listview_item(HashMap<String, HashMap<String, Object>> amap_item,
			ListView av_lookup_list) {

		final List<HashMap<String, Object>> llist_lookup_data = new ArrayList<HashMap<String, Object>>();

		Iterator<java.util.Map.Entry<String, HashMap<String, Object>>> iter = amap_item.entrySet().iterator();

		while (iter.hasNext()) {
			java.util.Map.Entry<String, HashMap<String, Object>> entry = iter.next();
			llist_lookup_data.add(entry.getValue());
		}

		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return llist_lookup_data.size();
			}

			@Override
			public Object getItem(int position) {
				return llist_lookup_data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater li = LayoutInflater.from(_iContext);
					convertView = li.inflate(R.layout.lookup_standard_list, null);
				}
				HashMap<String, Object> row = llist_lookup_data.get(position);
				my_imageview li_image = (my_imageview) convertView.findViewById(R.id.ig_01);
				my_textview li_tv_01 = (my_textview) convertView.findViewById(R.id.tv_01);
				my_textview li_tv_02 = (my_textview) convertView.findViewById(R.id.tv_02);

				li_tv_01.setText(row.get("display").toString());
				li_tv_02.setText(row.get("data").toString());

				// if have a image than show
				if (row.get("image").toString().length() != 0 && row.get("image").toString() != null) {
					li_image.setVisibility(View.VISIBLE);
					// Whenever the text of "image" is non-empty, it must be a Bitmap or this cast
					// fails.
					li_image.setImageBitmap((Bitmap) row.get("image"));
				} else {
					li_image.setVisibility(View.GONE);
				}

				return convertView;// inflate;
			}
		};

		av_lookup_list.setAdapter(adapter);

		av_lookup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// OnItemClick
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int postion, long arg3) {
				Object obj = adapter.getItemAtPosition(postion);
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) obj;

				itv_display.setText(map.get("display").toString());

				// Copies only display and the row's "data" entry, stored under "value"; unlike the
				// local lookup, the row's other keys are not merged.
				_data.put("display", map.get("display").toString());
				_data.put("value", map.get("data").toString());

				mCallback.work(_data);
				// Set popup to false
				helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
				io_alertDialog.dismiss();
			}
		});// av_lookup_list.setOnItemClickListener -

	}

	// private use ---------//
	private void _fn_set_listview_item_choice(List<HashMap<String, Object>> amap_item,
			ListView av_lookup_list) {

		// Parallel arrays: value[i] is the text shown for row i and key[i] is the text stored for
		// it.
		final String[] value = new String[amap_item.size()];
		final String[] key = new String[amap_item.size()];
		int code = 0;
		int current = 0;

		for (HashMap<String, Object> item : amap_item) {
			value[code] = item.get("value").toString();
			key[code] = item.get("key").toString();

			// Preselects the row whose value equals the current display. With several matches the
			// last one wins, and with no match the first row is checked.
			if (_data.get("display").toString().equals(item.get("value").toString())) {
				current = code;
			}

			code++;
		}

		// Single-choice mode with a check-mark row layout marks only the selected row.
		av_lookup_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ArrayAdapter<String> array = new ArrayAdapter<String>(_iContext,
				android.R.layout.simple_list_item_multiple_choice, value);

		av_lookup_list.setAdapter(array);

		av_lookup_list.setItemChecked(current, true);

		av_lookup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// OnItemClick
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

				Object obj = adapter.getItemAtPosition(position);
				String values = (String) obj;

				itv_display.setText(values);

				int current = 0;
				// Finds the index by text, so when two rows have the same value the later row's
				// key is stored.
				for (int i = 0; i < value.length; i++) {
					if (value[i].equals(values)) {
						current = i;
					}
				}

				_data.put("display", values);
				_data.put("value", key[current]);

				mCallback.work(_data);

				// Set popup to false
				helper_SharedPreferences.set_bool_sp("is_dialog_show", false, _iContext);
				// Also runs the dismiss listener, which clears the flag again.
				io_alertDialog.dismiss();
			}
		});// av_lookup_list.setOnItemClickListener -

	}

	/**
	 * Replaces only the left drawable and keeps any top, right and bottom drawables already on the
	 * view.
	 */
	void fn_set_checkbox_img() {
		itv_checkbox.setCompoundDrawables(imgcheckBoxButton, itv_checkbox.getCompoundDrawables()[1],
				itv_checkbox.getCompoundDrawables()[2], itv_checkbox.getCompoundDrawables()[3]);
	}

	/***************** CallBack ******************/

	private Callback mCallback;

	/**
	 * Called after each committed edit with the same map that was given to fn_set_value, now
	 * updated.
	 */
	public interface Callback {
		public void work(HashMap<String, Object> data);
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/********************** Get Data Call Back ********************/
	
    private GetDataCallback getDataCallback;
	
	/**
	 * Supplies the rows for a local_lookup popup; it receives this field's map on every tap.
	 */
	public interface GetDataCallback {
       public ArrayList<HashMap<String, Object>> getData(HashMap<String, Object> _data);
	}

	public void setGetDataCallback(GetDataCallback callback) {
		getDataCallback = callback;
	}

	

}// EndClass
