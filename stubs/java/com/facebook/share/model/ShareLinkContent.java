// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareLinkContent (posting to Facebook cannot be reached here).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    /**
     * The title and image are stored, but unlike the SDK's getContentTitle and getImageUrl, no
     * getter returns them here.
     */
    private final String contentTitle;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
        contentTitle = builder.contentTitle;
        imageUrl = builder.imageUrl;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String contentTitle;
        private Uri imageUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
