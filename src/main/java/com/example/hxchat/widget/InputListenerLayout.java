/*
 * A RelativeLayout that passes each size change on to at most one listener, after the base class
 * has handled it.
 */
package com.example.hxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that reports its own size changes (the soft keyboard showing or hiding).
 */
public class InputListenerLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	/**
	 * Only one listener is kept: setting a new one replaces the old, and null stops the callbacks.
	 */
	private OnSizeChangedListener listener;

	public InputListenerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class runs first, so the listener sees the layout after it has applied the new
		// size.
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
