/*
 * An EditText that installs one composite focus listener when built, so several callers can each
 * register a named focus listener instead of replacing one another. Each focus change is passed to
 * every registered listener, in the HashMap's iteration order, which is not defined.
 */
package SoltaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

public class my_edittext extends EditText{
	protected int onFocusListenerSize=0;
	public CompositeOnFocusChangeListener FCListener=new CompositeOnFocusChangeListener();
	public my_edittext(Context context) {
		super(context);
		init();
	}
	public my_edittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public my_edittext(Context context, AttributeSet attrs,
                       int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
		// Calling setOnFocusChangeListener directly later would replace this composite and drop
		// every named listener.
		setOnFocusChangeListener(FCListener);
	}
	// Registers a named focus listener; a listener with the same name replaces the previous one
	public void addOnFocusChangeListener(String as_name, OnFocusChangeListener l) {
		FCListener.addOnFocusChangeListener(as_name, l);
	}
	private class CompositeOnFocusChangeListener implements
			OnFocusChangeListener{
		HashMap<String,OnFocusChangeListener> listeners = new HashMap<String,OnFocusChangeListener>();
		public CompositeOnFocusChangeListener(){
		}
		public void addOnFocusChangeListener(String as_name, OnFocusChangeListener listener) {
			listeners.put(as_name, listener);
		}
		private int count(){
			return listeners.size();
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			for(String key : listeners.keySet()){
				listeners.get(key).onFocusChange(v, hasFocus);
			}
		}

	}

}
