/*
 * Builds a snackbar whose single text line starts with the sender's name, then makes the message
 * area clickable. The Builder keeps the message passed to withMessage and combines it with
 * senderName only inside show(). It hands the result to the parent builder and, once the parent
 * has built and shown the bar, wires the message view so that a tap acts like the action button.
 * Setters return the Builder so calls can be chained before show().
 */
package com.obrotia.android.app.view.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.github.mrengineer13.snackbar.SnackBar;
import com.obrotia.android.app.R;

public class ConversationSnackbar extends SnackBar {

    public ConversationSnackbar(Activity activity) {
        super(activity);
    }

    public static class Builder extends SnackBar.Builder {
        public String conversationId;
        public String senderName;
        public String avatarUrl;
        public String messageUrl;
        private String message;

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public SnackBar.Builder withMessage(String message) {
            // Kept until show(), which puts the sender before it.
            this.message = message;
            return this;
        }
        
        public Builder setConversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }
        
        public Builder setSenderName(String senderName) {
            this.senderName = senderName;
            return this;
        }
        
        public Builder setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }
        
        public Builder setMessageUrl(String messageUrl) {
            this.messageUrl = messageUrl;
            return this;
        }
        
        @Override
        public SnackBar show() {
            // SnackBar 1.2.0 shows one message line and no avatar, so the sender (when present)
            // goes before the text.
            super.withMessage(!TextUtils.isEmpty(senderName) ? senderName + ": " + message : message);
            
            final SnackBar snackBar = super.show();
            
            // Runs on the bar that super.show() returned, so the listener lands on the views that
            // are actually displayed.
            init(snackBar.getContainerView());
            
            return snackBar;
        }
    }
    
    /**
     * Looks up the message and the button by id inside the given container; when no message view
     * is found, nothing is wired.
     */
    static void init(View view) {
        // Setup listeners
        View messageRoot = view.findViewById(R.id.snackMessage);
        final View button = view.findViewById(R.id.snackButton);
        // A tap on the message runs the action listener as the action button does (then hides).
        if (messageRoot != null) {
            messageRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.performClick();
                }
            });
        }
    }
}
