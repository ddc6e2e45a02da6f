package com.obrotia.android.app.fragment.conversation;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;

/**
 * This observer reports the outcome of an invite request back to the owning
 * ConversationInviteFragment.
 */
class ConversationInviteFragment$1 extends SuRequestObserverResultAndroid {
    final ConversationInviteFragment fragment;

    ConversationInviteFragment$1(ConversationInviteFragment fragment, Object owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ApiRequest request, SuDataModel model) {
        this.handleSuccess(request, (SuDataModelSuccess)model);
    }

    @Override
    public void onFailure(ApiRequest request, SuDataModel model) {
        this.handleError(request, (SuDataModelSuccess)model);
    }

    public void handleSuccess(ApiRequest apiRequest, SuDataModelSuccess model) {
        this.fragment.hideProgress();
        ToastUtil.showShortToast(this.fragment.getString(R.string.conversation_chat_invited_success));
        // -1 equals Activity.RESULT_OK. The success toast is shown before the activity closes.
        this.fragment.activity.setResult(-1);
        this.fragment.activity.finish();
    }

    public void handleError(ApiRequest apiRequest, SuDataModelSuccess model) {
        // On failure, progress is hidden and a snackbar is shown. The activity stays open so the
        // user can try again.
        this.fragment.hideProgress();
        ToastUtil.showSnackbar(this.fragment.getActivity(), this.fragment.getString(R.string.conversation_participant_invite_more_error));
    }
}
