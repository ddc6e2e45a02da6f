package com.obrotia.android.app.dream;

import com.obrotia.api.objects.datamodel.FeedModel;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.util.paging.PagedList;

/**
 * Keeps an ordered queue of URLs still to show and a rotating list of those already shown,
 * replaying the shown ones when the queue runs dry.
 */
public class DreamUrls {
    PagedList<UrlModel> recentUrls;
    PagedList<UrlModel> pendingUrls;

    public DreamUrls() {
        pendingUrls = new PagedList<UrlModel>(true);
        recentUrls = new PagedList<UrlModel>(true);
    }

    public void collectUrls(FeedModel model) {
        if (model == null) {
            return;
        }

        // Interleaves the feed: each pass moves the head of each of the five model lists, in this
        // order, to the end of pendingUrls, draining the model; passes stop when one adds nothing.
        // Example: recommended [r0, r1] and items [i0] give r0, i0, r1.
        int index = pendingUrls.getSize();
        int startSize;
        do {
            startSize = pendingUrls.getSize();

            if (model.recommended.getSize() > 0) {
                pendingUrls.set(index, model.recommended.get(0));
                model.recommended.removeAt(0);
                index += 1;
            }
            if (model.items.getSize() > 0) {
                pendingUrls.set(index, model.items.get(0));
                model.items.removeAt(0);
                index += 1;
            }

            if (model.activity.getSize() > 0) {
                pendingUrls.set(index, model.activity.get(0));
                model.activity.removeAt(0);
                index += 1;
            }

            if (model.trending.getSize() > 0) {
                pendingUrls.set(index, model.trending.get(0));
                model.trending.removeAt(0);
                index += 1;
            }

            if (model.urls.getSize() > 0) {
                pendingUrls.set(index, model.urls.get(0));
                model.urls.removeAt(0);
                index += 1;
            }
        } while (startSize != pendingUrls.getSize());

        // Caps recentUrls at 30 by dropping entries from the front.
        while ( recentUrls.getSize() > 30) {
            recentUrls.removeAt(0);
        }
    }

    public UrlModel next() {
        UrlModel url;
        // Each newly shown URL is stored at the end of recentUrls unless it is already there.
        if (pendingUrls.getSize() > 0) {
            url = pendingUrls.get(0);
            pendingUrls.removeAt(0);
            if (!recentUrls.contains(url)) {
                recentUrls.set(recentUrls.getSize(), url);
            }
        } else {
            // With nothing pending, the oldest recent URL moves from the front to the back,
            // cycling through past ones in order.
            url = recentUrls.get(0);
            recentUrls.removeAt(0);
            recentUrls.set(recentUrls.getSize(), url);
        }
        return url;
    }

    /**
     * Fewer than two pending entries prompts the service to fetch more.
     */
    public boolean needsMore() {
        return pendingUrls.getSize() < 2;
    }
}
