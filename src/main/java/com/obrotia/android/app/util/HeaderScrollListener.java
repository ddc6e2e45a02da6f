/*
 * Moves a list's header, and an optional toolbar, as the list scrolls, and fades the header's
 * image, compact title, full text and author views. onScroll estimates the scroll offset y from
 * the first visible child and compares it with the previous offset. It then picks a new header
 * translation, clamped by scroll direction and distance, and sets the fade levels.
 * setHeaderTranslation applies the translation and then moves the toolbar through adjustToolbar.
 * The only state kept between calls is the current translation and the last offset.
 */
package com.obrotia.android.app.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obrotia.android.app.R;

public class HeaderScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = "b";

    private View header;
    private View toolbar;
    private View layoutImage;
    private View compactTitle;
    private View fullTextLayout;
    private View authorLayout;

    /**
     * Pixel sizes read once in the constructor; the translation targets are negative because the
     * header moves up.
     */
    private int headerHeight;
    private int headerTranslationTarget;
    private int compactTranslationTarget;
    private int toolbarHeight;

    // we keep the state for the header translation
    private int headerTranslation;
    private int lastScrollY;

    public HeaderScrollListener(Context context, View headerView) {
        SuLog.infoIf(false, TAG, TAG);

        header = headerView;
        // The header must contain these four views, since the alpha updates call them directly.
        layoutImage = header.findViewById(R.id.layout_image);
        compactTitle = header.findViewById(R.id.list_details_title_compact);
        fullTextLayout = header.findViewById(R.id.list_details_full_text_layout);
        authorLayout = header.findViewById(R.id.list_details_author_layout);

        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_details_header_height);
        int coverHeight = context.getResources().getDimensionPixelSize(R.dimen.list_details_header_cover_height);
        toolbarHeight = ViewUtil.getActionBarHeight(context);

        // With a 500 px cover and a 100 px toolbar, the header may move up to -500 and the compact
        // point is -400, reached after 400 px of scrolling.
        headerTranslationTarget = -coverHeight;
        compactTranslationTarget = -(coverHeight - toolbarHeight);
    }

    public void setToolbar(View toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        SuLog.infoIf(false, TAG, "onScroll" +
                " - firstVisibleItem: " + firstVisibleItem +
                ", visibleItemCount: " + visibleItemCount +
                ", totalItemCount: " + totalItemCount);

        // Without a laid-out first child there is nothing to measure, and lastScrollY keeps its
        // old value.
        View currentView = absListView.getChildAt(0);
        if (currentView == null) {
            SuLog.infoIf(false, TAG, "*** currentView is NULL! Ignoring..");
            return;
        }

        int prevY = lastScrollY;
        int y;
        SuLog.infoIf(false, TAG, "*** currentView.getHeight(): " + currentView.getHeight());
        SuLog.infoIf(false, TAG, "*** currentView.getTop(): " + currentView.getTop());

        // At the top, y is how far the first child has moved up. Further down, the estimate
        // assumes item 0 is headerHeight tall and every other row has the first visible child's
        // height. For example, headerHeight 600, row height 100, firstVisibleItem 3 and top -40
        // give 2*100+600+40 = 840.
        if (firstVisibleItem == 0) {
            y = -currentView.getTop();
        } else {
            y = (firstVisibleItem - 1) * currentView.getHeight();
            y += headerHeight;
            y -= currentView.getTop();
        }
        SuLog.infoIf(false, TAG, "*** y: " + y);

        if (y == prevY) {
            return; // no changes
        }

        // Negative when the content moves up (y grows), the case the code labels UP; positive when
        // it moves back.
        int delta = prevY - y;

        int newHeaderTranslation;

        if (delta <= 0) {
            // delta value is zero or negative

            SuLog.infoIf(false, TAG, "*** UP");
            SuLog.infoIf(false, TAG, "*** mHeaderTranslation: " + headerTranslation);
            SuLog.infoIf(false, TAG, "*** mHeaderTranslation + delta : " + (headerTranslation + delta));

            // Past the compact distance the header may keep moving up until
            // headerTranslationTarget; before that point, only the upper limit of 0 applies.
            if (y >= Math.abs(compactTranslationTarget)) {
                // above compact translation target distance
                newHeaderTranslation = Math.max(headerTranslation + delta, headerTranslationTarget);
            } else {
                // below compact translation height
                newHeaderTranslation = Math.min(headerTranslation + delta, 0);
            }

            // Once the header is fully moved up, the image is hidden, the compact title is shown
            // and the full text is hidden.
            if (newHeaderTranslation <= headerTranslationTarget) {
                layoutImage.setAlpha(0.0f);
                updateCompactTitleAlpha(1.0f);
                updateFullTextAlpha(0.0f);
            }

            if (y < Math.abs(compactTranslationTarget)) {
                // less than compact translation height
                if (y <= 0) {
                    // top of the list
                    updateCompactTitleAlpha(0.0f);
                    updateFullTextAlpha(1.0f);
                    layoutImage.setAlpha(1.0f);
                } else {
                    // t is the share of the compact distance scrolled, so y 200 out of 400 gives
                    // 0.5. The image fades by 1 - t only when it is already below full alpha.
                    float t = Math.abs(y / (float) compactTranslationTarget);
                    if (layoutImage.getAlpha() < 1.0f) {
                        layoutImage.setAlpha(1.0f - t);
                    }
                    updateCompactTitleAlpha(t);
                    updateFullTextAlpha(1.0f - t);
                }
            }
        } else {
            // delta value is positive

            SuLog.infoIf(false, TAG, "*** DOWN");
            SuLog.infoIf(false, TAG, "*** mHeaderTranslation: " + headerTranslation);
            SuLog.infoIf(false, TAG, "*** mHeaderTranslation + delta : " + (headerTranslation + delta));

            // While far down the list, the header comes back down but stops at
            // compactTranslationTarget; nearer the top it is clamped between
            // headerTranslationTarget and 0.
            if (y >= Math.abs(compactTranslationTarget)) {
                // above compact translation target distance
                newHeaderTranslation = Math.min(headerTranslation + delta, compactTranslationTarget);
            } else {
                // below compact translation height
                if (y <= 0) {
                    // top of the list
                    updateCompactTitleAlpha(0.0f);
                    updateFullTextAlpha(1.0f);
                    layoutImage.setAlpha(1.0f);
                } else {
                    float t = Math.abs(y / (float) compactTranslationTarget);
                    if (layoutImage.getAlpha() < 1.0f) {
                        layoutImage.setAlpha(1.0f - t);
                    }
                    // In this direction the compact title alpha is only lowered and the full text
                    // alpha only raised, so neither jumps back the other way.
                    if (compactTitle.getAlpha() > t) {
                        updateCompactTitleAlpha(t);
                    }
                    if (fullTextLayout.getAlpha() < (1.0f - t)) {
                        updateFullTextAlpha(1.0f - t);
                    }
                }
                newHeaderTranslation = Math.min(Math.max(headerTranslation + delta, headerTranslationTarget), 0);
            }
        }

        SuLog.infoIf(false, TAG, "*** *** mHeaderTranslation*: " + newHeaderTranslation);
        SuLog.infoIf(false, TAG, "*** *** mHeaderTranslationTarget: " + headerTranslationTarget);
        SuLog.infoIf(false, TAG, "*** *** mHeaderCompactTranslationTarget: " + compactTranslationTarget);

        setHeaderTranslation(newHeaderTranslation);
        lastScrollY = y;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scroll) { }

    /**
     * The compact title reaches full alpha at a quarter of the distance: 0.2 gives 0.8, and 0.25
     * or more gives 1. The call is skipped when the value is unchanged.
     */
    public void updateCompactTitleAlpha(float parentAlpha) {
        float targetAlpha = parentAlpha * 4;

        targetAlpha = targetAlpha > 1.0f ? 1.0f : targetAlpha;

        if (compactTitle.getAlpha() != targetAlpha) {
            compactTitle.setAlpha(targetAlpha);
        }
    }

    /**
     * Full text and author stay hidden until the input passes 0.65 and are fully shown from 0.9;
     * for example, 0.8 gives (0.8 - 0.65) * 4 = 0.6.
     */
    public void updateFullTextAlpha(float parentAlpha) {
        float targetAlpha;

        if (parentAlpha <= 0.65f) {
            targetAlpha = 0.0f;
        } else {
            targetAlpha = (parentAlpha - 0.65f) * 4;
            targetAlpha = targetAlpha > 1.0f ? 1.0f : targetAlpha;
        }

        if (fullTextLayout.getAlpha() != targetAlpha) {
            fullTextLayout.setAlpha(targetAlpha);
        }

        if (authorLayout.getAlpha() != targetAlpha) {
            authorLayout.setAlpha(targetAlpha);
        }
    }

    /**
     * The toolbar moves only once the header translation goes below headerTranslationTarget +
     * toolbarHeight, and only by the amount past that point. With a target of -500 and a 100 px
     * toolbar, a header at -450 gives -50 and a header at -300 gives 0. Nothing happens until
     * setToolbar has been called.
     */
    private void adjustToolbar() {
        SuLog.debugIf(false, TAG, "adjustToolbar");

        if (toolbar != null) {
            float translationY;

            if (headerTranslation < headerTranslationTarget + toolbarHeight) {
                translationY = headerTranslation - (headerTranslationTarget + toolbarHeight);
            } else {
                translationY = 0.0f;
            }

            if (toolbar.getTranslationY() != translationY) {
                SuLog.verboseIf(false, TAG, "*** translationY: " + translationY);
                toolbar.setTranslationY(translationY);
            } else {
                SuLog.verboseIf(false, TAG, "*** Already at desired translation. Ignored.");
            }
        }
    }

    /**
     * Also updates the stored translation that the next onScroll starts from, then repositions the
     * toolbar.
     */
    public void setHeaderTranslation(int newHeaderTranslation) {
        SuLog.infoIf(false, TAG, "setHeaderTranslation: " + newHeaderTranslation);

        headerTranslation = newHeaderTranslation;

        if (header.getTranslationY() != headerTranslation) {
            header.setTranslationY(headerTranslation);
        }

        adjustToolbar();
    }
}
