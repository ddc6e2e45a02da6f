/*
 * Makes the toggle buttons inside this layout act as a group in which at most one is checked.
 * After inflation it collects every ToggleButton at any depth and listens to each. A change
 * unchecks all buttons, then reapplies the new state to the button that changed and records it as
 * checkedButton. The updating flag stops the recursive callbacks that those setChecked calls
 * trigger.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obrotia.android.app.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class ToggleViewGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private List<ToggleButton> toggleButtons;
    private ToggleButton       checkedButton;
    private boolean            updating;

    public ToggleViewGroup(Context context) {
        super(context);
    }

    public ToggleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupListeners();
    }

    private void setupListeners() {
        if (isInEditMode()) {
            return;
        }

        // Only buttons present when inflation finishes are tracked; in edit mode the list stays
        // null.
        toggleButtons = collectToggleButtons(this);

        for (int i = 0; i < toggleButtons.size(); i++) {
            toggleButtons.get(i).setOnCheckedChangeListener(this);
        }
    }

    /**
     * Walks the children depth-first; a ToggleButton is not a ViewGroup, so it falls to the second
     * branch.
     */
    private List<ToggleButton> collectToggleButtons(final View view) {
        final List<ToggleButton> formatToggles = new ArrayList<ToggleButton>();

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);

                if (child instanceof ViewGroup) {
                    formatToggles.addAll(collectToggleButtons(child));
                } else if (child instanceof ToggleButton) {
                    formatToggles.add((ToggleButton) child);
                }
            }
        }

        return formatToggles;
    }

    public ToggleButton getCheckedButton() {
        return checkedButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for every change, including the ones this method causes while updating is true.
        AndroidUtil.onViewToggled(getContext(), buttonView);
        
        if (updating) {
            return;
        }

        updating = true;

        for (int i = 0; i < toggleButtons.size(); i++) {
            toggleButtons.get(i).setChecked(false);
        }

        // Restores the tapped button's state after the loop cleared it; unchecking the current
        // button leaves none checked and checkedButton null.
        buttonView.setChecked(isChecked);

        if (isChecked) {
            checkedButton = (ToggleButton) buttonView;
        } else {
            checkedButton = null;
        }

        updating = false;
    }
}
