/*
 * Declares the intent-extra keys for composing a conversation and supplies the compose layout;
 * beyond getLayoutId it adds no behaviour to BaseActivity.
 */
package com.obrotia.android.app.activity.conversation;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;

public class ConversationComposeActivity extends BaseActivity {
    private static final String LOG_TAG = ConversationComposeActivity.class.getSimpleName();

    /**
     * Prefixing each key with this class's canonical name keeps it distinct from the same-named
     * keys of other activities.
     */
    public static final String KEY_CONVERSATION_ID = ConversationComposeActivity.class.getCanonicalName() + ".KEY_CONVERSATION_ID";
    public static final String KEY_CONVERSATION_TITLE = ConversationComposeActivity.class.getCanonicalName() + ".KEY_CONVERSATION_TITLE";
    public static final String KEY_PARTICIPANTS_COUNT = ConversationComposeActivity.class.getCanonicalName() + ".KEY_PARTICIPANTS_COUNT";
    public static final String KEY_AVATAR_URL = ConversationComposeActivity.class.getCanonicalName() + ".KEY_AVATAR_URL";
    public static final String KEY_IMAGE_URL = ConversationComposeActivity.class.getCanonicalName() + ".KEY_IMAGE_URL";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_compose;
    }
}
