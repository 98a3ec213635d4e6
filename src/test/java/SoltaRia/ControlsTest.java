/*
 * Each test builds a fresh MyActivity and empties the static label map, then creates controls from
 * Robolectric attribute sets and drives them the way a user would. A tap opens a popup, which is
 * then found as ShadowDialog's latest dialog; the test edits its view and presses OK or a set
 * button. Input controls are configured with fn_set_type and then fn_set_value on a HashMap row.
 * On OK they write display (and value) back into that same map, update the shown text and call the
 * callback set before the tap. Rejected input leaves the popup open and shows a toast, which the
 * tests read through ShadowToast.
 */
package SoltaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MY_base.MyActivity;
import MY_global.GLOBAL_VAR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.itdept.itandroidbase.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SoltaRia controls in a plain MyActivity: labels from attributes, and each popup writing its value back. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * The host activity for every control, rebuilt before each test.
	 */
	private MyActivity act;

	@Before
	public void host() {
		act = Robolectric.buildActivity(MyActivity.class).setup().get();
		// DYNAMIC_LABEL is static, so it is cleared to keep one test's labels out of the next.
		GLOBAL_VAR.DYNAMIC_LABEL.clear();
	}

	/** A finger's DOWN then UP; as in a window, the UP only reaches a view that took the DOWN. */
	private static void tap(View v) {
		// obtain(downTime, eventTime, action, x, y, metaState) at point (1,1). A view that is not
		// clickable returns false for DOWN, gets no UP and opens no popup; that is why some
		// controls below are given android:clickable.
		if (v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0))) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	/**
	 * Builds the row map the input controls read and write. col_option carries type-specific text,
	 * such as the choice list "a/test a,b/test b".
	 */
	private static HashMap<String, Object> data(String display, String label, String option) {
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("display", display);
		d.put("col_label", label);
		d.put("col_option", option);
		return d;
	}

	/** Presses OK; an AlertDialog hands the click on through the main looper. */
	private static void ok(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without this idle, the queued click handler would not have run when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a field, types the text into its popup and presses OK. */
	private static Dialog enter(View field, String text) {
		tap(field);
		// The latest dialog is the popup that this tap just opened.
		Dialog dlg = ShadowDialog.getLatestDialog();
		((my_text_edittext) dlg.findViewById(R.id.dialog_value)).setText(text);
		ok(dlg);
		return dlg;
	}

	@Test
	public void labelsComeFromCustomAndGeneralAttributes() {
		GLOBAL_VAR.DYNAMIC_LABEL.put("lbl_name", "姓名");
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.attr_label_code, "lbl_name")
				.addAttribute(R.attr.attr_is_mandatory, "true").addAttribute(R.attr.attr_label_colon, "true").build();
		my_textview tv = new my_textview(act, attrs);
		// The label text comes from DYNAMIC_LABEL by code; mandatory adds a leading "*" and the
		// colon attribute adds " :". The text is trimmed before comparing.
		assertEquals("*姓名 :", tv.getText().toString().trim());
		// The span over the first character, the "*", is opaque red, 0xFFFF0000.
		ForegroundColorSpan[] red = ((Spanned) tv.getText()).getSpans(0, 1, ForegroundColorSpan.class);
		assertEquals(0xFFFF0000, red[0].getForegroundColor());

		// A label code missing from DYNAMIC_LABEL marks an empty button with ***.
		my_button btn = new my_button(act, Robolectric.buildAttributeSet().addAttribute(R.attr.attr_label_code, "nope").addAttribute(android.R.attr.text, "").build());
		// An empty button whose label code is not in the map shows "***".
		assertEquals("***", btn.getText().toString());
	}

	@Test
	public void input2StringPopupWritesBackAndKeepsMandatoryOpen() {
		my_input2 in = new my_input2(act, Robolectric.buildAttributeSet().build());
		final HashMap<String, Object> d = data("old", "Name", "");
		final ArrayList<Object> got = new ArrayList<Object>();
		in.fn_set_type("string").fn_set_value(d);
		in.fn_set_mandatory(true);
		// The callback receives the row map; the test records its display after OK.
		in.setCallback(m -> got.add(m.get("display")));

		// The popup opens from the inner itv_display view, not from the control itself.
		tap(in.itv_display);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The popup shows the row's col_label and is pre-filled with its current display.
		assertEquals("Name", ((my_textview) dlg.findViewById(R.id.dialog_label)).getText().toString());
		my_text_edittext et = (my_text_edittext) dlg.findViewById(R.id.dialog_value);
		assertEquals("old", et.getText().toString());
		// For a mandatory field, text of only spaces counts as empty. OK keeps the popup open and
		// shows the "cannot be empty" toast.
		et.setText("  ");
		ok(dlg);
		assertTrue(dlg.isShowing());
		assertEquals("This field cannot be empty.", ShadowToast.getTextOfLatestToast());

		et.setText("李老师");
		ok(dlg);
		assertFalse(dlg.isShowing());
		// A valid entry goes into the map, the shown text and the callback, so all three must
		// agree.
		assertEquals("李老师", d.get("display"));
		assertEquals("李老师", in.itv_display.getText().toString());
		assertEquals("李老师", got.get(0));
	}

	@Test
	public void numericAndIntPopupsCheckTheirNumbers() {
		my_input2 num = new my_input2(act, Robolectric.buildAttributeSet().build());
		HashMap<String, Object> n = data("", "重量", "9,0");
		num.fn_set_type("numeric").fn_set_value(n);
		num.setCallback(m -> { });
		tap(num.itv_display);
		Dialog dlg = ShadowDialog.getLatestDialog();
		my_text_edittext et = (my_text_edittext) dlg.findViewById(R.id.dialog_value);
		// The checks run in order. ".5" fails the character check first, while "12-3" passes it
		// but is not a number; only "12.5" is stored.
		et.setText(".5");
		ok(dlg);
		assertEquals("Illegal character.", ShadowToast.getTextOfLatestToast());
		et.setText("12-3");
		ok(dlg);
		assertEquals("This field must be numeric.", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());
		et.setText("12.5");
		ok(dlg);
		assertEquals("12.5", n.get("display"));

		my_input2 count = new my_input2(act, Robolectric.buildAttributeSet().build());
		HashMap<String, Object> c = data("", "件数", "");
		count.fn_set_type("int").fn_set_value(c);
		count.setCallback(m -> { });
		tap(count.itv_display);
		dlg = ShadowDialog.getLatestDialog();
		et = (my_text_edittext) dlg.findViewById(R.id.dialog_value);
		// 2147483648 is Integer.MAX_VALUE + 1, so the int check fails and the popup stays open
		// with the generic error.
		et.setText("2147483648");
		ok(dlg);
		assertTrue(dlg.isShowing());
		assertEquals("The input value is wrong", ShadowToast.getTextOfLatestToast());
		// Leading zeros are dropped: "0042" is stored as "42".
		et.setText("0042");
		ok(dlg);
		assertEquals("42", c.get("display"));
		assertFalse(dlg.isShowing());
	}

	@Test
	public void checkboxesPutTheirImageLeftAndKeepTheOtherDrawables() {
		// The right drawable comes from the attributes. The checkbox image must take the left slot
		// without displacing it.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.drawableRight, "@drawable/ic_add")
				.addAttribute(android.R.attr.clickable, "true").build();
		my_input2 in2 = new my_input2(act, attrs);
		HashMap<String, Object> d = data("1", "同意", "");
		in2.fn_set_type("checkbox").fn_set_value(d);
		// Compound drawables are indexed left, top, right, bottom. The left image has
		// 40-pixel-wide bounds, and the right one (index 2) is still present.
		assertEquals(40, in2.itv_checkbox.getCompoundDrawables()[0].getBounds().width());
		assertNotNull(in2.itv_checkbox.getCompoundDrawables()[2]);

		my_input in = new my_input(act, attrs);
		in.fn_set_type("checkbox").fn_set_value(data("0", "同意", ""));
		assertEquals(40, in.getCompoundDrawables()[0].getBounds().width());
		assertNotNull(in.getCompoundDrawables()[2]);

		// The popup's checkbox writes "1"/"0" back.
		in2.setCallback(m -> { });
		// The popup opens on a plain click here, while the my_input field below opens on a tap.
		in2.itv_checkbox.performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		my_checkbox box = (my_checkbox) dlg.findViewById(R.id.dialog_checkbox);
		// The popup's checkbox starts checked because the row's display is "1".
		assertTrue(box.isChecked());
		box.setChecked(false);
		ok(dlg);
		assertEquals("0", d.get("display"));
		// the fields show the new state
		assertSame(act.getResources().getDrawable(R.drawable.unchecked).getConstantState(), in2.itv_checkbox.getCompoundDrawables()[0].getConstantState());
		in.setCallback(m -> { });
		tap(in);
		dlg = ShadowDialog.getLatestDialog();
		((my_checkbox) dlg.findViewById(R.id.dialog_checkbox)).setChecked(true);
		ok(dlg);
		assertSame(act.getResources().getDrawable(R.drawable.checked).getConstantState(), in.getCompoundDrawables()[0].getConstantState());

		my_checkbox own = new my_checkbox(act, Robolectric.buildAttributeSet().build());
		final String[] got = new String[1];
		// Going by the callback's names, the arguments are code, label, display ("0"), key and
		// table. The callback reports code=display, so the check yields "agree=1".
		own.fn_set_value("agree", "同意", "0", "unique_id", "sypara");
		own.setCallback((code, display, key, table) -> got[0] = code + "=" + display);
		tap(own);
		dlg = ShadowDialog.getLatestDialog();
		((my_checkbox) dlg.findViewById(R.id.dialog_checkbox)).setChecked(true);
		ok(dlg);
		assertEquals("agree=1", got[0]);
		// Reopening and pressing OK without a change leaves the box checked from the previous OK.
		tap(own);
		ok(ShadowDialog.getLatestDialog());
		assertTrue(own.isChecked());
	}

	@Test
	public void updInputStoresItsColumnAndReportsTheNewValue() {
		// placed as a host layout does, with android:clickable, so that it takes the DOWN
		my_upd_input upd = new my_upd_input(act, Robolectric.buildAttributeSet().addAttribute(android.R.attr.clickable, "true").build());
		final String[] got = new String[7];
		// The arguments are code, type, label, table, id, key and current value; the callback
		// receives them in that order.
		upd.fn_set_value("remark", "string", "备注", "sypara", "7", "unique_id", "old");
		// Only code, table, id and the new value are recorded for the asserts.
		upd.setCallback((code, type, label, table, id, key, val) -> {
			got[0] = code; got[3] = table; got[4] = id; got[6] = val;
		});
		tap(upd);
		Dialog dlg = ShadowDialog.getLatestDialog();
		my_text_edittext et = (my_text_edittext) dlg.findViewById(R.id.dialog_value);
		assertEquals("old", et.getText().toString());
		et.setText("new");
		ok(dlg);
		assertEquals("remark", got[0]);
		assertEquals("sypara", got[3]);
		assertEquals("7", got[4]);
		assertEquals("new", got[6]);
		assertEquals("new", upd.getText().toString());
	}

	@Test
	public void choiceAndLocalLookupPopupsFillDisplayAndValue() {
		my_input2 choice = new my_input2(act, Robolectric.buildAttributeSet().build());
		// The option lists value/display pairs split by commas, with "/" inside a pair. The
		// current display "test a" preselects position 0.
		HashMap<String, Object> d = data("test a", "类型", "a/test a,b/test b");
		choice.fn_set_type("choice").fn_set_value(d);
		choice.setCallback(m -> { });
		tap(choice.itv_display);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
		assertEquals(0, list.getCheckedItemPosition());
		// Clicking position 1 picks the pair "b/test b" and writes both display and value at once,
		// with no OK needed.
		list.performItemClick(null, 1, 0);
		assertEquals("test b", d.get("display"));
		assertEquals("b", d.get("value"));

		my_input2 lookup = new my_input2(act, Robolectric.buildAttributeSet().build());
		HashMap<String, Object> l = data("", "班级", "");
		lookup.fn_set_type("local_lookup").fn_set_value(l);
		lookup.setCallback(m -> { });
		// The data callback supplies the lookup rows, each with display, desc and value keys.
		lookup.setGetDataCallback(m -> {
			ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("display", "大一班");
			row.put("desc", "阳光幼儿园");
			row.put("value", "c1");
			rows.add(row);
			return rows;
		});
		tap(lookup.itv_display);
		ListView ll = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lookup_list);
		// Builds the first row's view straight from the adapter so its desc text can be read from
		// tv_02.
		View item = ll.getAdapter().getView(0, null, ll);
		assertEquals("阳光幼儿园", ((my_textview) item.findViewById(R.id.tv_02)).getText().toString());
		ll.performItemClick(item, 0, 0);
		assertEquals("大一班", lookup.itv_display.getText().toString());
		assertEquals("c1", l.get("value"));
	}

	@Test
	public void pickersWriteThePickedDateAndTimeInTheirFormat() {
		my_date_picker date = new my_date_picker(act,
				Robolectric.buildAttributeSet().addAttribute(R.attr.attr_value_format, "yyyy/MM/dd").build());
		// The current text, parsed with the attribute format, seeds the dialog, so it opens at
		// 2020.
		date.setText("2020/05/01");
		tap(date);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2020, dpd.getDatePicker().getYear());
		// DatePicker months are zero-based: 1 is February, and 29 is valid in leap year 2024,
		// giving "2024/02/29".
		dpd.updateDate(2024, 1, 29);
		ok(dpd);
		assertEquals("2024/02/29", date.getText().toString());

		my_adapter_date_picker cell = new my_adapter_date_picker(act,
				Robolectric.buildAttributeSet().addAttribute(R.attr.attr_value_format, "yyyy-MM-dd").build());
		final String[] row = new String[1];
		// The arguments are table, code, label, id, type, key and display. The callback's
		// table/id/code then reads "sypara/3/flight_date".
		cell.fn_set_value("sypara", "flight_date", "航班日期", "3", "date", "unique_id", "");
		cell.setCallback((code, type, label, table, id, key, display) -> row[0] = table + "/" + id + "/" + code);
		tap(cell);
		dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 11 is December, giving "2011-12-22" in the cell's format.
		dpd.updateDate(2011, 11, 22);
		ok(dpd);
		assertEquals("2011-12-22", cell.getText().toString());
		assertEquals("sypara/3/flight_date", row[0]);

		my_time_picker time = new my_time_picker(act,
				Robolectric.buildAttributeSet().addAttribute(R.attr.attr_value_format, "HH:mm").build());
		tap(time);
		TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tpd.updateTime(13, 45);
		ok(tpd);
		assertEquals("13:45", time.getText().toString());

		my_datetime_picker dt = new my_datetime_picker(act,
				Robolectric.buildAttributeSet().addAttribute(R.attr.attr_value_format, "yyyy-MM-dd HH:mm").build());
		tap(dt);
		Dialog dd = ShadowDialog.getLatestDialog();
		((DatePicker) dd.findViewById(R.id.dialog_custom_datePicker)).updateDate(2025, 11, 24);
		TimePicker tp = (TimePicker) dd.findViewById(R.id.dialog_custom_timePicker);
		tp.setCurrentHour(8);
		tp.setCurrentMinute(5);
		dd.findViewById(R.id.btn_set).performClick();
		assertEquals("2025-12-24 08:05", dt.getText().toString());
		assertFalse(dd.isShowing());
	}

	@Test
	public void input2TakesEmptyNumbersAndDisablingAndPopupsReopenAfterAnyDismissal() {
		HashMap<String, Object> d = data("a", "Name", "");
		my_input2 off = new my_input2(act, Robolectric.buildAttributeSet().build());
		off.fn_set_type("string").fn_set_value(d);
		// After disabling, setting the value again leaves the field closed to taps, so no dialog
		// exists in this test yet.
		off.fn_set_enable(false).fn_set_value(d);
		tap(off.itv_display);
		assertNull(ShadowDialog.getLatestDialog());

		// a cleared field that is not mandatory is stored empty
		for (String type : new String[] { "numeric", "int" }) {
			my_input2 f = new my_input2(act, Robolectric.buildAttributeSet().build());
			HashMap<String, Object> n = data("5", "数量", "");
			f.fn_set_type(type).fn_set_value(n);
			f.setCallback(m -> { });
			assertFalse(enter(f.itv_display, "").isShowing());
			assertEquals("", n.get("display"));
		}

		// a popup closed other than by its buttons (as when its window goes) lets the next open
		my_input in = new my_input(act, Robolectric.buildAttributeSet().addAttribute(android.R.attr.clickable, "true").build());
		in.fn_set_type("string").fn_set_value(data("b", "Name", ""));
		my_input2 in2 = new my_input2(act, Robolectric.buildAttributeSet().build());
		in2.fn_set_type("string").fn_set_value(d);
		Dialog last = null;
		// in2, then in, then in2 again. Each popup is dismissed without its buttons, and every tap
		// must still give a new dialog. The idle lets the dismissal's callbacks run before the
		// next tap.
		for (View field : new View[] { in2.itv_display, in, in2.itv_display }) {
			tap(field);
			assertNotSame(last, ShadowDialog.getLatestDialog());
			last = ShadowDialog.getLatestDialog();
			last.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pickersBuiltInCodeUseADefaultFormat() {
		// Without attributes the pickers use default formats: yyyy-MM-dd, HH:mm and yyyy-MM-dd
		// HH:mm, as the asserts below show.
		my_date_picker date = new my_date_picker(act);
		date.setText("2020-05-01");
		tap(date);
		assertEquals(2020, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
		my_adapter_date_picker cell = new my_adapter_date_picker(act);
		cell.setCallback((code, type, label, table, id, key, display) -> { });
		tap(cell);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dpd.updateDate(2011, 11, 22);
		ok(dpd);
		assertEquals("2011-12-22", cell.getText().toString());
		my_time_picker time = new my_time_picker(act);
		tap(time);
		TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tpd.updateTime(9, 5);
		ok(tpd);
		assertEquals("09:05", time.getText().toString());
		my_datetime_picker dt = new my_datetime_picker(act);
		tap(dt);
		Dialog dd = ShadowDialog.getLatestDialog();
		((DatePicker) dd.findViewById(R.id.dialog_custom_datePicker)).updateDate(2025, 11, 24);
		dd.findViewById(R.id.btn_set).performClick();
		// The time is left as the picker set it, so only the shape of the time is checked.
		assertTrue(dt.getText().toString().matches("2025-12-24 \\d\\d:\\d\\d"));
	}

	@Test
	public void stepperFieldsFloorAtZeroAndBarcodeScanFillsTheFocusedField() {
		my_int_edittext num = new my_int_edittext(act);
		// Two steps up from empty give "2". Three steps down stop at "0" instead of reaching -1.
		num.Increasement();
		num.Increasement();
		assertEquals("2", num.getText().toString());
		num.Decreasement();
		num.Decreasement();
		num.Decreasement();
		assertEquals("0", num.getText().toString());
		assertTrue(num.isFocusableInTouchMode());
		num.setText("99999999999");

		my_text_edittext text = new my_text_edittext(act);
		text.setText("abc");
		// The focus listener is called directly. A focused field with text shows a right drawable,
		// and a tap then empties the text.
		text.getOnFocusChangeListener().onFocusChange(text, true);
		assertNotNull(text.getCompoundDrawables()[2]);
		tap(text);
		assertEquals("", text.getText().toString());

		my_relative_layout row = new my_relative_layout(act);
		HashMap<String, Object> rowData = data("大一班", "", "");
		final ArrayList<Object> clicked = new ArrayList<Object>();
		row.set_data(rowData);
		row.setCallback(m -> clicked.add(m));
		// The click hands the callback the very map given to set_data.
		row.performClick();
		assertSame(rowData, clicked.get(0));

		my_quantity q = new my_quantity(act);
		// Add gives 1, the first cut gives 0, and the second cut stays at 0.
		q.add.performClick();
		q.cut.performClick();
		q.cut.performClick();
		assertEquals("0", q.content.getText().toString());

		// A package with the scanner's name makes the barcode field show its right drawable. A tap
		// then starts the SCAN intent for a result.
		PackageInfo zxing = new PackageInfo();
		zxing.packageName = "com.google.zxing.client.android";
		shadowOf(act.getPackageManager()).installPackage(zxing);
		my_barcode_edittext bc = new my_barcode_edittext(act);
		bc.setId(7);
		act.setContentView(bc);
		assertNotNull(bc.getCompoundDrawables()[2]);
		tap(bc);
		Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scan result fills the field that has focus, so focus is set before the result is
		// delivered.
		bc.requestFocus();
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK,
				new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", "4006381333931"));
		assertEquals("4006381333931", bc.getText().toString());
	}
}
