/*
 * A RelativeLayout that registers itself as its own click listener and passes the map given to
 * set_data to the callback on every click. The map starts empty, so a click before set_data passes
 * an empty map. setCallback has to be called before the first click.
 */
package SoltaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class my_relative_layout extends RelativeLayout implements View.OnClickListener {
    private HashMap<String, Object> _data = new HashMap<String, Object>();
    private Callback mCallback;
    public my_relative_layout(Context context) {
        super(context);
        initClickListener();
    }

    public my_relative_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public my_relative_layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }
    private void initClickListener(){
        setOnClickListener(this);
    }
    /**
     * Keeps the caller's map, not a copy, so later changes to it show up in the next click.
     */
    public void set_data(HashMap<String, Object> data){
        _data=data;
    }
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    @Override
    public void onClick(View v) {
       mCallback.work(_data);
    }
    public interface Callback {
        public void work(HashMap<String, Object> data);
    }

}
