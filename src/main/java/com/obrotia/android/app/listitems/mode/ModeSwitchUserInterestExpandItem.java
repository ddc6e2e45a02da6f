/*
 * Toggle row that expands or collapses the user's interest list. On top of the base class's label
 * logic, it sets an arrow icon that points up when the list is expanded and down when it is
 * collapsed.
 */
package com.obrotia.android.app.listitems.mode;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelMode;

/***
 * A list item representing the "see all your user interests" button.
 */
public class ModeSwitchUserInterestExpandItem extends ModeSwitchBaseToggleExpandItem {

    @Override
    public String getExpandText() {
        return getString(R.string.selector_menu_modes_see_all_interests);
    }

    @Override
    public String getCollapseText() {
        return getString(R.string.selector_menu_modes_see_less_interests);
    }

    /**
     * Runs the base binding first, so the text and click setup are in place before the icon is
     * picked from the same expanded flag.
     */
    @Override
    public void execute() {
        super.execute();

        ModelMode item = (ModelMode) getModel();
        ToggleExpandViewHolder holder = (ToggleExpandViewHolder) getHolder();

        if (item.isExpanded()) {
            holder.icon.setImageResource(R.drawable.view_all_interests_up);
        } else {
            holder.icon.setImageResource(R.drawable.view_all_interests_down);
        }
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_mode_switcher_user_interest_expand;
    }

}
