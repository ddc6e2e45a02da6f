/*
 * Shows one row of popular interest cards, each of which can open its interest or add it to the
 * user's interests. PopularViewHolder gives each child of the root layout its own
 * InterestCardViewHolder, paired with the model for the same index. execute() shows only the cards
 * that have a model and picks each card's add-icon state from the logged-in user's interests. A
 * click on a card's container opens StumbleActivity. A click on its checkbox runs
 * requestAddInterest, which turns off the checkbox, swaps the icons, and restores both if the
 * interest reload fails.
 */
package com.obrotia.android.app.listitems.mode;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.anim.FadeAnim;
import com.obrotia.android.app.compat.ListViewCompat;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ItemChangeListener;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelMode;
import com.obrotia.android.app.util.AnimUtil;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

/**
 * A list item representing a row of popular interest cards.
 */
public class ModeSwitchPopularItem extends BaseListItem {

    /**
     * Builds the row holder, which also builds every card holder and pairs each with its model.
     */
    @Override
    public ListItemHolder getItem() {
        return new PopularViewHolder(view, model);
    }

    @Override
    public void execute() {
        final PopularViewHolder holder = (PopularViewHolder)getHolder();

        final SuContactUser cu = Registry.apiClient.loggedInUser;

        // set each card's value
        final int children = holder.root.getChildCount();
        for (int index = 0; index < children; ++index) {
            View child = holder.root.getChildAt(index);
            InterestCardViewHolder cardHolder = holder.cards[index];
            ModelMode cardData = (ModelMode)cardHolder.model;

            // Each card starts hidden and is shown only after its checks pass, so a recycled card
            // with no data stays hidden.
            setVisible(child, false);

            // A card past the end of the popular list has no model and is skipped while still
            // hidden.
            if (cardHolder == null || cardData == null) {
                continue;
            }

            // show the card only when it has data
            child.setVisibility(View.VISIBLE);

            setText(cardHolder.name, cardData.getName());
            setImage(cardHolder.image, cardData.getImageUrl());
            // Both listeners are set again on every bind, which also restores a checkbox that an
            // earlier add turned off.
            cardHolder.container.setOnClickListener(this);
            cardHolder.addCheckbox.setOnClickListener(this);

            // already added, show the completed state
            if (cu != null && cu.hasInterest(cardData.getInterestId())) {
                // show completed icon, hide add icon
                cardHolder.addCompleteIcon.setVisibility(View.VISIBLE);
                cardHolder.addIcon.setVisibility(View.INVISIBLE);
            } else {
                // show add icon, hide completed icon
                cardHolder.addCompleteIcon.setVisibility(View.INVISIBLE);
                cardHolder.addIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The clicked view's tag is the card holder, so the model and holder returned here belong to
     * that one card, not to the whole row.
     */
    @Override
    public void onClick(View view) {
        final ModelMode item = (ModelMode)getModel(view);
        final InterestCardViewHolder holder = (InterestCardViewHolder)getHolder(view);

        switch (view.getId()) {
            // The container id is shared by every card, so the tagged holder is what tells one
            // card from another.
            case R.id.container:
                StumbleActivity.start(activity, item);
                break;

            case R.id.interest_card_add_checkbox:
                requestAddInterest(holder, item);
                break;

            default:
                break;
        }
    }

    /**
     * Turns off only this card's checkbox; the other cards in the row can still be tapped.
     */
    private void requestAddInterest(final InterestCardViewHolder holder, final ModelMode mode) {
        // turn off checkbox, it's a one-time use action
        holder.addCheckbox.setOnClickListener(null);

        // show temporary icon
        if (Build.VERSION.SDK_INT >= 16) {
            // On API 16 and later the container is held in transient state while the icons fade.
            // Older versions swap visibility at once.
            ListViewCompat.enableTransientState(holder.container);
            FadeAnim.fadeBetween(context, holder.addIcon, holder.addCompleteIcon);
        } else {
            holder.addIcon.setVisibility(View.INVISIBLE);
            holder.addCompleteIcon.setVisibility(View.VISIBLE);
        }

        // Success is reported through onCardChanged and failure through onReset.
        ModelCurrentUser.getInstance().loadInterests(new ItemChangeListener() {
            @Override
            public void onCardChanged(ApiRequest request, SuDataModelSuccess success, ListChangeListener.ChangeType type, int position) {
                // The toast text is formatted with the mode's name.
                ToastUtil.showFormattedToast(R.string.notification_interest_add_one_success, new Object[] {mode.getName()});
            }

            @Override
            public void onReset() {
                // The failure toast is shown before the destroyed check, so it still appears after
                // the item is gone.
                ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);

                if (isDestroyed()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= 16) {
                    // Cancelling both fades first keeps the earlier fade from ending over the
                    // rollback.
                    AnimUtil.cancelAnimation(holder.addIcon);
                    AnimUtil.cancelAnimation(holder.addCompleteIcon);
                    FadeAnim.fadeBetween(context, holder.addCompleteIcon, holder.addIcon);
                } else {
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.addCompleteIcon.setVisibility(View.INVISIBLE);
                }

                // restore original onClick listener
                holder.addCheckbox.setOnClickListener(ModeSwitchPopularItem.this);

            }
        }, mode.getInterestModel());
    }

    /**
     * Layout resource for this row; its root must hold the card children that the holder reads.
     */
    @Override
    public int getPosition() {
        return R.layout.list_item_mode_switcher_popular_interest;
    }

    public class PopularViewHolder extends ListItemHolder {

        /**
         * Container whose child count sets how many cards the row has.
         */
        public ViewGroup root;
        public InterestCardViewHolder[] cards;

        public PopularViewHolder(View view, ModelBase model) {
            super(view, model);

            ModelMode segmentModel = (ModelMode)model;

            root = (ViewGroup)view.findViewById(R.id.list_item_interest_card_root);

            // create holder for each child
            cards = new InterestCardViewHolder[root.getChildCount()];

            for (int index = 0; index < cards.length; index++) {
                // The model for each card comes from the row's model by position, e.g. child 2
                // gets popular interest 2. If that returns null, execute keeps the card hidden.
                ModelMode modelMode = segmentModel.getPopularInterest(index);
                cards[index] = new InterestCardViewHolder(root.getChildAt(index), modelMode);
            }
        }
    }

    /**
     * Holds one card's views. The container and the checkbox are both tagged with this holder, so
     * a click on either leads back to this card.
     */
    public class InterestCardViewHolder extends ListItemHolder {
        public View container;
        public TextView name;
        public ImageViewRemote image;
        public ImageView addIcon;
        public ImageView addCompleteIcon;
        public View addCheckbox;

        public InterestCardViewHolder(View parent, ModelBase baseModel) {
            super(parent, baseModel);

            name = (TextView)parent.findViewById(R.id.interest_card_name);
            image = (ImageViewRemote)parent.findViewById(R.id.interest_card_image);

            addIcon = (ImageView)parent.findViewById(R.id.interest_card_image_add);
            addCompleteIcon = (ImageView)parent.findViewById(R.id.interest_card_image_add_complete);

            container = parent.findViewById(R.id.container);
            container.setTag(this);

            addCheckbox = parent.findViewById(R.id.interest_card_add_checkbox);
            addCheckbox.setTag(this);
        }
    }
}
