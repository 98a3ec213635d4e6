package com.example.hxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PasteTextView extends EditText {

    /**
     * Two-argument constructor lets the view be inflated from layout XML.
     */
    public PasteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
