/*
 * Shared base for mode-switcher rows that expand or collapse a section. execute() picks the
 * subclass's expand or collapse text from the model's expanded flag and marks the text selected
 * when expanded. onClick flips that flag and then calls an optional outside listener, which can
 * rebuild the list.
 */
package com.obrotia.android.app.listitems.mode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelMode;

public abstract class ModeSwitchBaseToggleExpandItem extends BaseListItem {
    /**
     * Optional callback run after the toggle. It may be null, in which case only the model flag
     * changes.
     */
    private View.OnClickListener clickListener;

    @Override
    public ListItemHolder getItem() {
        return new ToggleExpandViewHolder(view, model);
    }

    @Override
    public void execute() {
        ModelMode item = (ModelMode) getModel();
        ToggleExpandViewHolder holder = (ToggleExpandViewHolder) getHolder();

        String text;
        // When expanded, the row offers to collapse, so the collapse text is shown and the text
        // view is marked selected for its selected-state styling.
        if (item.isExpanded()) {
            text = getCollapseText();
            holder.text.setSelected(true);
        } else {
            text = getExpandText();
            holder.text.setSelected(false);
        }

        // The model is stored on the container's tag, which the click path uses to find it again.
        holder.container.setTag(item);
        setText(holder.text, text);
        setupClick(holder.container);
    }

    /**
     * Set this before clicks happen; onClick reads it after flipping the flag.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        ModelMode item = (ModelMode) getModel(view);
        // Flips the model first, so the listener sees the new state when it runs.
        item.toggleExpanded();

        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Subclasses supply the label shown while collapsed; getCollapseText supplies the label shown
     * while expanded.
     */
    public abstract String getExpandText();

    public abstract String getCollapseText();

    public class ToggleExpandViewHolder extends ListItemHolder {
        public View container;
        public TextView text;
        public ImageView icon;

        public ToggleExpandViewHolder(View parent, ModelBase baseModel) {
            super(parent, baseModel);

            container = parent.findViewById(R.id.container);
            text = (TextView) parent.findViewById(R.id.toggle_expand_text);
            icon = (ImageView) parent.findViewById(R.id.toggle_expand_icon);
        }
    }
}
