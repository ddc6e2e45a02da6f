/*
 * Puts a connect-to-network step in front of the shared find-friends flow. The first load calls
 * fetchFriends(false), and subclasses show the connect view when the network is not linked. A
 * connect tap clears both tap targets and starts authentication. onActivityResult handles only the
 * subclass's request code: it re-arms the targets on the codes logged as failure or cancel and
 * passes the code logged as completion to handleAuthResult. showFriendsList and showEmptyView also
 * hide the connect button, and showEmptyView turns emptyText back on after showConnectView has
 * hidden it.
 */
package com.obrotia.android.app.fragment.find_friends;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseAuthActivity;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;

public abstract class BaseFindFriendsSocialFragment extends BaseFindFriendsFragment {
    private static final String socialLogTag = BaseFindFriendsSocialFragment.class.getSimpleName();

    protected Button connectButton;

    protected abstract int getConnectBackground();

    protected abstract String getConnectText();

    protected abstract void startAuthentication();

    protected abstract void handleAuthResult(Intent data);

    protected abstract int getConnectImage();

    protected abstract int getAuthRequestCode();

    protected abstract void fetchFriends(boolean retry);

    protected abstract String getNetworkName();

    @Override
    public void setupViews() {
        // The connect button is bound and styled before super.setupViews, because that call starts
        // loading.
        connectButton = (Button) findView(R.id.buttonConnect);
        connectButton.setBackgroundResource(getConnectBackground());
        connectButton.setText(getConnectText());
        super.setupViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuLog.log(false, socialLogTag, "onActivityResult - requestCode: " + requestCode +
                    ", resultCode: " + resultCode);

        // Any other request code goes to the superclass. For this one, 11 and 12 re-arm both
        // connect targets and show a toast, and 10 hands the intent to handleAuthResult. Any other
        // result code does nothing, which leaves both targets without listeners.
        if (requestCode == getAuthRequestCode()) {
            switch(resultCode) {
                case 11:
                    SuLog.log(false, socialLogTag, "*** AUTHORIZATION_FAILED");

                    hideLoading();
                    emptyImage.setOnClickListener(connectClickListener);
                    connectButton.setOnClickListener(connectClickListener);
                    // An error text supplied by the auth activity wins over the generic
                    // unable-to-connect message, which names the network through getNetworkName.
                    if (data.hasExtra(BaseAuthActivity.KEY_ERROR_MESSAGE)) {
                        ToastUtil.showShortToast(data.getStringExtra(BaseAuthActivity.KEY_ERROR_MESSAGE));
                    } else {
                        ToastUtil.showShortToast(String.format(getString(R.string.unable_connect), getNetworkName()));
                    }
                    break;
                case 12:
                    SuLog.log(false, socialLogTag, "*** AUTHORIZATION_CANCELLED");

                    hideLoading();
                    emptyImage.setOnClickListener(connectClickListener);
                    connectButton.setOnClickListener(connectClickListener);
                    ToastUtil.showShortToast(getString(R.string.canceled));
                    break;
                case 10:
                    SuLog.log(false, socialLogTag, "*** AUTHORIZATION_COMPLETED");

                    // Both connect targets are still without listeners at this point; if the
                    // follow-up fails, the subclass must re-arm them, for example through
                    // showConnectView.
                    handleAuthResult(data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void loadFriends() {
        // A first load passes false, so the subclass treats it as a fetch that does not follow a
        // fresh link.
        fetchFriends(false);
    }

    @Override
    protected void showFriendsList() {
        super.showFriendsList();
        connectButton.setVisibility(View.GONE);
    }

    /**
     * Hides emptyText so only the connect image and button show.
     */
    protected void showConnectView() {
        SuLog.log(false, socialLogTag, "showConnectView");

        connectButton.setVisibility(View.VISIBLE);
        connectButton.setOnClickListener(connectClickListener);
        friendsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(getConnectImage());
        emptyImage.setOnClickListener(connectClickListener);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        connectButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    protected View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SuLog.log(false, socialLogTag, "mOnClickListenerConnect");

            // Both targets are cleared first, so a second tap cannot start another authentication
            // while one is running.
            connectButton.setOnClickListener(null);
            emptyImage.setOnClickListener(null);

            startAuthentication();
        }
    };

}
