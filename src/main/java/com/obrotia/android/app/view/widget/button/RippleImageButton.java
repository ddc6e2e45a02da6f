package com.obrotia.android.app.view.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button whose background shows a ripple where it is touched (Lollipop and later); older
 * versions keep the plain background.
 */
public class RippleImageButton extends ImageButton {

    private static final int RIPPLE_COLOR = 0x40FFFFFF;

    public RippleImageButton(Context context) {
        this(context, null);
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable content = getBackground();
            setBackground(new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), content,
                    content == null ? new android.graphics.drawable.ColorDrawable(Color.WHITE) : null));
        }
    }
}
