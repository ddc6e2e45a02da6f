package com.obrotia.android.app.view.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrotia.android.app.c.PopupMenuBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that opens a popup menu above itself: an optional header view over the titles of a
 * PopupMenuBuilder. A tapped row closes the popup and goes to the item click listener, with the
 * row's index in the builder as position.
 */
public class RippleMenuPopupButton extends ImageButton implements View.OnClickListener {

    private PopupMenuBuilder menuBuilder;
    private View headerView;
    private AdapterView.OnItemClickListener itemClickListener;
    private PopupWindow popup;

    public RippleMenuPopupButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public RippleMenuPopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public RippleMenuPopupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    public void setMenuBuilder(PopupMenuBuilder menuBuilder) {
        this.menuBuilder = menuBuilder;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (isPopupShowing()) {
            dismissPopup();
        } else {
            showPopup();
        }
    }

    /**
     * Lays an open popup out again, for example after a configuration change.
     */
    public void refreshPopup() {
        if (isPopupShowing()) {
            dismissPopup();
            showPopup();
        }
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private void showPopup() {
        if (menuBuilder == null && headerView == null) {
            return;
        }

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        if (headerView != null) {
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            content.addView(headerView);
        }

        List<String> titles = new ArrayList<String>();
        if (menuBuilder != null) {
            for (int i = 0; i < menuBuilder.size(); i++) {
                titles.add(menuBuilder.getItem(i).getTitle());
            }
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopup();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        content.addView(listView);

        int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        popup = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);

        // The button sits at the bottom of the screen, so the menu opens above it.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
        popup.showAsDropDown(this, 0, -(getHeight() + content.getMeasuredHeight()));
    }
}
