package com.obrotia.android.app.delegate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

class NotificationCountTextView extends TextView {
    public boolean userVisible = false;
    public NotificationCountTextView(Context context) {
        super(context);
    }
    
    /**
     * VISIBLE from outside is ignored until setBadgeVisible marks the view user-visible; other
     * values always apply.
     */
    @Override
    public void setVisibility(int visibility) {
        // Only allow this if the user has requested it to become visible
        if(visibility == View.VISIBLE && !userVisible) {
            return;
        }
        super.setVisibility(visibility);
    }
    
    public void setBadgeVisible(int visibility) {
        // Handle user visible state
        if(visibility == View.INVISIBLE) {
            userVisible = false;
        }else {
            userVisible = true;
        }
        // Set actual visibility
        setVisibility(visibility);
    }
}
