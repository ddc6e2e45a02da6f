/*
 * Offers address book, Facebook and Twitter buttons, each of which starts a connections request,
 * and shows the friends found in a ConnectionsFriendsFragment. currentRequest allows one request
 * at a time: a click is ignored while it is set, and clearRequest reopens the buttons. Activity
 * results are forwarded to the request when it implements ActivityResultRequest. showConnections
 * takes a ConnectionsResult and either opens the friends list in FRIENDS mode or reports an error
 * to the host, which must implement OnFindConnectionResultListener.
 */
package com.obrotia.android.app.activity.find_connections;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.FindConnectionsActivity;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.OnFindConnectionResultListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.core.data.GenericCollection;
import com.obrotia.api.objects.datamodel.Connection;
import com.obrotia.api.objects.datamodel.ConnectionsResult;

public class ConnectionsListFragment extends BaseFragment implements View.OnClickListener{
    final static String TAG = ConnectionsListFragment.class.getSimpleName();

    public static ConnectionsListFragment newInstance() {
        ConnectionsListFragment f = new ConnectionsListFragment();
        return f;
    }

    /**
     * Set from the click that starts a request until clearRequest runs; onClick checks it so that
     * a second request cannot start.
     */
    ConnectionsRequest currentRequest;
    private ConnectionsFriendsFragment friendsFragment;

    OnFindConnectionResultListener listener;

    /* ---------------------- BaseFragment interface ----------------------- */
    @Override
    public int getLayoutId() {
        return R.layout.connections_list_page;
    }

    @Override
    public void onAfterCreate() {

    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_address_book).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_twitter).setOnClickListener(this);
    }

    /**
     * A host that does not implement OnFindConnectionResultListener fails here, with a
     * ClassCastException that names the host.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFindConnectionResultListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFindConnectionResultListener");
        }
    }

    @Override
    public void onClick(View v) {
        SuLog.log(false, TAG, "onClick");

        // Clicks are dropped while a request is pending. An unknown view id leaves currentRequest
        // null, so neither progress nor a request starts.
        if (currentRequest == null) {
            currentRequest = null;
            switch (v.getId()) {
                case R.id.btn_address_book:
                    SuLog.log(false, TAG, "*** btn_address_book");
                    currentRequest = new AddressBookRequest(this);
                    break;
                case R.id.btn_facebook:
                    SuLog.log(false, TAG, "*** btn_facebook");
                    currentRequest = new FacebookRequest(this);
                    break;
                case R.id.btn_twitter:
                    SuLog.log(false, TAG, "*** btn_twitter");
                    currentRequest = new TwitterRequest(this);
                    break;
            }

            if (currentRequest != null) {
                showProgress(false);
                currentRequest.execute();
            }
        }
    }

    /**
     * Only a request that implements ActivityResultRequest receives the result; any other request,
     * or no request, ignores it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (currentRequest instanceof ActivityResultRequest) {
            ((ActivityResultRequest)currentRequest).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Package-private so that other classes in this package can reset it, which lets the next
     * button click start a new request.
     */
    void clearRequest() {
        currentRequest = null;
    }


    /**
     * A null result, a null availableFriends or an empty list all end in the no-connections error
     * sent to the listener. Otherwise the friends are shown in FRIENDS mode; for example, five
     * available friends open the friends page with those five.
     */
    void showConnections(ConnectionsResult connectionsData) {
        SuLog.log(false, TAG, "updateList");

        if (connectionsData != null && connectionsData.availableFriends != null && connectionsData.availableFriends.size() > 0) {
            GenericCollection genericList;
            genericList = connectionsData.availableFriends;

            SuLog.log(false, TAG, "*** Available SU friends: " + genericList.size());

            showConnectionsList((GenericCollection<Connection>) genericList, FindConnectionsActivity.DisplayMode.FRIENDS);
        } else {
            listener.onFindConnectionError(getString(R.string.activity_find_connections_no_su_connections_message));
        }
    }

    /**
     * The data is handed over before commit, so it is already in place when the new fragment
     * builds its views. Adding the transaction to the back stack lets the back button return to
     * the buttons.
     */
    private void showConnectionsList(GenericCollection<Connection> resultList, FindConnectionsActivity.DisplayMode mode) {
        SuLog.log(false, TAG, "showList");

        if (resultList == null) {
            listener.onFindConnectionError(getString(R.string.activity_find_connections_no_su_connections_message));
        } else {
            friendsFragment = new ConnectionsFriendsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, friendsFragment);
            ft.addToBackStack(null);
            friendsFragment.setData(resultList, mode);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

}
