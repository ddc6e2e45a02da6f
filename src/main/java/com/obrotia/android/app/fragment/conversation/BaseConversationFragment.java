/*
 * Base for conversation fragments that load one conversation by id from the API. setConversationId
 * must be called before requestConversationData, and an empty id goes straight to
 * onConversationError without any request. On success the participants are cached, the model is
 * replaced and onConversationLoaded runs, then progress is hidden; on failure onConversationError
 * runs before progress is hidden.
 */
package com.obrotia.android.app.fragment.conversation;

import android.text.TextUtils;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.cache.SuParticipantsCache;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelConversation;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuConversationById;
import com.obrotia.api.objects.datamodel.SuDataModel;

public abstract class BaseConversationFragment extends BaseFragment {

    private static final String TAG = "BaseConversationFragment";

    /**
     * Starts as an empty model so getConversation returns an object before any load finishes.
     */
    protected ModelConversation conversation = new ModelConversation();

    protected String conversationId;

    public void setConversationId(String id) {
        this.conversationId = id;
    }

    public void requestConversationData() {
        SuLog.debug(false, TAG, "requestConversationData");
        if (!TextUtils.isEmpty(conversationId)) {
            showProgress(false);
            Registry.apiClient.getConversation(new SuRequestObserverResultAndroid(this) {
                @Override
                public void onSuccess(ApiRequest request, SuDataModel result) {
                    handleSuccess(request, (SuConversationById) result);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModel result) {
                    handleFailure(request, (SuConversationById) result);
                }

                public void handleSuccess(ApiRequest request, SuConversationById result) {
                    // The participants cache and the current user's name are updated before the
                    // model is built and the listener runs, so onConversationLoaded sees them
                    // filled.
                    SuLog.debug(false, TAG, "*** onResultSuccess[getConversationById]");
                    // cache participants
                    cacheParticipants(result);
                    // model conversation
                    conversation = new ModelConversation(result);
                    // listener
                    onConversationLoaded();
                    // update views
                    hideProgress();
                }

                public void handleFailure(ApiRequest request, SuConversationById result) {
                    SuLog.debug(false, TAG, "*** onResultFailed[getConversationById]");
                    onConversationError();
                    // update views
                    hideProgress();
                }
            }, conversationId, null);
        } else {
            // No progress was shown on this path, so there is nothing to hide.
            SuLog.debug(false, TAG, "*** mConversation is NULL!");
            onConversationError();
        }
    }

    /**
     * Puts the conversation's participants into the shared participants cache and lets
     * ModelCurrentUser resolve its user name from the same result.
     */
    protected void cacheParticipants(SuConversationById result) {
        SuParticipantsCache.getInstance().updateFromConversation(result);
        ModelCurrentUser.getInstance().resolveUserName(result);
    }

    public ModelConversation getConversation() {
        return conversation;
    }

    protected abstract void onConversationLoaded();

    protected abstract void onConversationError();

}
