package com.example.hxchat.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Only the Context constructor exists, so XML layouts cannot inflate this view.
 */
public class LeftPanel extends LinearLayout {

    public LeftPanel(Context context) {
        super(context);
    }

}
