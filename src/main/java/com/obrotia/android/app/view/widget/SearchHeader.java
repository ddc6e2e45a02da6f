/*
 * Header bar that switches between a title state and a search box and reports to a SearchListener.
 * The search button hides the title, shows the edit area, clears and focuses the text and shows
 * the keyboard, then calls onSearchOpened. The back button reverses this, hides the keyboard and
 * calls onSearchClosed. Each text change in between is passed on as onQueryChanged. Views and
 * listeners are bound in onFinishInflate, so the inflated layout must contain all five ids it
 * looks up.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.SuLog;

public class SearchHeader extends RelativeLayout {
    
    private static final String TAG = SearchHeader.class.getSimpleName();

    private View titleRootView;
    private View editRootView;
    
    private ImageButton searchButton;
    private View backButton;
    
    private EditText searchEditText;
    
    /**
     * Starts as the no-op EMPTY listener so the callbacks need no null check; the click handlers
     * and the watcher call it directly, so it must not be set to null.
     */
    private SearchListener searchListener = SearchListener.EMPTY;
    
    private OnClickListener onSearchButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SuLog.infoIf(false, TAG, "mOnSearchButtonClicked - onClick");
            
            titleRootView.setVisibility(View.GONE);
            editRootView.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            // Clearing runs through textWatcher, so the listener can see an empty query before
            // onSearchOpened.
            searchEditText.setText("");
            
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            
            searchListener.onSearchOpened();
        }
    };
    
    private OnClickListener onBackButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            titleRootView.setVisibility(View.VISIBLE);
            editRootView.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the edit text's window token; the text itself is kept, so the last query stays
            // until the next open clears it.
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            
            searchListener.onSearchClosed();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            SuLog.infoIf(false, TAG, "afterTextChanged: " + s);
            // Reports the full current text on every edit, not just the range that changed.
            searchListener.onQueryChanged(s.toString());
        }
    };
    
    public SearchHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public SearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHeader(Context context) {
        super(context);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // In the layout editor nothing is looked up or wired, so clicks do nothing there.
        if (isInEditMode()) {
            return;
        }
        
        titleRootView = findViewById(R.id.search_title_root);
        editRootView = findViewById(R.id.search_edit_root);
        searchButton = (ImageButton) findViewById(R.id.search_button);
        backButton = findViewById(R.id.search_button_back);
        
        searchEditText = (EditText) findViewById(R.id.search_text);
        searchEditText.addTextChangedListener(textWatcher);
        
        searchButton.setOnClickListener(onSearchButtonClickListener);
        backButton.setOnClickListener(onBackButtonClickListener);
    }
    
    public void setSearchListener(final SearchListener searchListener) {
        this.searchListener = searchListener;
    }
    
    /**
     * Callbacks the header sends as the search opens, closes and its text changes.
     */
    public interface SearchListener {
        SearchListener EMPTY = new SearchListener() {
            @Override
            public void onSearchOpened() {}

            @Override
            public void onSearchClosed() {}

            @Override
            public void onQueryChanged(String query) {}
        };
        
        void onSearchOpened();
        void onSearchClosed();
        
        void onQueryChanged(String query);
    }
}
