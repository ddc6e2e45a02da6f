package com.obrotia.android.app.view.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obrotia.android.app.anim.RippleEffect;

/**
 * Flat (borderless) text button, as dialog actions use, that shows a touch ripple (RippleEffect)
 * over its background and under its text.
 */
public class RippleFlatButton extends Button {

    private static final int RIPPLE_COLOR = 0xFFE0E0E0;

    private final RippleEffect ripple = new RippleEffect(this);

    public RippleFlatButton(Context context) {
        this(context, null);
    }

    public RippleFlatButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public RippleFlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ripple.setBounded(true);
        ripple.setColor(RIPPLE_COLOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ripple.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple clips the canvas to the button, so the text is drawn on a restored canvas.
        canvas.save();
        ripple.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }
}
