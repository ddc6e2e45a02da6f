/*
 * Extends ListView with an optional blank header that reserves vertical space and a loading footer
 * that can be toggled, while hiding both from callers. getCount reports only the adapter rows.
 * performItemClick drops taps on the footer, and on the first row when a header exists, and shifts
 * the other positions down by one so they line up with adapter rows. The header must be added
 * before setAdapter; the footer view is inflated once in the constructor and reused.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.SuLog;

public class ListViewSuCollection extends ListView {
    
    private static final String TAG = ListViewSuCollection.class.getSimpleName();

    private View placeholderHeaderView;
    private View loadingFooterView;

    
    public ListViewSuCollection(final Context context) {
        this(context, null);
    }
    
    public ListViewSuCollection(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ListViewSuCollection(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        // Skips inflation in the layout editor, which leaves loadingFooterView null there.
        if (isInEditMode()) {
            return;
        }
        
        loadingFooterView =
                LayoutInflater.from(getContext()).inflate(R.layout.list_footer_loading, null);
    }
    
    /**
     * Adds an empty view of the given height in pixels at the top of the list; it must be called
     * before setAdapter or it throws.
     */
    public void addPlaceHolderHeaderView(final int height) {
        SuLog.infoIf(false, TAG, "addPlaceHolderHeaderView: " + height);
        
        placeholderHeaderView = new View(getContext());
        final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, height);
        placeholderHeaderView.setLayoutParams(layoutParams);
        
        if (getAdapter() != null) {
            throw new RuntimeException("addPlaceHolderHeaderView() to a ListView occurred after setAdapter()");
        }
        
        addHeaderView(placeholderHeaderView);
    }
    
    public void setLoadingFooterVisible(final boolean visible) {
        SuLog.infoIf(false, TAG, "setLoadingFooterVisible: " + visible);
        
        final int footerViewCount = getFooterViewsCount();
        
        if (visible) {
            // Removing first keeps the same view from being added twice when visible is passed
            // repeatedly.
            if (footerViewCount > 0) {
                removeFooterView(loadingFooterView);
            }
            addFooterView(loadingFooterView);
        } else if (footerViewCount > 0) {
            removeFooterView(loadingFooterView);
        }
        
        // Footer dividers follow the footer, so no divider is drawn under the last row while the
        // footer is hidden.
        setFooterDividersEnabled(visible);
    }
    
    @Override
    public int getCount() {
        // remove the HeaderView and FooterView counts so they
        // don't get considered as list items.
        return super.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }
    
    @Override
    public boolean performItemClick(final View view, final int position, final long id) {
        
        SuLog.infoIf(false,
                TAG,
                "performItemClick: " + position + ", header: " + getHeaderViewsCount());
        
        // Positions at or beyond the first footer index are swallowed; with 22 positions including
        // one footer, position 21 returns false.
        if (getFooterViewsCount() > 0 && position >= super.getCount() - getFooterViewsCount()) {
            return false;
        }
        final boolean hasHeader = getHeaderViewsCount() > 0;
        final int newPosition;
        
        if (hasHeader) {
            // With a header, position 0 is the header itself, and position 5 is passed on as 4.
            if (position == 0) {
                return false;
            }
            newPosition = position - 1;
        } else {
            newPosition = position;
        }
        
        return super.performItemClick(view, newPosition, id);
    }
}
