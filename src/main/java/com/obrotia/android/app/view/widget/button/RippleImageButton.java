package com.obrotia.android.app.view.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.obrotia.android.app.R;
import com.obrotia.android.app.anim.RippleEffect;

/**
 * Image button that shows a touch ripple (RippleEffect) over its background and under its image.
 */
public class RippleImageButton extends ImageButton {

    private final RippleEffect ripple = new RippleEffect(this);

    public RippleImageButton(Context context) {
        this(context, null);
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ripple.setBounded(true);
        ripple.setColor(getResources().getColor(R.color.primary_dark));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ripple.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple clips the canvas to the button, so the image is drawn on a restored canvas.
        canvas.save();
        ripple.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }
}
