/*
 * Callback for a list of URL items that reports a selected position, a reset, or an updated item.
 * NO_OP ignores all three.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.api.objects.datamodel.UrlModel;

public interface ItemCallback {
    public void onSelected(int position);
    public void onReset();
    public void onItemUpdated(UrlModel item);

    public static ItemCallback NO_OP = new ItemCallback() {
        @Override
        public void onSelected(int position) {
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onItemUpdated(UrlModel item) {
        }
    };
}
