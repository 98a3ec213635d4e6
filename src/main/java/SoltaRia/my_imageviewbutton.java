/*
 * An ImageView subclass with no added behaviour; its constructors forward unchanged, so it can be
 * created in code or inflated from a layout.
 */
package SoltaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class my_imageviewbutton extends ImageView{
	public my_imageviewbutton(Context context) {
		super(context);
	}
	public my_imageviewbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public my_imageviewbutton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
