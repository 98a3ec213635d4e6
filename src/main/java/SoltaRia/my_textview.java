/*
 * A TextView whose text can be replaced by a label from GLOBAL_VAR.DYNAMIC_LABEL and then
 * decorated by XML flags: a trailing colon, and a red leading asterisk for mandatory fields. Only
 * the constructors that take attributes apply these steps.
 */
package SoltaRia;

import MY_global.GLOBAL_VAR;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.itdept.itandroidbase.R;

import java.util.HashMap;

public class my_textview extends TextView {

	public my_textview(Context context) {
		super(context);
	}

	public my_textview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("Instantiatable")
	public my_textview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray attrsArrayList = this.getContext().obtainStyledAttributes(
				attrs, R.styleable.Custom);

		HashMap<String, String> D_LABEL;
		int idx = R.styleable.Custom_attr_label_code;
		// A missing attribute becomes an empty string, which skips the label lookup.
		String gen_attr = attrsArrayList.getString(idx) == null ? "" : attrsArrayList
				.getString(idx).trim();
		if (!gen_attr.equals("")) {
			D_LABEL = GLOBAL_VAR.DYNAMIC_LABEL;

			// When the code has no entry in the map, the text from the layout stays as it is.
			if (D_LABEL.get(gen_attr) == null) {
				this.setText(this.getText());
			} else {
				this.setText(D_LABEL.get(gen_attr));
			}
		}
		attrsArrayList.recycle();

		attrsArrayList = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.General);
		// The colon is added before the asterisk, so with both flags a label Name becomes *Name :
		// with only the asterisk in red.
		if (attrsArrayList.getBoolean(R.styleable.General_attr_label_colon, false)) {
			this.setText(this.getText() + " : ");
		}
		if (attrsArrayList.getBoolean(R.styleable.General_attr_is_mandatory, false)) {
			String attr = "<font color=#FF0000>*</font>" + this.getText(); // Put
																			// mandtory
																			// and
																			// color
																			// label
			this.setText(Html.fromHtml(attr));
		}
		attrsArrayList.recycle();
	}

}
