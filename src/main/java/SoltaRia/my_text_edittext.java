/*
 * An edit text that shows a 35-pixel clear button at its right edge while it has focus. init
 * resizes any existing compound drawables and then wires the listeners. Gaining focus adds the
 * button and losing focus removes it. A touch release on the button's area empties the text, and
 * every release while a right drawable is shown selects all the text.
 */
package SoltaRia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.itdept.itandroidbase.R;

public class my_text_edittext extends my_edittext {
	

	/**
	 * Field initializers run before the constructor body, so the drawable already exists when init
	 * sets its bounds.
	 */
	private Drawable imgClearButton=getResources().getDrawable(R.drawable.ic_navigation_cancel);
	 
	 public my_text_edittext(Context context) {
	  super(context);
	  init();
	 }

	 public my_text_edittext(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  init();
	 }

	 public my_text_edittext(Context context, AttributeSet attrs, int defStyle) {
	  super(context, attrs, defStyle);
	  init();
	 }

	 private void init() {
		 
			// Resize the existing compound drawables to 35x35.
		    Drawable[] drawables;
		    drawables=this.getCompoundDrawables();
		    
		    for(Drawable d: drawables){
			    if(d!=null){
			    	// A ScaleDrawable draws nothing at level 0, so it is raised to level 1 to
			    	// become visible.
			    	if(d instanceof ScaleDrawable){
			    	    d.setLevel(1);
			    	}
			    	
			    	d.setBounds(0, 0, 35, 35);
			    }
			    
			    
		    }

		    // Passing the resized drawables back makes the view lay them out with their new 35x35
		    // bounds.
		    this.setCompoundDrawables(drawables[0],drawables[1], drawables[2], drawables[3]);
		    imgClearButton.setBounds(0, 0, 35, 35);
			    
	  this.setOnTouchListener(new OnTouchListener() {
	         @Override
	   public boolean onTouch(View v, MotionEvent event) {
	    my_text_edittext et = my_text_edittext.this;

	    // With no right drawable there is no clear button, so the touch is left alone.
	    if (et.getCompoundDrawables()[2] == null)
	     return false;

	    if (event.getAction() != MotionEvent.ACTION_UP)
	     return false;

	    // Tap on the clear button area clears the text
	    if (event.getX() > et.getWidth() - et.getPaddingRight() - 35) {
	     // The hit area is the rightmost 35 pixels inside the right padding: with width 300 and
	     // padding 10, only a release at x above 255 clears.
	     et.setText("");
	    }
	    my_text_edittext.this.selectAll();
	    // Returning false lets the normal EditText touch handling still run.
	    return false;
	   }
	  });

	  this.addOnFocusChangeListener("handlebutton",new OnFocusChangeListener() {
	   @Override
	   public void onFocusChange(View v, boolean hasFocus) {
	    if (hasFocus) {
	      my_text_edittext.this.handleClearButton();
	    } else {
	     my_text_edittext.this.unsetClearButton();
	    }
	   }
	  });

	  this.addTextChangedListener(new TextWatcher() {

	   @Override
	   public void onTextChanged(CharSequence s, int start, int before, int count) {
	   }

	   @Override
	   public void afterTextChanged(Editable arg0) {
	   }

	   @Override
	   public void beforeTextChanged(CharSequence s, int start, int count,
	     int after) {

	   }
	  });

	 }

	 void handleClearButton() {
		 // The button is added only when the right slot is empty, so repeated focus never replaces
		 // another drawable there.
		 if(this.getCompoundDrawables()[2] == null){
		     this.setCompoundDrawables(this.getCompoundDrawables()[0],
		       this.getCompoundDrawables()[1], imgClearButton,
		       this.getCompoundDrawables()[3]);

		 }
	 }

	 void unsetClearButton() {
		     // Empties the right slot whatever it holds, including a drawable set in the layout.
		     this.setCompoundDrawables(this.getCompoundDrawables()[0],
		       this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);

	 }

}
