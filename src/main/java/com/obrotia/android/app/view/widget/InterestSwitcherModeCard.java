/*
 * Inflates a fixed card layout into itself and fills its name and image from XML attributes. The
 * setOnClickListener override only stores the listener, and the inner container's click handler
 * calls it.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;

/**
 * Card showing a mode's name and image; clicks are forwarded with this card as the view.
 */
public class InterestSwitcherModeCard extends FrameLayout {
    private View container;
    private OnClickListener clickListener;

    public InterestSwitcherModeCard(Context context) {
        super(context);
        initView(context, null);
    }

    public InterestSwitcherModeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public InterestSwitcherModeCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_mode_card, this);
        // Without attributes, as with the one-argument constructor, the layout's own text and
        // image stay.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InterestSwitcherModeCard);
            // Attributes are read by index: 1 is the name text and 0 the image drawable; a missing
            // one gives null.
            String videoName = a.getString(1);
            Drawable imageSrc = a.getDrawable(0);
            a.recycle();
            ((TextView) findViewById(R.id.mode_card_name)).setText(videoName);
            ((ImageView) findViewById(R.id.mode_card_iamge)).setImageDrawable(imageSrc);
        }
        container = findViewById(R.id.container);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(InterestSwitcherModeCard.this);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored rather than registered on this layout, so only taps on the inner
        // container reach it; null makes taps do nothing.
        clickListener = l;
    }
}
