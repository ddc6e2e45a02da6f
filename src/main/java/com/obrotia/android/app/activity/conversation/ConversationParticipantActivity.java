/*
 * Lists the participants of one conversation and lets the user invite more. onCreate stores the id
 * from the intent and gives it to the participants fragment, which loads the data. The menu's
 * invite item launches ConversationInviteActivity for a result. onActivityResult forwards every
 * result to the fragment before super, so the fragment can react when the invite screen finishes.
 */
package com.obrotia.android.app.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.conversation.ConversationParticipantsFragment;
import com.obrotia.android.app.util.SuLog;

public class ConversationParticipantActivity extends BaseConversationActivity {
    private static final String LOG_TAG = ConversationParticipantActivity.class.getSimpleName();

    private ConversationParticipantsFragment participantsFragment;

    public static void start(Context context, String conversationId) {
        Intent intent = new Intent(context, ConversationParticipantActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationId = getIntent().getStringExtra(KEY_CONVERSATION_ID);

        setupFragment();
    }

    private void setupFragment() {
        participantsFragment =
                (ConversationParticipantsFragment)fragmentManager.findFragmentById(R.id.fragment_conversation_participants);

        participantsFragment.setConversationId(conversationId);
        participantsFragment.requestConversationData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversation_invite_more, menu);

        // The invite menu is inflated first, and super's return value then decides whether the
        // menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_invite_more) {
            // Started for a result with request code 35, so onActivityResult below is called when
            // the invite screen closes.
            ConversationInviteActivity.startForResult(
                this, conversationId);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.infoIf(false, LOG_TAG,
            "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);

        // The fragment field stays null if this runs before setupFragment, so forwarding is
        // skipped in that case.
        if (participantsFragment != null) {
            participantsFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_participant;
    }

}
