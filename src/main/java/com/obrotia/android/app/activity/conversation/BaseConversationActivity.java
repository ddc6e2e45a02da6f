package com.obrotia.android.app.activity.conversation;

import com.obrotia.android.app.activity.BaseActivity;

/**
 * Base for screens about one conversation, whose id arrives in the KEY_CONVERSATION_ID extra.
 */
public abstract class BaseConversationActivity extends BaseActivity {

    /**
     * The key is prefixed with the canonical class name so it cannot clash with other extras.
     */
    public static final String KEY_CONVERSATION_ID = BaseConversationActivity.class.getCanonicalName() + ".KEY_CONVERSATION_ID";

    protected String conversationId;
}
