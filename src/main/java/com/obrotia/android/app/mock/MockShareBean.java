/*
 * Builds a ShareDataBean preset with fixed values for one conversation-type share of an article:
 * its domain, short id, link, preview image, title, a like count of two, and not sponsored.
 */
package com.obrotia.android.app.mock;

import com.obrotia.android.app.b.ShareType;
import com.obrotia.android.app.util.share.ShareDataBean;

public class MockShareBean extends ShareDataBean {

    public MockShareBean() {
        super();

        domain = "mentalfloss.com";
        urlId = "1Wt8yO";
        url = "http://mentalfloss.com/article/61556/18-things-you-might-not-know-about-sctv";
        shareType = ShareType.SHARE_TYPE_CONVERSATION;
        preloadImageUrl = "https://cdn.example/VTksfuQbE0AUnOKJTZg0SA";
        title = "18 Things You Might Not Know About 'SCTV'";
        likesCount = 2;
        sponsored = false;
    }
}
