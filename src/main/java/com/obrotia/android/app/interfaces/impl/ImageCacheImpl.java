/*
 * Loads bitmaps by URL through three tiers: an in-memory LruCache shared by all instances, a
 * DiskLruCache on storage, and a network download. loadBitmap answers memory hits at once. On a
 * miss it records the listener in pendingCallbacks under the URL and starts a BitmapLoadTask,
 * which checks disk, otherwise downloads to a temp file, decodes it and writes it to both caches.
 * The task's result then goes to every listener registered for that URL on the main thread. Disk
 * lookups block until initDiskCache, which the constructor calls, has run once.
 */
package com.obrotia.android.app.interfaces.impl;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.interfaces.BitmapLoader;
import com.obrotia.android.app.interfaces.BitmapResultListener;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.ImageUtility;
import com.obrotia.android.app.util.SuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageCacheImpl implements BitmapLoader {
    private static final String TAG = "ImageCacheImpl";

    /**
     * Handles one URL. doInBackground fetches off the main thread, and AsyncTask then runs either
     * onPostExecute or onCancelled on the main thread. fetchBitmap sets url before either of those
     * reads it.
     */
    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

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
         * params[0] is the URL and any further elements are ignored. Returns null on cancellation,
         * decode failure, any exception or OutOfMemoryError. Once the temp file exists, it is
         * deleted in every case.
         */
        protected Bitmap fetchBitmap(String... params) {
            url = params[0];
            // Failures from the prepare hook are only logged, so the fetch still goes ahead.
            try {
                prepare();
            } catch (Exception e) {
                SuLog.logWarningWithTrace(TAG, e.getMessage(), e);
            }

            Bitmap bitmap;
            // Check for it on the local disk cache first.
            synchronized (diskLock) {
                bitmap = getBitmapFromDiskCache(url);
            }
            // A disk hit returns here without touching the memory cache, so the next loadBitmap
            // for this URL runs another task, which reads from disk again.
            if (bitmap != null) {
                return bitmap;
            }

            Bitmap result = null;
            File tempFile = null;
            try {
                // The download is written to a temp file in cacheDir, so decoding works from a
                // complete local file; the outer finally removes it.
                tempFile = File.createTempFile("ImageCache", "tmp", cacheDir);
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    AndroidUtil.downloadToStream(url, fos);
                } finally {
                    // close runs even if downloadToStream throws, so the file handle is released
                    // before the delete in the outer finally.
                    fos.close();
                }

                // Cancellation is checked after the download and again after decoding, so a
                // cancelled task that notices neither decodes nor writes to the caches.
                if (isCancelled()) {
                    return null;
                }

                bitmap = ImageUtility.decodeFile(tempFile.getAbsolutePath());
                if (bitmap != null) {
                    if (isCancelled()) {
                        return null;
                    }

                    // Stores the bitmap in memory if no entry exists yet, and writes a compressed
                    // copy to disk if the disk cache is open.
                    addBitmapToCache(url, bitmap);
                }
                result = bitmap;

            } catch (Exception e) {
                SuLog.logWarningWithTrace(TAG, e.getMessage(), e);

            } catch (OutOfMemoryError e) {
                SuLog.warning(TAG, "OutOfMemoryError" + e);
                // result stays null here, so listeners receive null.
                System.gc();

            } finally {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
            // Stored again under the write lock. putMemoryCache ignores a null result, so a failed
            // load leaves no entry.
            putMemoryCache(result, url);
            return result;
        }

        /**
         * A cancelled task only drops its pendingTasks entry; no listener is called.
         */
        protected void cancelDelivery(Bitmap bitmap) {
            pendingTasks.remove(url);
        }

        /**
         * Listeners are notified before the task is removed from pendingTasks.
         */
        protected void deliverResult(Bitmap bitmap) {
            notifyCallbacks(url, bitmap);
            pendingTasks.remove(url);
        }
    }

    /**
     * Shared by all instances and opened by initDiskCache. It stays null if external storage is
     * not mounted, too little space is free, or opening fails; every disk step is then skipped.
     */
    private static DiskLruCache diskCache;
    /**
     * Static gate for getBitmapFromDiskCache. It starts true, and initDiskCache sets it false
     * whether or not the cache opened.
     */
    private static boolean initPending = true;
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final File cacheDir;

    /**
     * Bounded by bytes, not entry count: sizeOf charges each bitmap its pixel byte size against
     * the limit from computeMemoryCacheSize.
     */
    private final static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(computeMemoryCacheSize()) {
        @Override
        protected int sizeOf(String paramString, Bitmap paramBitmap) {
            return entrySize(paramString, paramBitmap);
        }

        protected int entrySize(String paramString, Bitmap paramBitmap) {
            return bitmapSize(paramBitmap);
        }

        // getByteCount needs API 12, so older devices use row stride times height. For example, a
        // 100x100 ARGB_8888 bitmap with 400 row bytes counts 400 * 100 = 40000.
        @TargetApi(12)
        protected int bitmapSize(Bitmap paramBitmap) {
            if (Build.VERSION.SDK_INT >= 12) {
                return paramBitmap.getByteCount();
            }

            return paramBitmap.getRowBytes() * paramBitmap.getHeight();
        }
    };

    private static CacheConfig diskConfig = new CacheConfig(SUApp.getInstance(), ".imageCache");
    /**
     * Serializes all DiskLruCache access and is also the monitor that initDiskCache notifies.
     */
    private static final Object diskLock = new Object();
    /**
     * Guards the memoryCache read in loadBitmap against the write in putMemoryCache.
     */
    private static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Maps a URL to the listeners waiting on it. The inner map is used as a set, so a listener
     * registered twice is called once. Access is guarded by synchronizing on the outer map.
     */
    private static final HashMap<String, HashMap<BitmapResultListener, Object>> pendingCallbacks = new HashMap<String, HashMap<BitmapResultListener, Object>>();

    /**
     * Holds the running task per URL. Entries are added in loadBitmap and removed when the task
     * finishes or is cancelled.
     */
    private static final HashMap<String, BitmapLoadTask> pendingTasks = new HashMap<String, BitmapLoadTask>();

    /**
     * Gives 1 MiB per 16 MiB of memory class, with the class raised to at least 16 and the result
     * capped at 5 MiB. Class 64 gives 4 MiB, class 8 becomes 16 and gives 1 MiB, and class 128
     * gives 8 MiB, capped to 5242880 bytes.
     */
    private static int computeMemoryCacheSize() {
        int sizeClass = ((ActivityManager) SUApp.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        if (sizeClass < 16) {
            sizeClass = 16;
        }
        return Math.min(1048576 * (sizeClass >>> 4), 5242880);
    }

    /**
     * Each construction retries opening the disk cache if it is null or closed. cacheDir holds
     * download temp files; it is the external cache dir when storage is mounted and the internal
     * cache dir otherwise.
     */
    public ImageCacheImpl() {
        initDiskCache();
        final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());

        cacheDir = externalStorageAvailable ? SUApp.getInstance().getExternalCacheDir(): SUApp.getInstance().getCacheDir();
    }

    /**
     * Disk cache settings: a 20 MiB limit and JPEG at quality 50. The cache is enabled only when
     * external storage is mounted at construction time, and it then lives in a subdirectory named
     * str under the external cache dir.
     */
    public static class CacheConfig {
        public int maxSize = 20971520;
        public Bitmap.CompressFormat compressFormat = ImageCacheImpl.compressFormat;
        public int compressQuality = 50;
        public boolean enabled = true;
        public File directory;

        public CacheConfig(Context context, String str) {
            this.enabled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (this.enabled) {
                this.directory = ImageCacheImpl.getDiskCacheDir(context, str);
            }
        }
    }

    /**
     * Opening needs the directory to exist or be created, and more than maxSize bytes free. An
     * IOException clears diskConfig.directory, so later calls stop trying. notifyAll releases
     * threads waiting in getBitmapFromDiskCache.
     */
    public void initDiskCache() {
        synchronized (diskLock) {
            if (diskCache == null || diskCache.isClosed()) {
                File dir = diskConfig.directory;
                if (diskConfig.enabled && dir != null) {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (dir.isDirectory() && ImageCacheImpl.getUsableSpace(dir) > diskConfig.maxSize) {
                        try {
                            // One value per key, which the other methods read and write at index
                            // 0.
                            diskCache = DiskLruCache.open(dir, 1, 1, diskConfig.maxSize);
                        } catch (IOException e) {
                            diskConfig.directory = null;
                            SuLog.verbose(TAG, "initDiskCache - " + e);
                        }
                    }
                }
            }
            initPending = false;
            diskLock.notifyAll();
        }
    }

    /**
     * A null key or bitmap is ignored. The memory copy is stored only if no entry exists for the
     * key. On disk the key is the hashKey of the URL; an existing entry is left unchanged and only
     * its snapshot stream is closed.
     */
    public void addBitmapToCache(String paramString, Bitmap paramBitmap) {
        if ((paramString == null) || (paramBitmap == null))
            return;
        if ((memoryCache != null) && (memoryCache.get(paramString) == null))
            memoryCache.put(paramString, paramBitmap);
        synchronized (diskLock) {
            if (diskCache != null) {
                String str = hashKey(paramString);
                OutputStream localOutputStream = null;
                DiskLruCache.Editor localEditor;
                try {
                    DiskLruCache.Snapshot localSnapshot = diskCache.get(str);
                    if (localSnapshot == null) {
                        localEditor = diskCache.edit(str);
                        // DiskLruCache returns null from edit while the entry is already being
                        // edited, and nothing is written in that case.
                        if (localEditor != null) {
                            localOutputStream = localEditor.newOutputStream(0);
                            // The bitmap is re-encoded with the config's format and quality, so
                            // the disk copy is not the downloaded bytes.
                            paramBitmap.compress(diskConfig.compressFormat, diskConfig.compressQuality,
                                    localOutputStream);
                            localEditor.commit();
                            localOutputStream.close();
                        }
                    } else {
                        localSnapshot.getInputStream(0).close();
                    }
                } catch (IOException e) {
                    SuLog.verbose(TAG, "addBitmapToCache - " + e);

                } catch (Exception e) {
                    SuLog.verbose(TAG, "addBitmapToCache - " + e);

                } finally {
                    if (localOutputStream != null)
                        try {
                            localOutputStream.close();
                        } catch (IOException localIOException) {
                        }
                }
            }
        }
    }

    /**
     * File.getUsableSpace needs API 9. The fallback multiplies as long so block size times block
     * count cannot overflow int, for example 4096 * 1000000 = 4096000000 bytes.
     */
    @TargetApi(9)
    public static long getUsableSpace(File paramFile)
    {
        if (Build.VERSION.SDK_INT >= 9)
            return paramFile.getUsableSpace();
        StatFs localStatFs = new StatFs(paramFile.getPath());
        return (long) localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
    }

    /**
     * Uses the external cache dir when storage is mounted and the internal one otherwise, then
     * appends paramString as a subdirectory. Returns null when the chosen base dir is null.
     */
    public static File getDiskCacheDir(Context paramContext, String paramString) {
        String str = Environment.getExternalStorageState();
        File localFile = "mounted".equals(str) ? paramContext.getExternalCacheDir() : paramContext.getCacheDir();
        if (localFile == null)
            return null;
        return new File(localFile.getPath() + File.separator + paramString);
    }

    /**
     * Turns a URL into a disk key of 32 lowercase hex MD5 characters. If MD5 is unavailable it
     * falls back to the decimal String.hashCode, which can be negative.
     */
    public static String hashKey(String paramString)
    {
        String str;
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(paramString.getBytes());
            str = ImageCacheImpl.bytesToHex(localMessageDigest.digest());
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            str = String.valueOf(paramString.hashCode());
        }
        return str;
    }

    /**
     * Masking with 0xFF makes negative bytes positive, and single digits get a leading zero, so
     * each byte becomes two characters: -1 becomes "ff" and 10 becomes "0a".
     */
    private static String bytesToHex(byte[] paramArrayOfByte) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            String str = Integer.toHexString(0xFF & paramArrayOfByte[i]);
            if (str.length() == 1) {
                localStringBuilder.append('0');
            }
            localStringBuilder.append(str);
        }
        return localStringBuilder.toString();
    }

    /**
     * Blocks on diskLock until initDiskCache has run; an interrupt is swallowed and the wait
     * repeats. Returns null when the cache is absent, the key is missing or decoding fails, or on
     * an IOException or OutOfMemoryError.
     */
    public Bitmap getBitmapFromDiskCache(String paramString)
    {
        Bitmap localBitmap = null;


        String str = hashKey(paramString);
        synchronized (diskLock) {
            while (initPending)
                try {
                    diskLock.wait();
                } catch (InterruptedException localInterruptedException1) {
                }
            if (diskCache != null) {
                InputStream localInputStream = null;
                DiskLruCache.Snapshot localSnapshot;
                try {
                    localSnapshot = diskCache.get(str);
                    if (localSnapshot != null) {
                        localInputStream = localSnapshot.getInputStream(0);
                        if (localInputStream != null) {
                            localBitmap = BitmapFactory.decodeStream(localInputStream);
                        }
                    }
                } catch (IOException e) {
                    SuLog.verbose(TAG, "IOException in getBitmapFromDiskCache - " + e);

                } catch (OutOfMemoryError e) {
                    AndroidUtil.onLowMemory();
                    System.gc();

                } finally {
                    if (localInputStream != null) {
                        try {
                            localInputStream.close();
                        } catch (IOException localIOException2) {
                        }
                    }
                }
            }
        }

        return localBitmap;
    }

    /**
     * The listener set is removed under the lock and called outside it, so a listener that
     * registers for the same URL again gets a fresh entry and a new load. Each listener's
     * exception is logged and does not stop the rest.
     */
    private void notifyCallbacks(String params, Bitmap bitmap)
    {
        HashMap<BitmapResultListener, Object> callbacks = null;
        synchronized (pendingCallbacks) {
            callbacks = pendingCallbacks.remove(params);
        }

        if (callbacks != null) {
            for (BitmapResultListener callback: callbacks.keySet()) {
                if (callback != null) {
                    try {
                        callback.onBitmapLoaded(params, bitmap);
                    } catch (Exception ex) {
                        SuLog.logWarningWithTrace(TAG, ex.getMessage(), ex);
                    }
                }
            }
        }
    }

    /**
     * A memory hit returns the bitmap directly and the callback is not called. Otherwise it
     * returns null, and the callback later gets the bitmap, or null, on the main thread. If a load
     * for the URL is already waiting, the callback just joins it and no new task starts.
     */
    @Override
    public Bitmap loadBitmap(String url, BitmapResultListener callback) {
        Bitmap bitmap;
        cacheLock.readLock().lock();
        try {
            bitmap = memoryCache.get(url);
        } finally {
            cacheLock.readLock().unlock();
        }

        if (bitmap != null) {
            return bitmap;
        }

        // prepare runs on the calling thread here, and again on the background thread at the start
        // of each fetch.
        prepare();

        synchronized (pendingCallbacks) {
            if (pendingCallbacks.containsKey(url)) {
                pendingCallbacks.get(url).put(callback, null);
                return null;
            }
            HashMap<BitmapResultListener, Object> callbacks = pendingCallbacks.get(url);
            if (callbacks == null) {
                callbacks = new HashMap<BitmapResultListener, Object>();
                pendingCallbacks.put(url, callbacks);
            }
            callbacks.put(callback, null);
        }

        BitmapLoadTask loadTask = new BitmapLoadTask();
        try {
            // An exception from execute is only logged, and the task is still recorded in
            // pendingTasks.
            loadTask.execute(url);

        } catch (Exception ex) {
            SuLog.logWarningWithTrace(TAG, ex.getMessage(), ex);
        }
        pendingTasks.put(url, loadTask);

        return null;
    }

    /**
     * A null bitmap or URL is ignored. The write lock excludes the read in loadBitmap while the
     * entry is replaced.
     */
    public void putMemoryCache(Bitmap bitmap, String url) {
        if (bitmap == null ||
            url == null)
            return;

        cacheLock.writeLock().lock();
        try {
            ImageCacheImpl.memoryCache.put(url, bitmap);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * No-op hook called before each load, both in loadBitmap and in the background fetch.
     */
    public void prepare() { }
}
