/*
 * Memory-only bitmap loader: a static LruCache sized from the app memory class, downloads on an
 * AsyncTask via ImageUtility.loadBitmapFromUrl, and listeners grouped by URL. loadBitmap returns a
 * cached bitmap at once, or else registers the listener and starts a MemLoadTask. The task stores
 * its result in the cache, and deliverBitmap hands it to every listener for that URL on the main
 * thread.
 */
package com.obrotia.android.app.interfaces.impl;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.LruCache;
import android.view.View;

import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.interfaces.BitmapLoader;
import com.obrotia.android.app.interfaces.BitmapResultListener;
import com.obrotia.android.app.util.ImageUtility;
import com.obrotia.android.app.util.SuLog;

import java.util.HashMap;

public class ImageCacheMemImpl implements BitmapLoader {
    private static final String TAG = "ImageCacheMemImpl";

    private class MemLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String url;

        @Override
        protected Bitmap doInBackground(String... params) {
            return fetchBitmap(params);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            cancelDelivery(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        /**
         * Returns null on cancellation, exception or OutOfMemoryError. A null from the download is
         * returned as is and not cached.
         */
        protected Bitmap fetchBitmap(String... params) {
            Bitmap bitmap = null;
            try {
                prepare();
            } catch (Exception e) {
                SuLog.logWarningWithTrace(TAG, e.getMessage(), e);
            }

            try {
                url = params[0];
                bitmap = ImageUtility.loadBitmapFromUrl(url);

                if (bitmap != null) {
                    // The cancel check and the put happen under the memoryCache lock, the same
                    // lock loadBitmap holds while checking the cache, so a cancelled task that
                    // notices adds no entry.
                    synchronized (memoryCache) {
                        if (isCancelled()) {
                            return null;
                        }

                        if (bitmap != null) {
                            memoryCache.put(url, bitmap);
                        }
                    }
                }
            } catch (Exception ex) {
                SuLog.logWarningWithTrace(TAG, ex.getMessage(), ex);
                return null;

            } catch (OutOfMemoryError err) {
                System.gc();
                SuLog.warning(TAG, "Out of memory while downloading image.");
                return null;
            }
            return bitmap;
        }

        /**
         * A cancelled task drops its pendingTasks entry without calling listeners.
         */
        protected void cancelDelivery(Bitmap bitmap) {
            pendingTasks.remove(url);
        }

        protected void deliverResult(Bitmap bitmap) {
            deliverBitmap(url, bitmap);
            pendingTasks.remove(url);
        }
    }

    /**
     * Bounded by bytes, with each bitmap charged its pixel size against the limit from
     * computeCacheSize.
     */
    private final static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            computeCacheSize()) {
        @Override
        protected int sizeOf(String paramString, Bitmap paramBitmap) {
            return entrySize(paramString, paramBitmap);
        }

        protected int entrySize(String paramString, Bitmap paramBitmap) {
            return bitmapSize(paramBitmap);
        }

        @TargetApi(12)
        protected int bitmapSize(Bitmap paramBitmap) {
            if (Build.VERSION.SDK_INT >= 12) {
                return paramBitmap.getByteCount();
            }

            return paramBitmap.getRowBytes() * paramBitmap.getHeight();
        }
    };

    /**
     * Maps a URL to its waiting listeners, with the inner map used as a set. It is guarded by
     * synchronizing on itself, and loadBitmap takes that lock inside the memoryCache lock.
     */
    private static final HashMap<String, HashMap<BitmapResultListener, Object>> listeners =
            new HashMap<String, HashMap<BitmapResultListener, Object>>();

    private static final HashMap<String, MemLoadTask> pendingTasks = new HashMap<String, MemLoadTask>();

    /**
     * One eighth of the memory class, in MiB, with no floor or cap: class 64 gives 8 MiB and class
     * 48 gives 6 MiB.
     */
    private static int computeCacheSize() {
        int sizeClass = ((ActivityManager) SUApp.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        return (sizeClass >>> 3) * 1048576;
    }

    /**
     * Takes the listener set out under the lock and calls each listener outside it. A listener
     * that throws is logged without stopping the others.
     */
    private void deliverBitmap(String params, Bitmap bitmap)
    {
        HashMap<BitmapResultListener, Object> callbacks = null;
        synchronized (listeners) {
            callbacks = listeners.get(params);
            if (callbacks != null) {
                listeners.remove(params);
            }
        }

        if (callbacks != null) {
            for (BitmapResultListener callback: callbacks.keySet()) {
                if (callback != null) {
                    try {
                        if (callback instanceof View) {
                            callback.onBitmapLoaded(params, bitmap);
                        } else {
                            callback.onBitmapLoaded(params, bitmap);
                        }
                    } catch (Exception ex) {
                        SuLog.logWarningWithTrace(TAG, ex.getMessage(), ex);
                    }
                }
            }
        }
    }

    /**
     * A hit returns immediately without calling the callback. A miss registers the callback and
     * starts a new task every time, even if one for the URL is running. pendingTasks then keeps
     * only the latest task, and the first task to finish delivers to all listeners registered so
     * far.
     */
    @Override
    public Bitmap loadBitmap(String url, BitmapResultListener callback) {
        Bitmap bitmap = null;
        synchronized (memoryCache) {
            synchronized (listeners) {
                if ((bitmap = memoryCache.get(url)) != null) {
                    return bitmap;
                }

                HashMap<BitmapResultListener, Object> callbacks = listeners.get(url);
                if (callbacks == null) {
                    callbacks = new HashMap<BitmapResultListener, Object>();
                    listeners.put(url, callbacks);
                }
                callbacks.put(callback, null);
            }
        }

        MemLoadTask loadTask = new MemLoadTask();
        loadTask.execute(url);
        pendingTasks.put(url, loadTask);

        return null;
    }

    public void prepare() { }

}
