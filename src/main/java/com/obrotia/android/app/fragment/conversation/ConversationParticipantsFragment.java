/*
 * Shows the participants of a conversation in a list. setupViews attaches a
 * ConversationParticipantAdapter, routes its action events to the progress indicator, and requests
 * the current user's following list so the rows can be redrawn. Each conversation load rebuilds
 * the rows from the conversation's participants, and a load error finishes the activity. A
 * RESULT_OK reply to request code 35 asks for the conversation data again, which leads back to a
 * rebuild of the rows.
 */
package com.obrotia.android.app.fragment.conversation;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.ConversationParticipantAdapter;
import com.obrotia.android.app.interfaces.ActionEventListener;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ParticipantModel;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists the participants of a conversation.
 */
public class ConversationParticipantsFragment extends BaseConversationFragment {

    private static final String TAG = "ConversationParticipantsFragment";
    private ListView listView;
    private ConversationParticipantAdapter adapter;

    @Override
    public void setupViews() {
        SuLog.infoIf(false, TAG, "onPostViewCreated");
        listView = (ListView)findView(R.id.participant_list_view);

        adapter = new ConversationParticipantAdapter(getActivity());
        // The listener is set before the adapter is attached, so events from the first rows
        // already reach the progress handling.
        adapter.setListener(contactsListener);
        listView.setAdapter(adapter);

        // The rows' statuses read whom the user follows: the rows are redrawn once it is loaded.
        ModelCurrentUser.getInstance().requestFollowing(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser result) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.infoIf(false, TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Only a RESULT_OK reply to request code 35 reloads the conversation; every result still
        // goes on to the superclass.
        if (requestCode == 35 && resultCode == Activity.RESULT_OK) {
            requestConversationData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onConversationLoaded() {
        SuLog.infoIf(false, TAG, "onConversationLoaded");
        // A new list on each load, so the rows are replaced rather than appended to after a
        // reload.
        List<ParticipantModel> items = new ArrayList<>();

        // getParticipants() gives null for a conversation without participants: the list is then
        // emptied.
        PagedList<SuConversationParticipant> participants = conversation.getParticipants();
        // For example, three participants give indices 0 to 2 and three models in the same order.
        for (int i = 0; participants != null && i < participants.getSize(); i++) {
            items.add(new ParticipantModel(participants.get(i)));
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onConversationError() {
        SuLog.infoIf(false, TAG, "onConversationError");
        activity.finish();
    }

    /**
     * ACTION_STARTED shows the progress and ACTION_FINISHED hides it; every other event is
     * ignored.
     */
    private ActionEventListener contactsListener = new ActionEventListener() {

        @Override
        public void onActionEvent(ActionEvent actionEvent) {

            switch (actionEvent) {
                case ACTION_STARTED:
                    showProgress(false);
                    break;

                case ACTION_FINISHED:
                    hideProgress();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_participants;
    }
}
