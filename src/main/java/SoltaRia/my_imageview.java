/*
 * An ImageView subclass that adds no behaviour; its three constructors pass straight to the
 * framework ones, so it can be created in code or inflated from a layout.
 */
package SoltaRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class my_imageview extends ImageView {
	/**
	 * The lint suppression covers only this constructor and changes nothing at runtime.
	 */
	@SuppressLint("Instantiatable")
	public my_imageview(Context context) {
		super(context);
	}
	public my_imageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public my_imageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
