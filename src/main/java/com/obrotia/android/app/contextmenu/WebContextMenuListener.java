/*
 * Builds a long-press menu for a WebView. It asks the view what was pressed. For a link, an image
 * link or an image, it titles the menu with the address and adds two items: one opens the address
 * through ACTION_VIEW, and the other copies it to the clipboard and shows a toast. Any other press
 * leaves the menu untouched.
 */
package com.obrotia.android.app.contextmenu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.ToastUtil;

/**
 * Long press menu of a web page: for a link or an image it offers to open the address in the
 * browser or to copy it.
 */
public class WebContextMenuListener implements View.OnCreateContextMenuListener {

    /**
     * Used to start the view intent and to reach the clipboard service when an item is tapped.
     */
    private final Activity activity;

    public WebContextMenuListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The listener can be registered on any view, but only a WebView can report what was
        // pressed.
        if (!(view instanceof WebView)) {
            return;
        }
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        if (result == null) {
            return;
        }
        // For all three types, getExtra carries the pressed url.
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.IMAGE_TYPE:
                final String address = result.getExtra();
                // With no address there is nothing to open or copy, so no items are added.
                if (TextUtils.isEmpty(address)) {
                    return;
                }
                menu.setHeaderTitle(address);
                // The address is final so both click handlers can capture it.
                menu.add(R.string.web_context_menu_open).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                        return true;
                    }
                });
                menu.add(R.string.web_context_menu_copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The address serves as both the clip's label and its text.
                        clipboard.setPrimaryClip(ClipData.newPlainText(address, address));
                        ToastUtil.showToastResource(R.string.web_context_menu_copied);
                        return true;
                    }
                });
                break;
            default:
                break;
        }
    }
}
