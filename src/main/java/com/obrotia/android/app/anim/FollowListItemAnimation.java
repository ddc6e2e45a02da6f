/*
 * Switches a follow list row between its follow button, its progress view and its following label,
 * with an optional crossfade. showFollowButton puts the row into the in-progress state.
 * updateFollowState shows either the button again or the label, depending on whether the current
 * user follows the item's user.
 */
package com.obrotia.android.app.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrotia.android.app.listitems.ActivityCenterFollowHolder;
import com.obrotia.android.app.model.ActivityItem;
import com.obrotia.android.app.model.ModelCurrentUser;

public class FollowListItemAnimation {

    public static void showFollowButton(Context context, ActivityCenterFollowHolder holder, boolean animated) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.followButton.setVisibility(View.INVISIBLE);

        if (animated) {
            Animation fadeout = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            Animation fadein = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

            // Fill-after keeps each view at its final alpha when the animation ends, so the
            // faded-out view stays invisible.
            fadeout.setFillAfter(true);
            fadein.setFillAfter(true);

            // The fade-in starts halfway through the fade-out; a 400 ms fade-out would delay it by
            // 200 ms.
            fadein.setStartOffset(fadeout.getDuration() / 2);

            holder.progressView.startAnimation(fadein);
            holder.followButton.startAnimation(fadeout);
        }
    }


    public static void updateFollowState(Context context, ActivityCenterFollowHolder holder, boolean animated) {

        // holder.item must be an ActivityItem, or this cast throws ClassCastException.
        ActivityItem item = (ActivityItem) holder.item;

        if (!ModelCurrentUser.getInstance().isFollowing(item.getUser()) ) {
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.followButton.setVisibility(View.VISIBLE);
            // Clearing the animations discards the fill-after alpha left by showFollowButton, so
            // the visibility changes above show up.
            holder.followButton.clearAnimation();
            holder.progressView.clearAnimation();

        } else {
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.followButton.setVisibility(View.INVISIBLE);
            holder.followingLabel.setVisibility(View.VISIBLE);
            // Fills a string resource with the followed user's name.
            holder.followingLabel.setText(String.format(context.getString(2131623957), item.getUser().getName()));

            if (animated) {
                Animation fadeout = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                Animation fadein = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

                fadeout.setFillAfter(true);
                fadein.setFillAfter(true);

                fadein.setStartOffset(fadeout.getDuration() / 2);

                holder.followingLabel.startAnimation(fadein);
                holder.progressView.startAnimation(fadeout);
            }
        }
    }

}
