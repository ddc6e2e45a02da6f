/*
 * Shows a section title in the mode switcher, using the model's name, and disables the row's
 * container so the title row is not interactive. No click handler is set up.
 */
package com.obrotia.android.app.listitems.mode;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelMode;

/***
 * Represents a list item that shows a title.
 */
public class ModeSwitchTitleItem extends BaseListItem {

    @Override
    public ListItemHolder getItem() {
        return new TitleViewHolder(view, model);
    }

    @Override
    public void execute() {
        ModelMode modelMode = (ModelMode)getModel();
        TitleViewHolder holder = (TitleViewHolder)getHolder();

        setText(holder.title, modelMode.getName());
        // Disabling the container keeps the header from behaving like a pressable entry, unlike
        // the interest rows around it.
        findView(R.id.container).setEnabled(false);
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_mode_switcher_title;
    }

    /**
     * Holds only the title text view. It reuses the user-interest name id, so the title layout
     * must contain that id.
     */
    public class TitleViewHolder extends ListItemHolder {
        public TextView title;

        public TitleViewHolder(View parent, ModelBase baseModel) {
            super(parent, baseModel);

            title = (TextView)parent.findViewById(R.id.mode_switcher_user_interest_name);
        }
    }
}
