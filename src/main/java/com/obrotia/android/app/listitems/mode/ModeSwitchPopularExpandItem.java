/*
 * Toggle row that expands or collapses the popular interests section, with its own labels and
 * layout. Expanding and collapsing are handled by the base class.
 */
package com.obrotia.android.app.listitems.mode;

import com.obrotia.android.app.R;

/**
 * A list item representing the "show all popular interests" button.
 */
public class ModeSwitchPopularExpandItem extends ModeSwitchBaseToggleExpandItem {

    @Override
    public String getExpandText() {
        return getString(R.string.selector_menu_modes_see_more_interests);
    }

    @Override
    public String getCollapseText() {
        return getString(R.string.selector_menu_modes_show_fewer);
    }

    /**
     * Layout resource for this row; the base holder expects the container, text and icon ids in
     * it.
     */
    @Override
    public int getPosition() {
        return R.layout.list_item_mode_switcher_popular_interest_expand;
    }
}
