package com.obrotia.android.app.util;

import android.os.Handler;
import android.os.Looper;

import com.obrotia.android.app.model.ModelSubmitPageData;

/**
 * Fetches a page off the main thread and hands its url, title and picture back on the main
 * thread. Only the latest fetch reports: cancel() or a new fetch() silences the one before.
 */
public class FetchUrlData {

    private static final String TAG = FetchUrlData.class.getSimpleName();

    /**
     * Picture kind for fetch(url, imageType): "wide_thumbnail" looks for a wide picture, any other
     * kind ("large_thumbnail") for a square one.
     */
    private static final String IMAGE_WIDE_THUMBNAIL = "wide_thumbnail";

    public interface Listener {
        /**
         * Drops every result; set it to stop results reaching a screen that is gone.
         */
        Listener DEFAULT = new Listener() {
            @Override
            public void onDataFetched(ModelSubmitPageData data) {
            }
        };

        void onDataFetched(ModelSubmitPageData data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Listener listener = Listener.DEFAULT;
    private volatile Thread worker;

    public static FetchUrlData create() {
        return new FetchUrlData();
    }

    public void setListener(Listener listener) {
        this.listener = listener == null ? Listener.DEFAULT : listener;
    }

    public boolean isRunning() {
        return worker != null;
    }

    public void cancel() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
    }

    public void fetch(final String url, final String imageType) {
        cancel();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ModelSubmitPageData data = new ModelSubmitPageData();
                data.url = UrlUtil.addHttpPrefix(url);
                try {
                    data.title = UrlUtil.getPageTitle(data.url);
                    if (IMAGE_WIDE_THUMBNAIL.equals(imageType)) {
                        data.image = UrlUtil.findWideImage(data.url);
                    } else {
                        data.image = UrlUtil.findLargeImage(data.url);
                    }
                } catch (Exception e) {
                    // A page that cannot be read still reports its url, with no title or picture.
                    SuLog.warningIf(false, TAG, "fetch failed: " + e);
                }
                deliver(Thread.currentThread(), data);
            }
        }, TAG);
        worker = thread;
        thread.start();
    }

    private void deliver(final Thread from, final ModelSubmitPageData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fetch that was cancelled or replaced meanwhile reports nothing.
                if (worker != from) {
                    return;
                }
                worker = null;
                listener.onDataFetched(data);
            }
        });
    }
}
