/*
 * List row that inflates a caption and value layout into itself, is clickable, and takes its
 * caption and an optional divider from XML attributes.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrotia.android.app.R;

public class ListItemWithBadgeCount extends LinearLayout {
    private TextView captionView;
    private TextView valueView;
    private View dividerView;

    public ListItemWithBadgeCount(Context context) {
        this(context, null);
    }

    public ListItemWithBadgeCount(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor nothing is inflated and only a 50 px minimum height is set, so
        // captionView and valueView stay null.
        if (isInEditMode()) {
            setMinimumHeight(50);
            return;
        }

        setOrientation(VERTICAL);

        inflate(getContext(), R.layout.widget_list_item_with_badge, this);

        this.setClickable(true);

        captionView = (TextView) findViewById(R.id.caption);
        valueView = (TextView) findViewById(R.id.value);

        // attrs is null with the one-argument constructor, so the caption stays as inflated and
        // the divider keeps its layout visibility.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListItemWithBadgeCount, 0, 0);
            // Index 0 is the caption; a missing value passes null to setCaption.
            String captionString = a.getString(0);
            setCaption(captionString);
            dividerView = findViewById(R.id.horizontal_item_divider);
            // Index 1 set to true shows the divider; false leaves it as the layout defines it.
            if (a.getBoolean(1, false)) {
                dividerView.setVisibility(View.VISIBLE);
            }
            a.recycle();
        }
    }

    public void setCaption(String caption) {
        captionView.setText(caption);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}
