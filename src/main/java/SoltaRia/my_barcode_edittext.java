/*
 * A text input field that can also start an external barcode scan. When the scanner package
 * checked in init is installed, a barcode icon appears on the right edge. Releasing a touch over
 * that icon starts the scan intent for a result, with the field's view id as the request code. The
 * result then returns to the hosting Activity's onActivityResult under that id. Without the
 * package, no icon or touch listener is added.
 */
package SoltaRia;

import MY_helper.General_helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.itdept.itandroidbase.R;

public class my_barcode_edittext extends my_edittext {

    private Context _context;
    /**
     * Created at construction; init gives it 35-by-35 bounds and shows it only when the scanner is
     * present.
     */
    private Drawable imgBarcodeButton = getResources().getDrawable( R.drawable.ic_barcode);

    public my_barcode_edittext(Context context){
        super(context);

        _context = context;

        init();
    }

    public my_barcode_edittext(Context context, AttributeSet attrs){
        super(context, attrs);

        _context = context;

        init();
    }

    public my_barcode_edittext(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        _context = context;

        init();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Every call to this overload is ignored, so style or font changes made through it leave
        // the text unchanged.
        return;
    }

    void init() {

        setInputType(InputType.TYPE_CLASS_TEXT);

        //check barcode scanner
        if(General_helper.isPackageExisted(_context, "com.google.zxing.client.android")) {

            //region "imgBarcodeButton"
            imgBarcodeButton.setBounds(0,0,35, 35);
            handleBarcodeButton();

            setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    final my_barcode_edittext et = my_barcode_edittext.this;

                    if (et.getCompoundDrawables()[2] == null)//no drawable on right side
                        return false;

                    if (event.getAction() != MotionEvent.ACTION_UP)//not click
                        return false;

                    // The 35-pixel zone left of the right padding matches the icon bounds set in
                    // init.
                    if (event.getX() > (float) et.getWidth() - et.getPaddingRight()-35) {//touch on the barcode icon area
                        // The cast requires the view's context to be an Activity; the view id as
                        // request code lets the result be matched to this field.
                        Intent new_intent = new Intent("com.google.zxing.client.android.SCAN");
                        ((Activity)v.getContext()).startActivityForResult(new_intent,v.getId());
                    }
                    // Returns false so the EditText still handles the touch for cursor and
                    // keyboard.
                    return false;
                }
            });
            //endregion
        }

        //region "Listeners"
        //region "addTextChangedListener"
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
        //endregion
        //endregion
    }

    void handleBarcodeButton(){
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                imgBarcodeButton,
                getCompoundDrawables()[3]);
    }

}
