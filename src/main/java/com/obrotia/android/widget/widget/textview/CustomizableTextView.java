package com.obrotia.android.widget.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used where a screen sets its text from code, such as the page header of a share.
 */
public class CustomizableTextView extends TextView {

    public CustomizableTextView(Context context) {
        super(context);
    }

    public CustomizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
