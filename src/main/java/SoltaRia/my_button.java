/*
 * A Button that sizes every compound drawable to 35 by 35 pixels and centres its content. When
 * attr_label_code names a code, it takes its text from the shared DYNAMIC_LABEL map. It registers
 * itself as click listener with an empty onClick, so a listener set later replaces it.
 */
package SoltaRia;

import MY_global.GLOBAL_VAR;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.itdept.itandroidbase.R;

public class my_button extends Button implements View.OnClickListener {

    private TypedArray _attrsArrayList;
    private Context _context;
    private AttributeSet _attrs;

    //region "constructor"
    public my_button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this._context = context;
        this._attrs = attrs;
        init();
    }

    public my_button(Context context, AttributeSet attrs) {
        super(context, attrs);

        this._context = context;
        this._attrs = attrs;
        init();
    }

    public my_button(Context context) {
        super(context);

        this._context = context;
        // _attrs stays null here, so no label code is found and the text stays as set.
        init();
    }
    //endregion

    //region "init"
    private void init() {
        Drawable drawables[] = getCompoundDrawables();
        for (Drawable d: drawables) {
            if (d != null) {
                // A ScaleDrawable draws nothing at level 0, so level 1 makes it visible; bounds
                // are needed because setCompoundDrawables uses them as given.
                if (d instanceof ScaleDrawable) d.setLevel(1);
                d.setBounds(0, 0, 35, 35);
            }
        }
        // Setting the same drawables again makes the new bounds take effect.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

        this.setOnClickListener(this);
        this.setGravity(Gravity.CENTER);

        //region "dynamic label"
        TypedArray attrsArrayList = getContext().obtainStyledAttributes(_attrs, R.styleable.Custom);
        // A missing or blank attribute gives an empty code, which leaves the text untouched.
        String lblCode = attrsArrayList.getString(R.styleable.Custom_attr_label_code) == null? "" : attrsArrayList.getString(R.styleable.Custom_attr_label_code).trim();
        if(!lblCode.equals("")) {
            if (GLOBAL_VAR.DYNAMIC_LABEL.get(lblCode) == null) {
                // With no map entry, the existing text is kept, and only an empty button shows ***
                // as a placeholder.
                if(this.getText().toString().equals("")){
                    this.setText("***");
                }
            } else {
                this.setText(GLOBAL_VAR.DYNAMIC_LABEL.get(lblCode));
            }
        }
        // Returns the TypedArray to the system once the label has been read.
        attrsArrayList.recycle();
        //endregion

    }
    //endregion

    @Override
    public void onClick(View arg0) {

    }
}
