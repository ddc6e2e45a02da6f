package com.obrotia.android.app.cache;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Url ids of the daily digest stories read on this device: the detail pager adds each story it
 * shows, and the digest list marks those stories as read.
 */
public class DailyDigestCache {

    private static final Set<String> readUrlIds = new HashSet<String>();

    public static synchronized void add(String urlId) {
        if (!TextUtils.isEmpty(urlId)) {
            readUrlIds.add(urlId);
        }
    }

    public static synchronized boolean contains(String urlId) {
        return !TextUtils.isEmpty(urlId) && readUrlIds.contains(urlId);
    }
}
