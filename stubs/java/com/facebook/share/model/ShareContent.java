// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareContent (posting to Facebook cannot be reached here).
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
