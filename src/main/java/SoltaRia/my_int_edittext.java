/*
 * An integer-only edit field built on my_edittext that keeps the last parsed value of its text in
 * _nowVal. A text watcher updates _nowVal on every edit. The step methods add or subtract one and
 * write the result back as text, which runs the watcher again. RptUpdater repeats a step every 100
 * ms for as long as its matching flag is set.
 */
package SoltaRia;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.itdept.itandroidbase.R;

public class my_int_edittext extends my_edittext {
	private float _x;
	private Boolean _increasement=false,_decreasement=false;
	private Handler _repeatUpdateHandler = new Handler();
	private Context _context;
	private Integer _nowVal =0;
	private Drawable imgClearButton=getResources().getDrawable(R.drawable.ic_navigation_cancel);
	private Drawable imgPlusButton=getResources().getDrawable(R.drawable.ic_add);
	private Drawable imgMinusButton=getResources().getDrawable(R.drawable.ic_minus);

	public my_int_edittext(Context context) {
		super(context);
		_context=context;
		init();
	}
	public my_int_edittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context=context;
		init();
    }
	
	public my_int_edittext(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		_context=context;
        init();
	}
	/**
	 * Empty override: any typeface set through this two-argument setter is ignored.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) { }
	
	/**
	 * This does not override the parent's private init. The parent constructor has already run
	 * that init, so the composite focus listener stays installed.
	 */
	void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER);
	imgClearButton.setBounds(0, 0, 35, 35);
	imgPlusButton.setBounds(0, 0, 35, 35);
	imgMinusButton.setBounds(0, 0, 35, 35);
	addButton();
	this.addTextChangedListener(new TextWatcher(){
		public void onTextChanged(CharSequence s, int start, int before, int count){            
			try {
				// Empty text reads as 0, so clearing the field resets the base for the next step.
				_nowVal = Integer.parseInt(s.toString().equals("") ? "0" : s.toString());
			} catch (NumberFormatException e) {
				// more digits than an int holds: _nowVal keeps its last value
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void afterTextChanged(Editable s) {}
	});
	}
	void addButton(){
	}
	 public void Increasement(){ 
		// Focus is switched off while the text is replaced; setFocusableInTouchMode(true) at the
		// end makes the field focusable again, because it also sets focusable.
		this.setFocusable(false);
    		_nowVal = _nowVal+1;
    		this.setText(String.valueOf(_nowVal));
    		this.requestFocus();
    		this.clearFocus();
    		this.setFocusableInTouchMode(true);
	  }

	 public void Decreasement (){
		this.setFocusable(false);
    		_nowVal = _nowVal-1;
    		// Clamped at 0: stepping down from 0 shows "0" again, never "-1".
    		if(_nowVal<0){ _nowVal = 0;}
    		this.setText(String.valueOf(_nowVal));
			this.requestFocus();
			this.clearFocus();
			this.setFocusableInTouchMode(true);
    }
    /**
     * Each run posts a fresh instance 100 ms later while a flag is true, so stepping repeats until
     * that flag is cleared.
     */
    class RptUpdater implements Runnable {
    	  public void run() {
    		  if( _increasement ){
    			  Increasement();
    			  _repeatUpdateHandler.postDelayed(new RptUpdater(), 100 );    	    	
    		  } else if( _decreasement ){
    			  Decreasement();
    			  _repeatUpdateHandler.postDelayed(new RptUpdater(), 100 );
    		  } 
    	  }   	
     }

    
}
