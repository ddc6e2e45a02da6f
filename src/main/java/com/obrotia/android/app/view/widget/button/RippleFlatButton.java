package com.obrotia.android.app.view.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Flat (borderless) text button, as dialog actions use, whose background shows a ripple where it
 * is touched (Lollipop and later); older versions keep the plain background.
 */
public class RippleFlatButton extends Button {

    private static final int RIPPLE_COLOR = 0x40000000;

    public RippleFlatButton(Context context) {
        this(context, null);
    }

    public RippleFlatButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public RippleFlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable content = getBackground();
            setBackground(new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), content,
                    content == null ? new ColorDrawable(Color.WHITE) : null));
        }
    }
}
