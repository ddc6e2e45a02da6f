/*
 * Shows one of the user's interests in the mode switcher with its name and image. A tap on the
 * row's container opens StumbleActivity for that mode. Each bind rewires the click through
 * setupClick, so a recycled row opens the mode it was last bound to.
 */
package com.obrotia.android.app.listitems.mode;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelMode;
import com.obrotia.android.app.view.widget.ImageViewRemote;

/***
 * Represents a single user interest in the mode switcher.
 */
public class ModeSwitchUserInterestItem extends BaseListItem {
    @Override
    public ListItemHolder getItem() {
        return new UserInterestViewHolder(view, model);
    }

    /**
     * Rebinds the name, image and container click every time the row is shown.
     */
    @Override
    public void execute() {
        ModelMode modelMode = (ModelMode)getModel();
        UserInterestViewHolder holder = (UserInterestViewHolder)getHolder();

        setText(holder.name, modelMode.getName());
        setImage(holder.image, modelMode.getImageUrl());

        // The container is found through findView, not through the holder, because the holder does
        // not keep a reference to it.
        setupClick(findView(R.id.container));
    }

    /**
     * Only the container is wired, so every click here is a request to open the mode behind the
     * clicked view.
     */
    @Override
    public void onClick(View view) {
        StumbleActivity.start(activity, (ModelMode) getModel(view));
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_mode_switcher_user_interest;
    }

    /**
     * Keeps the remote image view and the name text view for binding in execute().
     */
    public class UserInterestViewHolder extends ListItemHolder {
        public ImageViewRemote image;
        public TextView name;

        public UserInterestViewHolder(View parent, ModelBase baseModel) {
            super(parent, baseModel);

            image = (ImageViewRemote)parent.findViewById(R.id.mode_switcher_user_interest_image);
            name = (TextView)parent.findViewById(R.id.mode_switcher_user_interest_name);
        }
    }
}
