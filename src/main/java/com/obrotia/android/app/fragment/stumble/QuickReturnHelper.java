package com.obrotia.android.app.fragment.stumble;

import com.obrotia.android.app.adapters.StumblePagerAdapter;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.QuickReturnView;

public class QuickReturnHelper {
    private static final String TAG = QuickReturnHelper.class.getSimpleName();

    // Fades the header image of the page at position and of its neighboring pages
    public static void applyAlphaToNeighbors(StumblePagerAdapter adapter, int position, float value) {

        // Visits position-1, position and position+1. Any index for which the adapter returns null
        // is skipped, so the first and last pages need no bounds check here.
        for (int i = position - 1; i <= position + 1; i++) {
            // Apply to the current page and its neighbors (left and right)
            ContextualStumblePageFragment fragment = adapter.getRegisteredFragment(i);
            if (fragment != null) {
                fragment.getQuickReturn().fadeHeaderImage(value);
            }

        }
    }

    /**
     * Shows the current page's header at full alpha and resets both neighbors' headers to
     * translation 0 and scroll offset 0. A swipe then reveals each neighbor in its top state.
     * currentHeaderTranslationY is read only for logging.
     */
    public static void syncQuickReturnView(StumblePagerAdapter adapter, final int position) {
        SuLog.infoIf(false, TAG, "syncQuickReturnView[" + position + "]");

        final ContextualStumblePageFragment fragment = adapter.getRegisteredFragment(position);
        // Sync Quick Return from current view to previous and next views
        if (fragment != null) {
            // Get current header position
            final QuickReturnView currentQuickReturnView = fragment.getQuickReturn();
            final int currentHeaderTranslationY = currentQuickReturnView.getHeaderTranslation();
            SuLog.verboseIf(false, TAG, "*** currentFragmentPosition: " + fragment.getPosition());
            SuLog.verboseIf(false, TAG, "*** currentHeaderTranslationY: " + currentHeaderTranslationY);

            currentQuickReturnView.showHeader();
            currentQuickReturnView.setFullSectionAlpha(1f);
            // Sync current ListView with next and previous fragments
            for (int i = position - 1; i <= position + 1; i = i + 2) {
                final ContextualStumblePageFragment f = adapter.getRegisteredFragment(i);
                if (f != null) {
                    f.getQuickReturn().setHeaderTranslation(0);
                    f.getQuickReturn().updateQuickReturnAlpha();
                    f.syncScrollView(Math.abs(0));
                }
            }
        } else {
            SuLog.infoIf(false, TAG, "*** fragment[" + position + "]* is NULL!");
        }

    }
}
