/*
 * Shows one result row in the interest search list and lets the user open the search or subscribe
 * to its interest. execute() sets the title, wires the row click, and chooses the add-button state
 * from the logged-in user's interests. onClick checks that the query is valid, then switches on
 * the view id: the container opens StumbleActivity and the checkbox calls requestAddInterest. That
 * method swaps the icons before asking ModelCurrentUser to reload interests, and its callbacks
 * either disable the button or undo the swap.
 */
package com.obrotia.android.app.listitems.mode;

import android.os.Build;
import android.view.View;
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
import com.obrotia.android.app.model.ModelSearch;
import com.obrotia.android.app.util.AnimUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

/**
 * Represents a single "result" for the user interest search list
 */
public class ModeSearchListItem extends BaseListItem {

    /**
     * Log tag passed to every SuLog call in this class.
     */
    private static final String TAG = "ModeSearchListItem";

    /**
     * Builds the holder from the inherited view and model, so each row gets its own set of
     * looked-up child views.
     */
    @Override
    public ListItemHolder getItem() {
        return new SearchViewHolder(view, model);
    }

    /**
     * Rebinds the row each time it is shown, so every visibility and listener set here must also
     * be reset on the other branch to clear state left by a recycled row.
     */
    @Override
    public void execute() {
        ModelSearch model = (ModelSearch)getModel();
        final SearchViewHolder holder = (SearchViewHolder)getHolder();

        setText(holder.label, model.getQueryTitle());

        setupClick(holder.container);

        // add interest checkbox
        final SuContactUser cu = Registry.apiClient.loggedInUser;
        // The add button needs both a signed-in user and a non-empty query; without either it is
        // hidden with GONE, so it takes no layout space.
        if (cu != null && model.hasQueryText()) {

            // A query that is not a valid topic also hides the button, even for a signed-in user.
            if (model.getInterestModel().isValidTopic()) {
                holder.addCheckbox.setVisibility(View.VISIBLE);

                // already subscribed?
                if (cu.hasInterest(model.getQueryAsInt()) == true) {

                    // hide regular add, show the added state version
                    holder.addCheckbox.setOnClickListener(null);
                    // INVISIBLE rather than GONE keeps both icons in the same space, so swapping
                    // them does not move the layout.
                    holder.addIcon.setVisibility(View.INVISIBLE);
                    holder.addCompleteIcon.setVisibility(View.VISIBLE);
                } else {

                    // show regular add, hide the added state version
                    holder.addCheckbox.setOnClickListener(this);
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.addCompleteIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                SuLog.infoIf(false, TAG, "*** Invalid interest!");
                holder.addCheckbox.setVisibility(View.GONE);
            }

        } else {
            // do not show at all
            holder.addCheckbox.setVisibility(View.GONE);
        }

    }

    /**
     * Shared handler for the container and the checkbox; the clicked view's id chooses the action.
     */
    @Override
    public void onClick(View view) {
        ModelSearch item = (ModelSearch)getModel(view);
        SearchViewHolder holder = (SearchViewHolder)getHolder(view);

        // all buttons require valid query, so check once here
        if (!item.isValidQuery()) {
            return;
        }

        switch (view.getId()) {

            case R.id.interest_search_container:
                SuLog.infoIf(false, TAG, "onClick - interest_search_container");
                // Passes the model's data rather than the model itself to the stumble screen.
                StumbleActivity.start(activity, item.getData());
                break;

            case R.id.interest_search_add_checkbox:
                SuLog.infoIf(false, TAG, "onClick - interest_search_add_checkbox");
                requestAddInterest(holder, item);
                break;


            default:
                break;
        }
    }

    /**
     * Shows the added state before the server answers, and undoes it only if the reload fails. The
     * checkbox listener stays set until the success callback clears it.
     */
    private void requestAddInterest(final SearchViewHolder holder, final ModelSearch search) {
        SuLog.infoIf(false, TAG, "requestAddInterest");

        // update UI optimistically
        if (Build.VERSION.SDK_INT >= 16) {
            // API 16 and later fade between the icons while the container is held in transient
            // state. Older versions swap visibility at once.
            ListViewCompat.enableTransientState(holder.container);
            FadeAnim.fadeBetween(context, holder.addIcon, holder.addCompleteIcon);
        } else {
            holder.addIcon.setVisibility(View.INVISIBLE);
            holder.addCompleteIcon.setVisibility(View.VISIBLE);
        }

        // The search's interest model is sent with the listener. onCardChanged counts as success
        // and onReset as failure.
        ModelCurrentUser.getInstance().loadInterests(new ItemChangeListener() {
            @Override
            public void onCardChanged(ApiRequest request, SuDataModelSuccess success, ListChangeListener.ChangeType type, int position) {
                // turn off interest add button
                holder.addCheckbox.setOnClickListener(null);

                // The toast text is formatted with the query title, e.g. a search titled "Jazz"
                // puts "Jazz" into the success message.
                ToastUtil.showFormattedToast(R.string.notification_interest_add_one_success, new Object[]{search.getQueryTitle()});
            }

            @Override
            public void onReset() {
                // The failure toast appears even when the item is already destroyed, because the
                // destroyed check comes only after it.
                ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);

                // Skips the view rollback once the item is destroyed, since its holder views may
                // no longer belong to a live row.
                if (isDestroyed()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= 16) {
                    // Both running fades are cancelled first, so the forward fade cannot finish on
                    // top of the reverse fade and leave the added icon showing.
                    AnimUtil.cancelAnimation(holder.addIcon);
                    AnimUtil.cancelAnimation(holder.addCompleteIcon);
                    FadeAnim.fadeBetween(context, holder.addCompleteIcon, holder.addIcon);
                } else {
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.addCompleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        }, search.getInterestModel());
    }

    /**
     * Returns the layout resource this item inflates, not an index in the list.
     */
    @Override
    public int getPosition() {
        return R.layout.list_item_interests_search;
    }

    /**
     * Holds the row's child views. The checkbox is tagged with this holder, so the holder can be
     * found again from the clicked view.
     */
    public class SearchViewHolder extends ListItemHolder {

        public View container;
        public TextView label;
        public ImageView addIcon;
        public ImageView addCompleteIcon;
        public View addCheckbox;

        public SearchViewHolder(View parent, ModelBase baseModel) {
            super(parent, baseModel);

            container = parent.findViewById(R.id.interest_search_container);
            label = (TextView)parent.findViewById(R.id.interest_search_label);

            addIcon = (ImageView)parent.findViewById(R.id.interest_search_image_add);
            addCompleteIcon = (ImageView)parent.findViewById(R.id.interest_search_image_add_complete);

            addCheckbox = parent.findViewById(R.id.interest_search_add_checkbox);
            addCheckbox.setTag(this);
        }
    }
}
