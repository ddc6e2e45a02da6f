/*
 * Opens the invite screen for one conversation. start and startForResult put the id under
 * KEY_CONVERSATION_ID, and onCreate copies it into the inherited conversationId field.
 * setupFragment then hands it to the layout's invite fragment and asks it to load the conversation
 * data, so the id must be set first.
 */
package com.obrotia.android.app.activity.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.conversation.ConversationInviteFragment;

public class ConversationInviteActivity extends BaseConversationActivity {

    private ConversationInviteFragment inviteFragment;

    public static void start(Context context, String conversationId) {
        Intent intent = new Intent(context, ConversationInviteActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String conversationId) {
        Intent intent = new Intent(activity, ConversationInviteActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationId);
        // Request code 35 is what ConversationParticipantActivity receives in onActivityResult and
        // passes on to its participants fragment.
        activity.startActivityForResult(intent, 35);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationId = getIntent().getStringExtra(KEY_CONVERSATION_ID);

        setupFragment();
    }

    private void setupFragment() {
        // The fragment is declared in the layout under fragment_contacts and found through the
        // inherited fragmentManager.
        inviteFragment = (ConversationInviteFragment)fragmentManager.findFragmentById(R.id.fragment_contacts);
        inviteFragment.setConversationId(conversationId);
        inviteFragment.requestConversationData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_invite;
    }

}
