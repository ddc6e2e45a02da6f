/*
 * Helpers for web addresses: validity and short-link checks, prefixing, re-encoding of query
 * values, and jsoup-based page scraping. getPageTitle, findLargeImage and findWideImage pass their
 * argument to Jsoup.connect, so it must be a url, and they download the page with a blocking
 * network call that needs a background thread. The image finders then load candidate images and
 * crop the first one that is big enough. The scraping methods catch only IOException, which is
 * printed and gives null.
 */
package com.obrotia.android.app.util;

import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.obrotia.android.app.SUApp;
import com.obrotia.api.callback.marker.ModelMarker;
import com.obrotia.api.callback.marker.RequestStatusMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UrlUtil {

    public static String getItemUrl(UrlModel abstractDataModel) {
        String url = null;
        // Models that also implement ModelMarker or RequestStatusMarker yield null, the same as a
        // null model; other models return pictureWide, which may itself be null.
        if (abstractDataModel != null && !(abstractDataModel instanceof ModelMarker) && !(abstractDataModel instanceof RequestStatusMarker)) {
            url = abstractDataModel.pictureWide;
        }
        return url;
    }

    public static String getPageTitle(String HTMLDoc) {
        String title = null;
        Document doc = null;
        try {
            doc = Jsoup.connect(HTMLDoc).get();
            Elements titles = doc.select("title");
            // Only the first title element is read; with none, title stays null.
            for (Element titleElem : titles) {
                title = titleElem.text();
                break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return title;
    }

    public static Bitmap findLargeImage(String HTMLDoc) {
        // The 100 threshold is converted with BitmapUtils.toPixels and serves as both the minimum
        // size and the crop size.
        float threshold = BitmapUtils.toPixels(SUApp.getAppContext(), 100);
        DisplayMetrics metrics = ViewUtil.getAppDisplayMetrics();

        Bitmap img = null;
        Document doc = null;
        try {
            doc = Jsoup.connect(HTMLDoc).get();
            // Every element with a src attribute is selected and non-img tags are skipped; abs:src
            // resolves a relative source against the page url.
            Elements medias = doc.select("[src]");
            for (Element media : medias) {
                if (media.tagName().equals("img")) {
                    img = BitmapUtils.loadBitmap(media.attr("abs:src"));
                    if (img != null) {
                        // Both scaled sides must be strictly larger than the threshold; the first
                        // image that passes is cropped to a threshold-sided square and ends the
                        // search.
                        if (img.getScaledHeight(metrics) > threshold && img.getScaledWidth(metrics) > threshold) {
                            img = ImageUtility.cropTo(img, (int)threshold, (int)threshold);
                            break;
                        }
                        // Resetting here keeps a too-small image from being returned when no later
                        // image qualifies.
                        img = null;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }

    public static Bitmap findWideImage(String HTMLDoc) {
        float thresholdHeight = BitmapUtils.toPixels(SUApp.getAppContext(), 100);
        float thresholdWidth = BitmapUtils.toPixels(SUApp.getAppContext(), 300);
        DisplayMetrics metrics = ViewUtil.getAppDisplayMetrics();

        Bitmap img = null;
        Document doc = null;
        try {
            doc = Jsoup.connect(HTMLDoc).get();
            Elements medias = doc.select("[src]");
            for (Element media : medias) {
                if (media.tagName().equals("img")) {
                    img = BitmapUtils.loadBitmap(media.attr("abs:src"));
                    if (img != null) {
                        // Same search as findLargeImage, but the image must exceed the converted
                        // 300 in width and 100 in height and is cropped to that size. An image
                        // whose scaled width lies between the two thresholds is rejected.
                        if (img.getScaledHeight(metrics) > thresholdHeight && img.getScaledWidth(metrics) > thresholdWidth) {
                            img = ImageUtility.cropTo(img, (int)thresholdWidth, (int)thresholdHeight);
                            break;
                        }
                        img = null;
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return img;
    }

    public static boolean isValidWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // The whole string must match Patterns.WEB_URL; merely containing a url is not enough.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static String addHttpPrefix(String url) {
        if (url == null) {
            return url;
        }
        //Add "http://" if the url starts from "www"
        if(url.startsWith("www")) {
            url = "http://" + url;
        }

        return url;
    }

    /**
     * Re-encodes the query parameter values of the given url.
     */
    public static String normalizeQueryEncoding(String urlString) throws UnsupportedEncodingException {
        // When the character with code 63 is absent, the url is returned unchanged; otherwise
        // everything before its first occurrence is copied and a '?' is written in its place.
        int queryStartIndex = urlString.indexOf(63);
        if(queryStartIndex < 0) return urlString;
        StringBuffer buffer = new StringBuffer();

        String query = urlString.substring(queryStartIndex + 1);
        int index = 0;
        if(queryStartIndex > 0) {
            buffer.append(urlString.substring(0, queryStartIndex));
        }
        buffer.append('?');

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        // No parameter names are registered, so unregistered ones must be allowed or every
        // parameter would be dropped.
        sanitizer.parseQuery(query);
        Iterator queryIter = sanitizer.getParameterList().iterator();

        while(queryIter.hasNext()) {
            UrlQuerySanitizer.ParameterValuePair pair = (UrlQuerySanitizer.ParameterValuePair)queryIter.next();
            if(index > 0) {
                buffer.append('&');
            }

            buffer.append(pair.mParameter);
            buffer.append('=');
            // Each value is unescaped by the sanitizer and then form-encoded as UTF-8 (a space
            // becomes +), while names are written as the sanitizer returns them. Pairs keep their
            // parsed order, so x?b=1&a=2 comes back as x?b=1&a=2.
            buffer.append(URLEncoder.encode(sanitizer.unescape(pair.mValue), "utf-8"));
            ++index;
        }

        return buffer.toString();
    }

    public static boolean isShortLinkUrl(String currentUrl) {
        boolean isShortenUrl = false;

        if (!TextUtils.isEmpty(currentUrl)) {
            // Plain prefix match against two fixed forms, bare and with the http scheme; any other
            // scheme or casing does not match.
            if (currentUrl.startsWith("www.service.example/su") || currentUrl.startsWith("http://www.service.example/su")) {
                isShortenUrl = true;
            }
        }
        return isShortenUrl;
    }

}
