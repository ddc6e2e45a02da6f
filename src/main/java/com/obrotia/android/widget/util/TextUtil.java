package com.obrotia.android.widget.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Text helpers for the widgets.
 */
public class TextUtil {

    /**
     * A one-character text showing the drawable, at the given alpha, in place of a tab title.
     */
    public static CharSequence createTabIcon(Drawable drawable, int alpha) {
        Drawable icon = drawable.mutate();
        icon.setAlpha(alpha);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString text = new SpannableString(" ");
        text.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
