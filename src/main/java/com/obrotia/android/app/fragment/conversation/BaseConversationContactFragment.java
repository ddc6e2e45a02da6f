/*
 * Shared base for a contact-picking fragment that shows contact pages in sliding tabs, a search
 * layout and a message bar. setupViews builds the recipient adapter, wires the message field and
 * send button, and installs the pager adapter that a subclass creates. The send button and the
 * keyboard Send action both end in the subclass's sendMessage. fetchObserver turns a contact fetch
 * into progress display followed by refreshContacts, and searchObserver swaps the tabs for the
 * search layout when a search finds nothing. onDestroyView puts NO_OP observers back into the
 * recipient adapter and ContactManager.
 */
package com.obrotia.android.app.fragment.conversation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ex.chips.adapters.BaseRecipientAdapter;
import com.obrotia.android.app.R;
import com.obrotia.android.app.b.ComposeTab;
import com.obrotia.android.app.interfaces.DualCallback;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.widget.slidingtabs.SuSlidingTabs;
import com.obrotia.android.widget.slidingtabs.adapters.FragmentPagerTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for common modular sliding contact fragment logic that can be used
 * to implement context-specific contact fragment.
 *
 * Concrete sub-classes should define custom pager adapter containing custom
 * contact pages.
 */
public abstract class BaseConversationContactFragment extends BaseConversationFragment implements
                                                                                      View.OnClickListener {

    private static final String TAG = "BaseConversationContactFragment";

    protected EditText messageText;
    protected View contactsMessageLayout;
    protected View searchLayout;
    protected SuSlidingTabs slidingTabs;
    protected View sendButton;

    protected BaseRecipientAdapter recipientAdapter;

    protected ContactPagerAdapter pagerAdapter;

    /**
     * When true, setMessageLayoutVisibility ignores every call, so the message bar stays as it is.
     */
    public boolean keepMessageHidden = false;

    /**
     * onFirst marks the start of a contact fetch and shows progress; onSecond hides the progress
     * and calls refreshContacts so the pages can show the fetched contacts.
     */
    protected DualCallback fetchObserver = new DualCallback() {

        @Override
        public void onFirst() {
            SuLog.debug(false, TAG, "onStartFetching");
            showProgress(false);
        }

        @Override
        public void onSecond() {
            SuLog.debug(false, TAG, "onFinishFetching");
            hideProgress();
            refreshContacts();
        }
    };

    /**
     * onSearchResultEmpty() shows the search layout and makes the tabs INVISIBLE, which keeps their space in the
     * layout; onSearchResult() reverses this.
     */
    protected BaseRecipientAdapter.SearchObserver searchObserver = new BaseRecipientAdapter.SearchObserver() {

        @Override
        public void onSearchResultEmpty() {
            SuLog.debug(false, TAG, "onSearchResultEmpty");
            searchLayout.setVisibility(View.VISIBLE);
            slidingTabs.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSearchResult() {
            SuLog.debug(false, TAG, "onSearchResult");
            searchLayout.setVisibility(View.GONE);
            slidingTabs.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void setupViews() {

        recipientAdapter = new BaseRecipientAdapter(activity);
        recipientAdapter.setSearchObserver(searchObserver);

        contactsMessageLayout = findView(R.id.contacts_message_layout);

        messageText = (EditText) findView(R.id.contacts_message_text);
        // The message field starts invisible and is shown only through setMessageLayoutVisibility.
        messageText.setVisibility(View.INVISIBLE);
        messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                SuLog.debug(false, TAG, "onEditorAction: " + actionId);
                boolean handled = false;
                // Only the Send action is consumed; returning false for any other action leaves it
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });

        sendButton = findView(R.id.contacts_button_send);
        sendButton.setOnClickListener(this);

        searchLayout = findView(R.id.contacts_search_layout);

        slidingTabs = (SuSlidingTabs) findView(R.id.contacts_sliding_tabs);
        slidingTabs.setTabViewIds(R.layout.layout_conversation_contact_tab, android.R.id.text1);
        slidingTabs.setDistributeEvenly(true);

        // The subclass supplies the adapter here, and it must be set before setupTabs builds the
        // tab views from it.
        FragmentPagerTabAdapter adapter = createPagerAdapter();
        slidingTabs.setAdapter(adapter);
        slidingTabs.setupTabs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Replacing the observers with NO_OP stops search and fetch callbacks from touching views
        // that no longer exist.
        recipientAdapter.setSearchObserver(BaseRecipientAdapter.SearchObserver.NO_OP);
        ContactManager.getInstance().setListener(DualCallback.NO_OP);
    }

    @Override
    protected void onConversationLoaded() {
        SuLog.debug(false, TAG, "onConversationLoaded");
    }

    @Override
    protected void onConversationError() {
        SuLog.debug(false, TAG, "onConversationError");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contacts_button_send:
                sendMessage();
                break;
        }
    }

    public void setMessageLayoutVisibility(int visibility) {
        // keepMessageHidden overrides every request, and the layout is only updated when the
        // visibility really changes. The message field follows the layout.
        if (!keepMessageHidden) {
            messageText.setVisibility(visibility);
        }
        if (!keepMessageHidden && contactsMessageLayout.getVisibility() != visibility) {
            contactsMessageLayout.setVisibility(visibility);
        }
    }

    /**
     * Returns the trimmed text, or null when the field is blank: "  hi " gives "hi", while "   "
     * gives null.
     */
    protected String getMessageText() {
        if (messageText.getText() != null) {
            String message = messageText.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        }
        return null;
    }

    protected abstract void onContactsClicked();

    protected abstract void refreshContacts();

    protected abstract FragmentPagerTabAdapter createPagerAdapter();

    protected abstract void sendMessage();

    /**
     * getItem reads pageFragments by position, so a subclass must fill it with one page per
     * ComposeTab value, in ComposeTab order, before the pager asks for pages; the tab count is the
     * number of ComposeTab values.
     */
    protected abstract class ContactPagerAdapter extends FragmentPagerTabAdapter {

        protected List<BaseConversationContactPageFragment> pageFragments = new ArrayList<>();

        public ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return ComposeTab.values().length;
        }

        @Override
        public Fragment getItem(final int position) {
            return pageFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title comes from the matching ComposeTab's title resource, so position 0 shows
            // the first value's title.
            return getString(ComposeTab.values()[position].getTitleRes());
        }
    }

}
