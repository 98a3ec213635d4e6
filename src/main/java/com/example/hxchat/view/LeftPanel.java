/*
 * A LinearLayout with only a context constructor and no behaviour of its own.
 */
package com.example.hxchat.view;

import android.content.Context;
import android.widget.LinearLayout;

public class LeftPanel extends LinearLayout {

    public LeftPanel(Context context) {
        super(context);
    }

}
