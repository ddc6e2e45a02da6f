package com.obrotia.webviewheader.content;

/**
* @description for callback and scrolling data by the webview header framework
*/

public interface ScrollContent {

    /**
     * Callback to scroller that a tap occurred. Useful for scrolling implementations that decide to "toggle" on
     * single tap
     */
    public void onSingleTap();

    /**
     * Notify scroller the scroller has scrolled
     * @param newX new x offset
     * @param newY new y offset
     * @param lastX last x offset
     * @param lastY last y offset
     */
    public void onScrolled(int newX, int newY, int lastX, int lastY);

    /**
     * Callback to get the content height
     * @return Returns the height to be interpreted by the scroller
     */
    public int getContentHeight();

    /**
     * Callback to get the content width
     * @return Returns the width to be interpreted by the scroller
     */
    public int getContentWidth();
}
