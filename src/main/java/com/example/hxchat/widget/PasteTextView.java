/*
 * An EditText subclass that adds no behavior, only the constructor used when inflating from XML.
 */
package com.example.hxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteTextView extends EditText {

    public PasteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
