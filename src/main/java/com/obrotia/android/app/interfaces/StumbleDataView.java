package com.obrotia.android.app.interfaces;

import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.List;

/**
 * The stumble pager as its activity and pager adapter see it: items by position or as a list,
 * endless or finite page count, mode, moving to the next page and back presses.
 */
public interface StumbleDataView {
    public UrlModel getStumbleItem(int pos);
    public boolean isEndless();
    public int getPageCount();
    /** Moves the pager on to the next page, unless the last move was under 500 ms ago. */
    public void showNextStumblePage();
    public void setMode(SuStumbleMode mode);
    public void setModeWithUrlId(SuStumbleMode mode, String urlId);
    /** Sets the pager view's enabled state. */
    public void setPagerEnabled(boolean enabled);
    /** Passes on to the stumble worker's stop. */
    public void stop();
    /**
     * Passes a back press to the current page's web view.
     * @return true when the web view handled it.
     */
    public boolean handleBackPress();
    public List<UrlModel> getItems();
}
