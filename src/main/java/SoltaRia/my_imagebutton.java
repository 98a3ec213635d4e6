/*
 * An ImageButton subclass that adds no behaviour; its three constructors pass straight to the
 * framework ones, so it can be built in code or inflated from a layout.
 */
package SoltaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class my_imagebutton extends ImageButton {
	public my_imagebutton(Context context) {
		super(context);
	}
	public my_imagebutton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public my_imagebutton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
