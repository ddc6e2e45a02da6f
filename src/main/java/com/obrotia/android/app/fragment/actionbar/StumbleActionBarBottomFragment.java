/*
 * Runs the bottom action bar for the page being viewed, with stumble, like, dislike, add-to-list
 * and a share menu. setupViews binds the buttons and sends all their clicks and long clicks back
 * to this fragment, and onClick dispatches them by view id. A rating is written to urlModel and to
 * the button selection straight away, before the server answers; the request observer later calls
 * onRatingResult, which adjusts the logged-in user's like counters or shows an error toast.
 * setUrlModel supplies the current page, and until it is called a default-constructed ModelUrl is
 * used.
 */
package com.obrotia.android.app.fragment.actionbar;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.b.ActionKind;
import com.obrotia.android.app.c.AddToListMenu;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.ItemFilter;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.springmenu.SpringMenuClickListener;
import com.obrotia.android.app.util.AppRater;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.app.util.share.ShareUtility;
import com.obrotia.android.app.view.widget.button.RippleMenuPopupButton;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class StumbleActionBarBottomFragment extends BaseFragment implements
        View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "StumbleActionBarBottomFragment";

    /**
     * Tells metrics which vote was cast, and tells onRatingResult which way to move the like
     * counters.
     */
    public enum RateAction {
        LIKE, DISLIKE, UN_RATE
    }

    private View stumbleButton;
    private View likeButton;
    private View dislikeButton;
    private View addToListButton;

    private SpringMenuClickListener shareCurve;
    private AddToListMenu addToListMenu;

    /**
     * Starts non-null so the rating and share paths can call hasLink without a null check before
     * setUrlModel runs.
     */
    private ModelUrl urlModel = new ModelUrl();
    /**
     * The stumble button calls whatever handler was last passed to setStumbleHandler; until then
     * it is ItemFilter.NO_OP.
     */
    private ItemFilter stumbleHandler = ItemFilter.NO_OP;

    @Override
    public int getLayoutId() {
        return R.layout.ab_custom_bottom_ab_add_list_icon;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // addToListMenu is built only when the add-to-list view is a RippleMenuPopupButton, so the
        // popup is refreshed only in that case.
        if (addToListMenu != null && addToListButton instanceof RippleMenuPopupButton) {
            ((RippleMenuPopupButton) addToListButton).refreshPopup();
        }
    }

    @Override
    public void setupViews() {
        SuLog.debug(false, TAG, "onPostViewCreated");
        // Binding must happen before initShareCurve and before any updateButtonStates call, since
        // those use the bound fields.
        bindViews();
        initShareCurve();
    }

    private void bindViews() {
        stumbleButton  = findView(R.id.ab_custom_bottom_stumble);
        addToListButton = findView(R.id.ab_custom_bottom_add_to_list);
        likeButton     = findView(R.id.ab_custom_bottom_like);
        dislikeButton  = findView(R.id.ab_custom_bottom_dislike);

        ViewUtil.setOnClickListenerSafe(stumbleButton, this);
        ViewUtil.setOnClickListenerSafe(likeButton,    this);
        ViewUtil.setOnClickListenerSafe(dislikeButton, this);
        ViewUtil.setOnClickListenerSafe(addToListButton, this);

        ViewUtil.setOnLongClickListenerSafe(likeButton, this);
        ViewUtil.setOnLongClickListenerSafe(dislikeButton, this);
        ViewUtil.setOnLongClickListenerSafe(addToListButton, this);
        // The popup menu is used only with the ripple button; any other view type falls back to
        // AddToListDialog in onActionClick.
        if (addToListButton instanceof RippleMenuPopupButton) {
            addToListMenu = new AddToListMenu(getActivity(), (RippleMenuPopupButton)addToListButton);
        }
    }

    private void initShareCurve() {
        View shareCurveRoot = findView(R.id.ab_custom_bottom_share_curve_root);
        if (shareCurveRoot != null) {
            shareCurve = new SpringMenuClickListener(shareCurveRoot);
        }
        // Each share button gets both listeners; onClick sends all five to handleShare, and
        // onLongClick shows a label toast for each.
        for (int id : new int[] {R.id.button_share_sms, R.id.button_share_facebook, R.id.button_share_twitter,
                R.id.button_share_send_to, R.id.button_share_more_options}) {
            ViewUtil.setOnClickListenerSafe(findView(id), this);
            ViewUtil.setOnLongClickListenerSafe(findView(id), this);
        }
    }

    @Override
    public void onResumeRefresh() {
        updateButtonStates();
    }

    public void updateButtonStates() {
        // Both buttons are cleared first so that a model without a link, or with a rating other
        // than 1 or -1, leaves neither selected.
        likeButton.setSelected(false);
        dislikeButton.setSelected(false);

        if (!urlModel.hasLink()) {
            return;
        }

        int rating = urlModel.getRating();
        if (rating == 1) {
            likeButton.setSelected(true);
        } else if (rating == -1) {
            dislikeButton.setSelected(true);
        }
    }

    /**
     * Toggles the like. For example, a current rating of 1 sends an unrate, stores 0 and returns
     * 0, while a rating of 0 or -1 sends rateUrlUp, stores 1 and returns 1. Without a link nothing
     * is sent and 0 is returned, though the vote metric is still reported.
     */
    public int rateLike() {
        SuMetrics.reportVote(urlModel, RateAction.LIKE);

        int rating = 0;
        if (urlModel.hasLink()) {
            if (urlModel.getRating() == 1) {
                unrate(urlModel.getLink());
            } else {
                ToastUtil.showToastResource(R.string.notification_like);
                Registry.apiClient.rateUrlUp(
                        new SuRequestObserverAndroid<UrlModel>() {
                            @Override
                            public void onResult(ApiRequest request, UrlModel result) {
                                StumbleActionBarBottomFragment.this.onRatingResult(request, RateAction.LIKE);
                            }
                        },
                        urlModel.getLink(),
                        urlModel.getRawTitle());
                rating = 1;
            }
            // The new rating is stored before the server replies, so the buttons reflect it at
            // once even if the request later fails.
            urlModel.setRating(rating);
        }
        updateButtonStates();
        return rating;
    }

    /**
     * Mirrors rateLike: a current rating of -1 unrates and returns 0; otherwise it sends
     * rateUrlDown, stores -1 and returns -1.
     */
    public int rateDislike() {
        SuMetrics.reportVote(urlModel, RateAction.DISLIKE);
        int rating = 0;
        if (urlModel.hasLink()) {
            if (urlModel.getRating() == -1) {
                unrate(urlModel.getLink());
            } else {
                ToastUtil.showToastResource(R.string.notification_dislike);
                // Read before setRating below overwrites it. It records whether this dislike
                // replaces an existing like.
                final boolean likeRemoved = urlModel.getRating() == 1;
                Registry.apiClient.rateUrlDown(
                        new SuRequestObserverAndroid<UrlModel>() {
                            @Override
                            public void onResult(ApiRequest request, UrlModel result) {
                                // The like counters change only when a like was replaced, and
                                // failures still reach onRatingResult for the error toast. A plain
                                // successful dislike only notifies AppRater.
                                if (likeRemoved || !request.isCompleted()) {
                                    StumbleActionBarBottomFragment.this.onRatingResult(request, RateAction.DISLIKE);
                                } else {
                                    AppRater.onPageRated(getActivity());
                                }
                            }
                        },
                        urlModel.getLink(),
                        urlModel.getRawTitle());

                rating = -1;
            }
            urlModel.setRating(rating);
        }

        updateButtonStates();
        return rating;
    }

    private void unrate(String urlId) {
        // unrate is called before the caller resets the rating to 0, so this still sees the old
        // rating. Removing a dislike triggers no counter change and no success callback.
        final boolean likeRemoved = urlModel.getRating() == 1;
        Registry.apiClient.removeUrlRating(
                new SuRequestObserverAndroid<UrlModel>() {
                    @Override
                    public void onResult(ApiRequest request, UrlModel result) {
                        if (likeRemoved || !request.isCompleted()) {
                            StumbleActionBarBottomFragment.this.onRatingResult(request, RateAction.UN_RATE);
                        }
                    }
                },
                urlId);
    }

    protected void onRatingResult(ApiRequest request, RateAction rateAction) {
        if (request.isCompleted()) {
            updateRatingCount(rateAction);
            // Removing a rating never counts as rating a page for AppRater.
            if (rateAction != RateAction.UN_RATE) AppRater.onPageRated(getActivity());
        } else {
            ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);
        }
    }

    /**
     * Every non-LIKE action decrements the counters. Callers reach this for DISLIKE or UN_RATE
     * only when a like was removed, so the counters track likes only.
     */
    private void updateRatingCount(RateAction rateAction) {
        if (rateAction == RateAction.LIKE) {
            try {
                // The size update sits inside the try, but the likesCount change below sits
                // outside it under the same null check. That means likesCount still changes if the
                // size update throws.
                if (Registry.apiClient.loggedInUser != null && Registry.apiClient.loggedInUser.likes != null) {
                    int curCount = Registry.apiClient.loggedInUser.likes.getSize();
                    Registry.apiClient.loggedInUser.likes.setSize(curCount + 1);
                    Registry.apiClient.loggedInUser.likes.setState((short) 0);
                }
            } catch (Exception e) {
                SuLog.error(TAG, "onSuccess " + rateAction.name(), e);
            }
            if (Registry.apiClient.loggedInUser != null && Registry.apiClient.loggedInUser.likes != null) {
                Registry.apiClient.loggedInUser.likesCount++;
            }
        } else {
            try {
                if (Registry.apiClient.loggedInUser != null && Registry.apiClient.loggedInUser.likes != null) {
                    int curCount = Registry.apiClient.loggedInUser.likes.getSize();
                    Registry.apiClient.loggedInUser.likes.setSize(curCount - 1);
                    Registry.apiClient.loggedInUser.likes.setState((short) 0);
                }
            } catch (Exception e) {
                SuLog.error(TAG, "onSuccess " + rateAction.name(), e);
            }
            if (Registry.apiClient.loggedInUser != null && Registry.apiClient.loggedInUser.likes != null) {
                Registry.apiClient.loggedInUser.likesCount--;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_custom_bottom_stumble:
                // Stumble clicks bypass onActionClick and go straight to the injected handler.
                stumbleHandler.accept(ActionKind.STUMBLE);
                break;
            case R.id.ab_custom_bottom_add_to_list:
                onActionClick(view);
                break;
            case R.id.ab_custom_bottom_like:
                onActionClick(view);
                break;
            case R.id.ab_custom_bottom_dislike:
                onActionClick(view);
                break;
            case R.id.button_share_sms:
            case R.id.button_share_facebook:
            case R.id.button_share_twitter:
            case R.id.button_share_send_to:
            case R.id.button_share_more_options:
                handleShare(view);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ab_custom_bottom_add_to_list:
                ToastUtil.showToastResource(R.string.long_click_toast_add_to_list);
                break;
            case R.id.ab_custom_bottom_like:
                ToastUtil.showToastResource(R.string.long_click_toast_like);
                break;
            case R.id.ab_custom_bottom_dislike:
                ToastUtil.showToastResource(R.string.long_click_toast_dislike);
                break;
            case R.id.button_share_facebook:
                ToastUtil.showToastResource(R.string.menu_share_facebook);
                break;
            case R.id.button_share_twitter:
                ToastUtil.showToastResource(R.string.menu_share_twitter);
                break;
            case R.id.button_share_sms:
                ToastUtil.showToastResource(R.string.menu_share_sms);
                break;
            case R.id.button_share_more_options:
                ToastUtil.showToastResource(R.string.menu_share_more);
                break;
            case R.id.button_share_send_to:
                ToastUtil.showToastResource(R.string.menu_share_email);
                break;
            default:
                // do nothing
                break;
        }
        return true; // consumes the long click
    }

    private void handleShare(View view) {
        // Sharing needs both a link and a non-empty raw title; otherwise the click is silently
        // ignored.
        if (!this.urlModel.hasLink() || TextUtils.isEmpty(this.urlModel.getRawTitle())) {
            return;
        }
        // The shared content comes from urlModel's item, not from which share button was tapped.
        ShareUtility.shareNatively(this.urlModel.getItem(), getActivity());
    }

    private void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.ab_custom_bottom_add_to_list:
                SuMetricEnum.send(MetricAction.TAP_ADD_TO_LIST);

                // The menu is rebuilt on every tap so it reflects the lists as they are now, and
                // the click is then forwarded to the button so it opens its popup.
                if (addToListMenu != null && addToListButton instanceof RippleMenuPopupButton) {
                    addToListMenu.buildMenu();
                    ((RippleMenuPopupButton) addToListButton).onClick(view); // mimic user's click
                } else {
                    // The dialog fallback needs a link; without one the tap only sends the metric.
                    if (urlModel.hasLink()) {
                        AddToListDialog.show(getActivity(), urlModel.getItem());
                    }
                }
                break;
            case R.id.ab_custom_bottom_like:
                rateLike();
                break;
            case R.id.ab_custom_bottom_dislike:
                rateDislike();
                break;
            default:
                break; // do nothing
        }
    }

    /**
     * Any ItemFilter may be set here. Stumble clicks are handled only through this handler.
     */
    public void setStumbleHandler(ItemFilter stumbleHandler) {
        this.stumbleHandler = stumbleHandler;
    }

    public void setUrlModel(ModelUrl urlModel) {
        // Button selection is not refreshed here; it updates on onResumeRefresh or after a rating
        // call.
        this.urlModel = urlModel;

        if (addToListMenu != null) {
            // Keeps the popup's selected list in step with the new page's item, but only when the
            // ripple menu exists.
            addToListMenu.setSelectedList(urlModel.getItem());
        }
    }
}
