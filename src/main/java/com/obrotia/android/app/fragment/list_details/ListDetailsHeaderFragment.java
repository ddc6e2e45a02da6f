/*
 * Fills the header of a list-details screen from a list and drives its follow or edit button.
 * setupViews looks up the views and creates an empty page model, so bindListData and the other
 * setters must be called after it. bindListData copies owner, images, title and description into
 * the views, then refreshes the button. setFollowing decides whether the button edits the list or
 * toggles following. A follow tap starts a cross-fade and a follow or unfollow request; the
 * pending-request field, shared with FollowRequestObserver, blocks further taps until the result
 * arrives.
 */
package com.obrotia.android.app.fragment.list_details;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.EditListActivity;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.fragment.button.ListDetailsRaisedButtonFragment;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuUser;

public class ListDetailsHeaderFragment extends BaseFragment {
    private static final String TAG = ListDetailsHeaderFragment.class.getSimpleName();

    /**
     * Page model for the bound list, created empty in initViews and filled by bindListData; every
     * button handler reads it.
     */
    private ModelPageList pageList;
    private ListDetailsRaisedButtonFragment followButtonFragment;
    /**
     * Non-null while a follow or unfollow call is in flight; the follow click handler ignores taps
     * until FollowRequestObserver sets it back to null.
     */
    private ApiRequest pendingFollowRequest;
    private ImageViewRemote coverImage;
    private ImageViewRemote authorImage;
    private TextView authorName;
    private TextView title;
    private TextView titleCompact;
    private TextView description;

