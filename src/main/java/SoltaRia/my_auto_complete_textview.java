/*
 * An AutoCompleteTextView that filters and opens its suggestion list on every touch-down, even
 * with empty text, because enoughToFilter returns true.
 */
package SoltaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class my_auto_complete_textview extends AutoCompleteTextView {
    private int mThreshold;
    public my_auto_complete_textview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public my_auto_complete_textview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public my_auto_complete_textview(Context context) {
        super(context);
    }
    @Override
    public boolean enoughToFilter() {
        return true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Filtering runs on the full current text with key code 0; exceptions are printed,
                // and the touch still reaches the superclass.
                performFiltering(getText(), 0);
                showDropDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setThreshold(int threshold) {

        // Negative values become 0; the threshold is only stored and returned, since
        // enoughToFilter does not read it.
        mThreshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public int getThreshold() {
        return mThreshold;
    }
}
