/*
 * Callback for ad results, either a loaded ad snapshot or a bare integer status code; NO_OP
 * ignores both.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.api.objects.datamodel.SuActivitySnapshot;

public interface AdListener {
    public static AdListener NO_OP = new AdListener() {
        @Override
        public void onAdLoaded(SuActivitySnapshot ad) {
        }

        @Override
        public void onAdStatus(int statusCode) {
        }
    };

    public void onAdLoaded(SuActivitySnapshot ad);

    public void onAdStatus(int statusCode);
}