    /**
     * Set by setFollowing; when true the button edits the list instead of toggling follow. It
     * starts false, so the follow behaviour applies until setFollowing(true).
     */
    private boolean following;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_details_header;
    }

    @Override
    public void setupViews() {
        initViews();
    }

    private void initViews() {
        SuLog.infoIf(false, TAG, "setup");
        pageList = new ModelPageList();
        coverImage = (ImageViewRemote) findView(R.id.list_cover_image);
        authorImage = (ImageViewRemote) findView(R.id.list_details_author_image);
        authorName = (TextView) findView(R.id.list_details_author_name);
        title = (TextView) findView(R.id.list_details_title);
        titleCompact = (TextView) findView(R.id.list_details_title_compact);
        description = (TextView) findView(R.id.list_details_description);
        // The button is a child fragment declared in this layout, so it is found through the child
        // fragment manager.
        followButtonFragment = (ListDetailsRaisedButtonFragment) getChildFragmentManager().findFragmentById(R.id.list_details_button_fragment);
    }

    /**
     * Views are only written when the new data has a value, so an empty title or description keeps
     * the previous text, and a description once shown is not hidden again here.
     */
    public void bindListData(SuList newList) {
        SuLog.infoIf(false, TAG, "setListData");
        pageList.setPage(newList);

        final SuUser owner = pageList.getOwner();
        if (owner != null && owner.username != null) {
            authorName.setText(owner.username);
        }

        // load images
        final String authorImageUrl = pageList.getOwnerPictureUrl();
        if (!TextUtils.isEmpty(authorImageUrl)) {
            authorImage.loadImage(authorImageUrl);
        } else {
            authorImage.showDefaultImage();
        }

        // Clearing the listener when there is no owner keeps a listener from an earlier bind from
        // opening that earlier owner's profile.
        if (owner != null) {
            authorImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    ProfileActivity.startActivityForSuUser(activity, owner);
                }
            });
        } else {
            authorImage.setOnClickListener(null);
        }

        final String titleText = pageList.getTitle();
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
            titleCompact.setText(titleText);
        }

        final String descriptionText = pageList.getDescription();
        if (!TextUtils.isEmpty(descriptionText)) {
            description.setText(descriptionText);
            description.setVisibility(View.VISIBLE);
        }

        // Runs last, after the page model holds the new list, because it reads the list's URL and
        // following flag.
        updateFollowButtons();
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
        titleCompact.setText(titleText);
    }

    /**
     * Only text and click handling change here; visibility and background are set by
     * updateFollowButtons.
     */
    public void setFollowing(boolean following) {
        this.following = following;
        if (this.following) {
            setupEditButton();
        } else {
            setupFollowButton();
        }
    }

    public void updateFollowButtons() {
        // Without a URL the button is left untouched and not made visible.
        if (!pageList.hasUrl()) {
            return;
        }

        followButtonFragment.setButtonVisible(true);
        if (following) {
            showEditButton();
        } else {
            updateFollowingState();
        }
    }

    /**
     * The subtitle is hidden because the edit state shows only the title.
     */
    private void setupEditButton() {
        followButtonFragment.getTitleText().setText(getString(R.string.btn_action_edit_list));
        followButtonFragment.getTitleText().setTextColor(Color.BLACK);
        followButtonFragment.getSubtitleText().setVisibility(View.INVISIBLE);

        followButtonFragment.setClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (pageList == null || pageList.getPage() == null) {
                    return;
                }

                EditListActivity.start(getActivity(), pageList);
            }
        });
    }

    /**
     * The title carries the follow label in black and the subtitle the unfollow label in white
     * over the following color; updateFollowingState and animateFollowChange switch which one
     * shows.
     */
    private void setupFollowButton() {
        followButtonFragment.getTitleText().setText(getString(R.string.btn_action_follow_list));
        followButtonFragment.getTitleText().setTextColor(Color.BLACK);

        followButtonFragment.getSubtitleText().setText(getString(R.string.btn_action_unfollow_list));
        followButtonFragment.getSubtitleText().setTextColor(Color.WHITE);

        followButtonFragment.setClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Taps before a list is bound, or while a previous request is still pending, are
                // ignored so two requests for the same list cannot overlap.
                if (pageList == null || pageList.getPage() == null || pendingFollowRequest != null) {
                    return;
                }

                final SuList pageList = ListDetailsHeaderFragment.this.pageList.getPage();
                final SuContactUser apiUser = Registry.apiClient.loggedInUser;
                final boolean oldFollow = pageList.following;

                // The animation plays before the request, so the button switches at once;
                // FollowRequestObserver plays it back if the request fails. With no logged-in user
                // the animation still runs, but no request is sent and the pending field stays
                // null.
                animateFollowChange(oldFollow);

                if (apiUser != null) {
                    // The list's current flag picks the call: a followed list gets unfollowList,
                    // otherwise followList.
                    if (oldFollow) {
                        pendingFollowRequest = Registry.apiClient.unfollowList(
                                new FollowRequestObserver(),
                                pageList,
                                apiUser);
                    } else {
                        pendingFollowRequest = Registry.apiClient.followList(
                                new FollowRequestObserver(),
                                pageList,
                                apiUser);
                    }
                }
            }
        });
    }

    /**
     * Only the title's visibility changes; its text and listener come from setupEditButton through
     * setFollowing.
     */
    private void showEditButton() {
        followButtonFragment.getTitleText().setVisibility(View.VISIBLE);
    }

    /**
     * Matches the button to the stored following flag without animation. Following shows the
     * subtitle over the following color; otherwise the title shows, and the background is left as
     * it was.
     */
    private void updateFollowingState() {
        if (pageList.getPage().following) {
            followButtonFragment.getTitleText().setVisibility(View.INVISIBLE);
            followButtonFragment.getSubtitleText().setVisibility(View.VISIBLE);
            followButtonFragment.getButtonContainer()
                    .setBackgroundColor(getResources().getColor(R.color.list_details_following_color));

        } else {
            followButtonFragment.getTitleText().setVisibility(View.VISIBLE);
            followButtonFragment.getSubtitleText().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * oldFollow is the state being left. With a fade-out lasting D milliseconds, the fade-in and
     * the background color tween both start at D/2, so the incoming label and color overlap the
     * second half of the outgoing fade.
     */
    private void animateFollowChange(boolean oldFollow) {
        final Animation followToUnfollow = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        final Animation unfollowToFollow = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        // Fill-after keeps each label at its final alpha after the animation ends.
        followToUnfollow.setFillAfter(true);
        unfollowToFollow.setFillAfter(true);
        unfollowToFollow.setStartOffset(followToUnfollow.getDuration() / 2);

        // Stops the animations from an earlier toggle so a quick second tap starts from a clean
        // state.
        followButtonFragment.getTitleText().clearAnimation();
        followButtonFragment.getSubtitleText().clearAnimation();

        final int fromValue;
        final int targetValue;
        // Leaving the following state fades the background from the following color to
        // transparent, fades the title in and the subtitle out; the else branch does the reverse.
        if (oldFollow) {
            // switch to unfollow
            fromValue = getResources().getColor(R.color.list_details_following_color);
            targetValue = getResources().getColor(android.R.color.transparent);

            followButtonFragment.getTitleText().setVisibility(View.VISIBLE);
            followButtonFragment.getSubtitleText().setVisibility(View.INVISIBLE);
            followButtonFragment.getTitleText().startAnimation(unfollowToFollow);
            followButtonFragment.getSubtitleText().startAnimation(followToUnfollow);
        } else {
            // switch to follow
            fromValue = getResources().getColor(android.R.color.transparent);
            targetValue = getResources().getColor(R.color.list_details_following_color);

            followButtonFragment.getTitleText().setVisibility(View.INVISIBLE);
            followButtonFragment.getSubtitleText().setVisibility(View.VISIBLE);
            followButtonFragment.getTitleText().startAnimation(followToUnfollow);
            followButtonFragment.getSubtitleText().startAnimation(unfollowToFollow);
        }

        // ArgbEvaluator interpolates alpha, red, green and blue separately, which is what lets the
        // background fade to and from transparent.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                fromValue,
                targetValue);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                followButtonFragment.getButtonContainer()
                        .setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.setStartDelay(followToUnfollow.getDuration() / 2);
        colorAnimation.start();
    }

    /**
     * A null or empty URL shows the default image instead of loading one.
     */
    public void setCoverImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            coverImage.loadImage(imageUrl);
        } else {
            coverImage.showDefaultImage();
        }
    }

    public void setCoverTransitionName(String transitionName) {
        // Transition names exist only from API 21, so on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coverImage.setTransitionName(transitionName);
        }
    }

    /**
     * Handles the result of a follow or unfollow request started by the follow button.
     */
    private class FollowRequestObserver extends SuRequestObserverAndroid<SuDataModelSuccess> {
        @Override public void onResult(ApiRequest request, SuDataModelSuccess result) {
            // Once detached from its activity the fragment has no views to update, so the result
            // is dropped.
            if (getActivity() == null) return;

            SuList pageList = ListDetailsHeaderFragment.this.pageList.getPage();
            // The list's flag as it stands when the result arrives; both the toast choice and the
            // rollback animation depend on it.
            final boolean wasFollowing = pageList.following;

            // An incomplete request replays animateFollowChange with the opposite of the current
            // flag and shows the request error.
            if (!request.isCompleted()) {
                animateFollowChange(!wasFollowing);
                ToastUtil.showRequestError(request);
            } else {
                final int messageFormatId = wasFollowing ?
                        R.string.notification_follow_success : R.string.notification_unfollow_success;
                ToastUtil.showFormattedToast(messageFormatId, pageList.name);
            }

            // Cleared after both outcomes, which re-enables the follow click handler.
            pendingFollowRequest = null;
        }
    }
}
