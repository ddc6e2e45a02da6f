/*
 * Links a social login to an existing e-mail account for subclasses. requestLinkEmailLogin shows a
 * password dialog and logs in with that password through the API client. It then reports the
 * outcome through onLinkEmailLoginFinished: SUCCESS with the logged-in user, or CANCELLED with
 * null when the dialog is cancelled or the fragment is already destroyed. A failed password login
 * keeps the dialog open with an error toast and reports nothing, so the user can retry or cancel.
 */
package com.obrotia.android.app.fragment.connect;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.metricreport.enums.LoginProvider;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.LinkAccountDialog;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuContactUser;
import com.obrotia.api.objects.datamodel.SuDataModel;

public abstract class BaseConnectFragment extends BaseFragment {
    private static final String TAG = "BaseConnectFragment";

    /**
     * Subclasses receive SUCCESS with a non-null user, or CANCELLED with null; nothing in this
     * class passes FAILED.
     */
    protected abstract void onLinkEmailLoginFinished(ConnectResult connectResult, SuContactUser user);

    public static enum ConnectResult {
        CANCELLED, SUCCESS, FAILED
    }

    /**
     * The dialog and its listener are built before the destroyed check, so the listener exists
     * either way. On a destroyed fragment, CANCELLED is reported at once instead of showing the
     * dialog.
     */
    protected void requestLinkEmailLogin(String email, LoginProvider type) {
        SuLog.infoIf(false, TAG, "requestLinkEmailLogin - email: " + email + ", type: " + type.name());
        LinkAccountDialog dlgLinkAccount = new LinkAccountDialog(activity, email, new LinkAccountDialog.LinkAccountListener() {
            @Override
            public void onSubmit(final LinkAccountDialog dlg, String password) {
                SuLog.infoIf(false, TAG, "*** onLinkClicked" );
                // Progress stays visible while the login request is in flight; the success and
                // failure handlers both hide it again.
                dlg.setProgressVisible(true);
                Registry.apiClient.loginWithPassword(new SuRequestObserverResultAndroid() {
                    @Override
                    public void onSuccess(ApiRequest request, SuDataModel _model) {
                        SuContactUser model = (SuContactUser) _model;
                        SuLog.infoIf(false, TAG, "*** *** onResultSuccess[getSuUserAuth]");
                        handleLinkSuccess(request, model);
                    }

                    @Override
                    public void onFailure(ApiRequest request, SuDataModel _model) {
                        SuContactUser model = (SuContactUser) _model;
                        SuLog.infoIf(false, TAG, "*** *** onResultFailed[getSuUserAuth]");
                        handleLinkFailure(request, model);
                    }

                    public void handleLinkSuccess(ApiRequest request, SuContactUser model) {
                        dlg.setProgressVisible(false);
                        dlg.dismiss();
                        // The link request that follows needs the e-mail account's session.
                        UserInfoHelper.login(activity, model);
                        onLinkEmailLoginFinished(ConnectResult.SUCCESS, model);
                    }

                    public void handleLinkFailure(ApiRequest request, SuContactUser model) {
                        // The dialog stays open on failure so the password can be re-entered, and
                        // the subclass is not notified.
                        dlg.setProgressVisible(false);

                        ToastUtil.showRequestError(request);
                    }

                }, email, password);
            }

            @Override
            public void onRefresh() {
                SuLog.infoIf(false, TAG, "*** onCancelled" );
                // The dialog's onRefresh callback counts as a cancel and passes no user.
                onLinkEmailLoginFinished(ConnectResult.CANCELLED, null);
            }
        }, type);

        if (isDestroyed()) {
            SuLog.infoIf(false, TAG, "*** Destroyed. Ignored.");
            onLinkEmailLoginFinished(ConnectResult.CANCELLED, null);
        } else {
            dlgLinkAccount.show();
        }
    }

    @Override
    protected boolean shouldDismissOnStop() {
        // Returning false means the fragment is not dismissed when it is stopped.
        return false;
    }
}
