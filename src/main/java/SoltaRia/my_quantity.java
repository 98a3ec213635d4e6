/*
 * A horizontal stepper made of a minus image, a text box and a plus image, all built in code by
 * init. A tap changes the number by one and swaps its image to a pressed variant; a message to a
 * main-thread handler restores the image 50 ms later. A long press starts RptUpdater, which steps
 * once every 100 ms for as long as the image stays pressed. Taps count in quantity and repeats
 * count in _nowVal; each counter is re-read from the text when it no longer matches.
 */
package SoltaRia;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.itdept.itandroidbase.R;

public class my_quantity  extends LinearLayout {  
    /**
     * Counter for single taps, parsed again from the text on every tap.
     */
    int quantity=0;
	ImageView cut,add;
	EditText content;
	private float _x;
	private Boolean _increasement=false,_decreasement=false;
	private Handler _repeatUpdateHandler = new Handler();
	private Context _context;
	/**
	 * Counter for long-press repeats, checked against the text at each step.
	 */
	private Integer _nowVal =0;
    LinearLayout my_linearlayout;
      
    public my_quantity(Context context,AttributeSet attrs) {  
        super(context,attrs);
        _context=context;
		init();
    }  
    public my_quantity(Context context) {  
        super(context);  
		_context=context;
		init();
    }
	/**
	 * Bound to the thread that builds the view, normally the main thread, so handleMessage may
	 * touch the images. Message 1 restores the minus image and message 2 the plus image.
	 */
	private  Handler  handler =  new  Handler()  {
		@Override
		public  void  handleMessage(Message  message)  {
			switch  (message.what)  {
				case  1:
					cut.setImageResource(R.drawable.quantity_cut);  break;
				case  2:
					add.setImageResource(R.drawable.quantity_add);  break;
			}
		}
	};
    public  void  init()  {
        this.setOrientation(LinearLayout.HORIZONTAL);  
        my_linearlayout=new  LinearLayout(getContext());  
        my_linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        cut=new  ImageView(getContext());
        cut.setImageResource(R.drawable.quantity_cut);  
        content=new  EditText(getContext());
		content.setInputType(InputType.TYPE_CLASS_NUMBER);
		content.setTextColor(Color.WHITE);
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so text
		// such as "1.5" can be typed.
		content.setKeyListener(new DigitsKeyListener(false, true));
        add=new  ImageView(getContext());
        add.setImageResource(R.drawable.quantity_add);
        this.addView(cut);
        // The text box gets a fixed width of 100 pixels.
        this.addView(content,100,LayoutParams.WRAP_CONTENT);
        this.addView(add);
        //点击事件
        cut.setOnClickListener(new  OnClickListener()  {  
            @Override  
            public  void  onClick(View  v)  {  
                cut.setImageResource(R.drawable.quantity_cut_after);
                // Any text that is not an int, such as "" or "1.5", resets the field to 0.
                try  {  
                    quantity=Integer.parseInt(content.getText().toString());
                    quantity--;  
                    // Never goes below 0: "1" becomes "0", and "0" stays "0".
                    if  (quantity>0)  {  
                        content.setText(String.valueOf(quantity));  
                    }  else  {  
                        quantity=0;  
                        content.setText(String.valueOf(quantity));  
                    }  
                }  catch  (Exception  e1)  {  
                    quantity=0;
                    content.setText(String.valueOf(quantity));  
                }
                // Waits on a worker thread, then sends message 1 so the handler restores the minus
                // image on the main thread; views must not be changed from the worker.
                new  Thread()  {
                    @Override  
                    public  void  run()  {
                        try  {
                            Thread.sleep(50);
                        }  catch  (InterruptedException  e)  {
                            e.printStackTrace();
                        }
                        Message  msg=new  Message();
                        msg.what=1;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });
		// Returning true consumes the long press so no click follows on release; the repeat loop
		// starts at once and ends when the image is no longer pressed.
		cut.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				_decreasement=true;
				_repeatUpdateHandler.post( new RptUpdater() );
				return true;
			}
		});
        add.setOnClickListener(new  OnClickListener()  {
        @Override  
        public  void  onClick(View  v)  {
        	add.setImageResource(R.drawable.quantity_add_after);
            try  {
                quantity=Integer.parseInt(content.getText().toString());  
                quantity++;
                content.setText(String.valueOf(quantity));
            }catch  (Exception  e1){
                quantity++;
                content.setText(String.valueOf(quantity));  
            }
            new  Thread()   {
                @Override
                public  void  run()  {
                    try {Thread.sleep(50);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    Message msg=new  Message();
                    msg.what=2;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    	});
		add.setOnLongClickListener(new  OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				_increasement=true;
				_repeatUpdateHandler.post( new RptUpdater() );
				return true;
			}
		});
     }
     /**
      * Keeps stepping _nowVal while it matches the text, otherwise restarts from the text, so a
      * value typed between repeats is used; for example, _nowVal 3 with text "7" shows "8".
      * Unparsable text steps _nowVal itself.
      */
     public void Increasement(){ 
		this.setFocusable(false);
		try {
			if(_nowVal == Integer.parseInt(content.getText().toString())){
    			_nowVal = _nowVal+1;
			}else{
    			_nowVal = Integer.parseInt(content.getText().toString());
    			_nowVal = _nowVal+1;
			}
		} catch (Exception e) {
			_nowVal = _nowVal+1;
		}
    		content.setText(String.valueOf(_nowVal));
			
	  }

	 public void Decreasement (){
		this.setFocusable(false);
		try {
    		if(_nowVal == Integer.parseInt(content.getText().toString())){
    			_nowVal = _nowVal-1;
			}else{
    			_nowVal = Integer.parseInt(content.getText().toString());
    			_nowVal = _nowVal-1;
			}
		} catch (Exception e) {
			_nowVal = _nowVal-1;
		}
    		// Clamped at 0, the same as the tap path.
    		if(_nowVal<0){ _nowVal = 0;}
    		content.setText(String.valueOf(_nowVal));
			
    }
    /**
     * Ends itself when the image is released: isPressed turns false, the flag is cleared and
     * nothing further is posted, so the next long press can start a new loop.
     */
    class RptUpdater implements Runnable {
    	  public void run() {
    		  if( _increasement ){
				  if(add.isPressed()){
					  Increasement();
					  _repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
				  }else {
					  _increasement = false;
				  }
    	    	
    		  } else if( _decreasement ){
				  if(cut.isPressed()){
					  Decreasement();
					  _repeatUpdateHandler.postDelayed(new RptUpdater(), 100);
				  }else{
					  _decreasement = false;
				  }

			 }
    	  }
     }
}
