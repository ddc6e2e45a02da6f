/*
 * Loads typefaces from the app's assets by file name and keeps them in one process-wide map, so a
 * name already cached is served from memory. Callers use only the static getTypeface, which goes
 * through a single lazily created instance.
 */
package com.obrotia.android.widget.factory;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of typefaces loaded from assets.
 */
public class TypefaceFactory {

    /**
     * The nested holder class is initialised, creating the single instance, only when getTypeface
     * first touches it.
     */
    private static class Holder {
        public static final TypefaceFactory INSTANCE = new TypefaceFactory();
    }

    public static Typeface getTypeface(Context context, String name) {
        return Holder.INSTANCE.loadTypeface(context, name);
    }

    private ConcurrentHashMap<String, Typeface> cache = new ConcurrentHashMap<String, Typeface>();

    private Typeface loadTypeface(Context context, String name) {
        Typeface result = null;
        if (cache != null) {
            result = cache.get(name);
            // On a miss the font file is loaded through the caller's context and stored under the
            // exact name given.
            if (result == null) {
                result = Typeface.createFromAsset(context.getAssets(), name);
                if (result != null) {
                    cache.put(name, result);
                }
            }
        }
        return result;
    }
}
