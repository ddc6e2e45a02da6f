package com.obrotia.android.app.view.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.R;

public class ConversationSnackbar extends com.github.mrengineer13.snackbar.b {

    public ConversationSnackbar(Activity activity) {
        super(activity);
    }

    public static class Builder extends com.github.mrengineer13.snackbar.b.a {
        public String conversationId;
        public String senderName;
        public String avatarUrl;
        public String messageUrl;

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        protected void a(Activity activity) {
            // Makes the builder create a ConversationSnackbar.
            k = new ConversationSnackbar(activity);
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
        public com.github.mrengineer13.snackbar.b a() {
            // Subtext is upper-cased when present, and a null text colour falls back to the
            // DEFAULT style.
            final ConversationSnack Snack = new ConversationSnack(
                    e_2,
                    (f != null ? f.toUpperCase() : null),
                    c,
                    j,
                    b_3,
                    (g != null ? g : b(com.github.mrengineer13.snackbar.b.e.DEFAULT)),
                    (h != null ? h: null),
                    (d != 0 ? d: 0),
                    i);
            
            // Empty or null builder values are not copied, so the snack keeps null for them.
            if (!TextUtils.isEmpty(conversationId))
                Snack.conversationId = conversationId;
            if (!TextUtils.isEmpty(senderName))
                Snack.senderName = senderName;
            if (!TextUtils.isEmpty(avatarUrl))
                Snack.avatarUrl = avatarUrl;
            if (!TextUtils.isEmpty(messageUrl))
                Snack.messageUrl = messageUrl;
            
            k.a(Snack);
            
            return k;
        }
    }
    
    @Override
    protected void a(ViewGroup parent, View view) {
        // Setup listeners
        super.a(parent, view);

        View messageRoot = view.findViewById(R.id.conversation_message_root);
        // A layout without the message root is tolerated; it simply gets no listener.
        if (messageRoot != null) {
            messageRoot.setOnClickListener(b_3);
        }
    }
    
    @Override
    protected void b(ViewGroup parent, View child) {
        // An existing container with this id in the parent is reused; otherwise a new one is
        // created for the parent.
        a = (ConversationSnackContainer) parent.findViewById(R.id.conversation_snack_container);
        if (a == null) {
            a = new ConversationSnackContainer(parent);
        }
    }

    /**
     * Get the layout resource id.
     * 
     * @return The layout id
     */
    @Override
    protected int a() {
        return R.layout.layout_conversation_snack;
    }   
}
