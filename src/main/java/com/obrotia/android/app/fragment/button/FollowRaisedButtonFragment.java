/*
 * Drives a follow/unfollow button for the fragment's user, with text1 labelled follow and text2
 * unfollow and one of them shown at a time. A click cross-fades at once to the opposite label,
 * then sends one toggle request through the current-user model. pendingRequest holds that request
 * so that further clicks are ignored until its callback clears it. On failure the label fades back
 * and an error toast appears, and on success a toast names the user. onUserSet sets the labels
 * from the follow state, or hides the whole button when the user is the logged-in one.
 */
package com.obrotia.android.app.fragment.button;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.BaseUserFragment;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

public class FollowRaisedButtonFragment extends BaseUserFragment implements View.OnClickListener {
    private static final String TAG = "FollowRaisedButtonFragment";
    private TextView followText;
    private TextView unfollowText;
    private View button;
    private ApiRequest pendingRequest;

    @Override
    public int getLayoutId() {
        return R.layout.widget_ripple_raised_button;
    }

    @Override
    public void setupViews() {
        bindViews();
    }

    private void bindViews() {
        followText = (TextView) findView(android.R.id.text1);
        unfollowText = (TextView) findView(android.R.id.text2);
        button = findView(android.R.id.button1);
        button.setOnClickListener(this);
        followText.setText(getString(R.string.btn_action_follow));
        unfollowText.setText(getString(R.string.btn_action_unfollow));
    }

    private void updateButton() {
        SuLog.infoIf(false, TAG, "updateButton");
        // Called from onUserSet; with no user the views are left unchanged.
        if (user == null) {
            SuLog.infoIf(false, TAG, "*** mSuUser is NULL!");
            return;
        }

        // Don't need the button if the user is the logged one
        if (ModelCurrentUser.getInstance().isLoggedUser(user)) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // Exactly one label is made visible, matching the follow state the model reports.
        if (isFollowing()) {
            SuLog.infoIf(false, TAG, "*** Following.");
            followText.setVisibility(View.INVISIBLE);
            unfollowText.setVisibility(View.VISIBLE);
        } else {
            SuLog.infoIf(false, TAG, "*** Not following.");
            followText.setVisibility(View.VISIBLE);
            unfollowText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        toggleFollowState();
    }

    public void toggleFollowState() {
        // The label swaps before the request is sent, and the callbacks then keep it or fade it
        // back.
        SuLog.infoIf(false, TAG, "toggleFollowState");
        if (user == null) {
            return;
        }

        // Exit early if a request is pending
        if (pendingRequest != null) {
            // pendingRequest stays set until the success or failure callback clears it, so clicks
            // during a request send nothing.
            return;
        }

        // Visually toggle follow state
        animateToggle(isFollowing());

        // Send request
        pendingRequest = ModelCurrentUser.getInstance().toggleFollowState(
                new SuRequestObserverResultAndroid(this) {
                    public void onSuccess(ApiRequest api, SuDataModel dataModel) {
                        onResultSuccess(api, (SuDataModelSuccess) dataModel);
                    }

                    public void onFailure(ApiRequest api, SuDataModel dataModel) {
                        onResultFailed(api, (SuDataModelSuccess) dataModel);
                    }

                    public void onResultSuccess(ApiRequest api, SuDataModelSuccess success) {
                        SuLog.infoIf(false, TAG, "*** onResultSuccess[requestToggleFollowState]");
                        // isFollowing is read after the request returns, so the message matches
                        // the state the model reports at that point.
                        int messageId = isFollowing() ? R.string.notification_follow_success
                                : R.string.notification_unfollow_success;
                        ToastUtil.showFormattedToast(messageId, new Object[]{user.getDisplayName()});
                        pendingRequest = null;
                    }

                    public void onResultFailed(ApiRequest api, SuDataModelSuccess success) {
                        SuLog.infoIf(false, TAG, "*** onResultFailed[requestToggleFollowState]");
                        // Reverts to the label matching the model's state after the failure; for
                        // example, for a user still followed, false is passed and the unfollow
                        // label returns. It is skipped once the host is destroyed.
                        if (!isHostDestroyed()) {
                            animateToggle(!isFollowing());
                        }
                        ToastUtil.showRequestError(api);
                        pendingRequest = null;
                    }
                }, user, null);
    }

    private void animateToggle(boolean following) {
        SuLog.infoIf(false, TAG, "toggleFollowState: " + following);
        // Cross fade
        Animation fadeOut = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        // Fill-after keeps each label at its final opacity after the animation ends.
        fadeOut.setFillAfter(true);
        fadeIn.setFillAfter(true);
        // The fade-in starts halfway through the fade-out: if the fade-out lasted 400 ms, the
        // incoming label would begin at 200 ms and overlap its last half.
        fadeIn.setStartOffset(fadeOut.getDuration() / 2);

        // Clearing earlier animations stops a quick revert from stacking on a fade that is still
        // running.
        followText.clearAnimation();
        unfollowText.clearAnimation();

        // following is the state before the toggle, so true reveals the follow label and false
        // reveals unfollow.
        if (following) {
            followText.setVisibility(View.VISIBLE);
            unfollowText.setVisibility(View.INVISIBLE);
            followText.startAnimation(fadeIn);
            unfollowText.startAnimation(fadeOut);
        } else {
            followText.setVisibility(View.INVISIBLE);
            unfollowText.setVisibility(View.VISIBLE);
            followText.startAnimation(fadeOut);
            unfollowText.startAnimation(fadeIn);
        }
    }

    private boolean isFollowing() {
        return ModelCurrentUser.getInstance().isFollowing(user);
    }

    @Override
    public void onUserSet() {
        updateButton();
    }
}
