/*
 * Snack bar container that shows conversation snacks one at a time, each with a title, a sender
 * name, an avatar and an optional image, and that the user can swipe right to dismiss. The
 * overridden a method adds each snack's holder to a and displays it at once only when it is the
 * only entry. The listener from getAnimationListener clears the views, polls a, and then either
 * hides the container or shows the holder from a.peek(). displaySnack fills the holder's views
 * from the ConversationSnack fields, sets the duration of animation c and starts it, and posts f
 * when holder.d.a is positive.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackContainer;
import com.obrotia.android.app.R;

public class ConversationSnackContainer extends SnackContainer {
    public ConversationSnackContainer(Context context) {
        super(context);
    }

    public ConversationSnackContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationSnackContainer(ViewGroup view) {
        super(view);
    }

    @Override
    protected Animation.AnimationListener getAnimationListener() {
        return new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                removeAllViews();
                // Views are cleared and d reset before a is polled, so the next snack starts in
                // the unswiped state.
                d = false;

                if (!a.isEmpty()) b(a.poll());

                // If a is left empty the container is hidden; otherwise the head entry is
                // displayed without the immediate flag.
                if (a()) setVisibility(View.GONE);
                else showSnack((SnackViewHolder) a.peek());
            }

            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    protected void showSnack(SnackViewHolder holder) {
        displaySnack(holder, false);
    }

    @Override
    public void a(com.github.mrengineer13.snackbar.a snack, View snackView,
            com.github.mrengineer13.snackbar.b.d style, boolean immediately) {
        // Detach the view from any other parent before queueing it here
        if (snackView.getParent() != null && snackView.getParent() != this) {
            ((ViewGroup) snackView.getParent()).removeView(snackView);
        }
        SnackViewHolder holder = new SnackViewHolder(snack, snackView, style);
        a.offer(holder);
        // The holder is displayed only when it is the sole entry in a; holders added behind it
        // wait for the animation listener.
        if (a.size() == 1) {
            displaySnack(holder, immediately);
        }
    }

    protected void displaySnack(final SnackViewHolder holder, boolean immediately) {
        setVisibility(View.VISIBLE);
        c(holder);
        addView(holder.a);

        // The holder's snack must be a ConversationSnack, or this cast fails.
        final ConversationSnack snack = ((ConversationSnack) holder.d);

        holder.titleView.setText(snack.conversationId);
        holder.participantCountView.setText(snack.senderName);
        // An empty URL clears the image instead of loading one, so no earlier picture stays shown.
        if (!TextUtils.isEmpty(snack.avatarUrl)) {
            holder.avatarView.loadImage(snack.avatarUrl);
        } else {
            holder.avatarView.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(snack.messageUrl)) {
            holder.imageView.loadImage(snack.messageUrl);
        } else {
            holder.imageView.setImageDrawable(null);
        }
        if (holder.d.i != null) {
            holder.a.setBackgroundColor(holder.d.i.getDefaultColor());
        }

        if (holder.d.c > 0) {
            // A positive holder.d.c replaces the snack view's layout height with the value a
            // returns for it.
            holder.a.getLayoutParams().height = a(holder.d.c);
        }

        // With immediately set, animation c runs with zero duration; otherwise it runs for 300 ms.
        if (immediately) {
            c.setDuration(0);
        } else {
            c.setDuration(300);
        }

        startAnimation(c);
        if (holder.d.a > 0) postDelayed(f, holder.d.a);
        holder.a.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event1) {
                float x = event1.getX();
                switch (event1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // e keeps the x position of the touch-down, relative to the snack view.
                        e = x;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int[] location = new int[2];
                        holder.a.getLocationInWindow(location);
                        // The first move to the right of the down point while d is false starts
                        // dismissal. Setting d makes later moves in the same gesture do nothing
                        // until the animation listener clears it.
                        if ((!d)
                                && (x
                                > e)) {
                            d = true;
                            // Removes the pending f, passes the holder to b, starts animation b
                            // and empties a, so no later snack follows this swipe.
                            ConversationSnackContainer.this.removeCallbacks(f);
                            ConversationSnackContainer.this.b(holder);
                            ConversationSnackContainer.this.startAnimation(b);
                            if (!a.isEmpty())
                                a.clear();
                        }
                        break;
                    default:
                        break;
                }

                // Returning true consumes every touch on the snack view.
                return true;
            }
        });
    }

    @Override
    protected int getContainerId() {
        return R.id.conversation_snack_container;
    }

    private static class SnackViewHolder extends com.github.mrengineer13.snackbar.SnackContainer.a {

        public final TextView titleView;
        public final TextView participantCountView;
        public final ImageViewRemote avatarView;
        public final ImageViewRemote imageView;

        public SnackViewHolder(com.github.mrengineer13.snackbar.a snack, View v,
                com.github.mrengineer13.snackbar.b.d style) {
            super(snack, v, style);
            titleView = (TextView) v.findViewById(R.id.conversation_snackbar_title);
            participantCountView = (TextView) v.findViewById(R.id.conversation_snackbar_participant_count);
            avatarView = (ImageViewRemote) v.findViewById(R.id.conversation_avatar_image);
            imageView = (ImageViewRemote) v.findViewById(R.id.conversation_snackbar_image);
        }
    }
}
