/*
 * Floating chat head: a round button with a remote avatar and an unread badge, plus a message
 * bubble that pops up beside it and hides itself on a timer. onFinishInflate looks up the child
 * views, so every other method expects inflation to have finished. setChatEvent must be called
 * before showBriefly or showLong, because they read the event's text. They then bounce the button
 * and either restart the hide timer or animate the bubble in. hideRunnable is the one shared hide
 * task: the show methods, cancelHide and cancelHideCallback all post or remove that same instance.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelConversationMessage;
import com.obrotia.android.widget.anim.ReboundAnimation;
import com.obrotia.android.widget.interfaces.ViewCallback;

public class ChatHead extends FrameLayout {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "ChatHead";
    private View button;
    private ImageViewRemote avatar;
    private TextView badge;

    private View messageContainer;
    private TextView message;

    private ModelConversationMessage chatEvent;
    /**
     * Kept as a single instance so removeCallbacks can find and drop a pending hide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideMessage();
        }
    };

    public ChatHead(Context context) {
        super(context);
    }

    public ChatHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the children are not looked up, so the fields stay null.
        if (isInEditMode()) {
            return;
        }
        button = this.findViewById(R.id.chat_head_button);
        avatar = (ImageViewRemote) this.findViewById(R.id.chat_head_avatar);
        badge = (TextView) this.findViewById(R.id.chat_head_badge);
        messageContainer = findViewById(R.id.chat_head_message_container);
        message = (TextView) findViewById(R.id.chat_head_message);

        // INVISIBLE keeps the bubble's layout space, and it is the state that showMessage and
        // cancelHide test for.
        messageContainer.setVisibility(View.INVISIBLE);

        this.setBadgeCount(0);
    }

    public void setAvatar(String url) {
        avatar.loadImage(url);
    }

    public void setAvatar(Drawable drawable) {
        avatar.setImageDrawable(drawable);
    }

    /**
     * Zero hides the badge. Any other value, negatives included, is shown as its decimal text,
     * e.g. 12 shows "12".
     */
    public void setBadgeCount(int count) {
        if (count == 0) {
            badge.setVisibility(View.INVISIBLE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(count));
        }
    }

    public void setChatEvent(ModelConversationMessage chatEvent) {
        this.chatEvent = chatEvent;
    }

    public ModelConversationMessage getChatEvent() {
        return this.chatEvent;
    }

    public void showBriefly() {
        // A disabled view does not fire its click listener, so taps on the message text reach the
        // listener from setOnClickListener only after showLong.
        this.message.setEnabled(false);
        showMessage(3000);
    }

    public void showLong() {
        this.message.setEnabled(true);
        showMessage(15000);
    }

    private void showMessage(int delay) {
        String messageText = chatEvent.getOtherText();
        // A create event with no text falls back to a default string formatted with the author
        // name.
        if (chatEvent.isCreate() && TextUtils.isEmpty(messageText)) {
            messageText = getContext().getResources().getString(R.string.conversation_chat_create_default, chatEvent
                    .getAuthorName());
        }
        this.message.setText(messageText);

        ReboundAnimation.rebound(this.button);

        // If the bubble is already visible, only the timer is restarted with the new delay, e.g.
        // showLong during a brief show extends it to 15 seconds.
        if (this.messageContainer.getVisibility() == View.VISIBLE) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, delay);
        } else {
            showMessageAnimated(delay);
        }
    }

    /**
     * Hides the bubble at once, unlike cancelHideCallback, which only stops the timer and leaves
     * the bubble shown.
     */
    public void cancelHide() {
        if (this.messageContainer.getVisibility() == View.INVISIBLE) {
            return;
        }
        removeCallbacks(hideRunnable);
        hideMessage();
    }

    private void showMessageAnimated(final int delay) {
        // The hide timer is started in the callback given to reboundIn, not when this method
        // starts the animation.
        ReboundAnimation.reboundIn(this.messageContainer, this.getMeasuredWidth(), 0, new ViewCallback() {
            @Override
            public void onView(View view) {
                postDelayed(hideRunnable, delay);
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Clicks are routed to the button and the message rather than to this layout, so this must
        // run after onFinishInflate has set those fields.
        this.button.setOnClickListener(onClickListener);
        this.message.setOnClickListener(onClickListener);
    }

    private void hideMessage() {
        Animation animOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        // Visibility changes before the fade starts, so the checks in showMessage and cancelHide
        // treat the bubble as hidden immediately.
        this.messageContainer.setVisibility(View.INVISIBLE);
        this.messageContainer.startAnimation(animOut);
    }

    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (this.getVisibility() != View.GONE) {
            this.setVisibility(View.GONE);
        }
    }

    public void cancelHideCallback() {
        removeCallbacks(hideRunnable);
    }
}
