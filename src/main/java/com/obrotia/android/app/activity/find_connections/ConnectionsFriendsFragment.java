/*
 * Shows a list of connections handed in by setData, under a header with a select-all button and a
 * count message, and submits them when the menu's done action is tapped. setData must run before
 * the views are built, because initViews calls updateHeader, which reads both the display mode and
 * the data. On done, the adapter's data goes to submitSelection, which either adds the connections
 * as friends or sends invites through Registry.connectionsManager, depending on the display mode.
 * The host activity must implement OnFindConnectionResultListener, which is checked on attach.
 */
package com.obrotia.android.app.activity.find_connections;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.FindConnectionsActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.OnFindConnectionResultListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.core.data.GenericCollection;
import com.obrotia.api.objects.datamodel.Connection;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ConnectionsFriendsFragment extends BaseFragment  {

    private static final String TAG = ConnectionsFriendsFragment.class.getSimpleName();

    protected MenuItem menuItem;

    ConnectionsAdapter adapter;
    private FindConnectionsActivity.DisplayMode displayMode;
    /**
     * Holds the data given by setData; updateHeader copies it into the adapter only when it is
     * non-empty.
     */
    private GenericCollection<Connection> connectionsData;
    private ListViewSuCollection listView;

    OnFindConnectionResultListener listener;


    /* ---------------------- BaseFragment interface ----------------------- */

    @Override
    public int getLayoutId() {
        return R.layout.connections_friends_page;
    }

    /**
     * The adapter must exist before updateHeader runs, because a non-empty data set is pushed into
     * it there. The adapter starts with null data, so an empty set leaves it that way.
     */
    @Override
    public void initViews() {
        SuLog.log(false, TAG, "onPostViewCreated");

        setHasOptionsMenu(true);

        listView = (ListViewSuCollection) findViewById(R.id.su_list);

        adapter = new ConnectionsAdapter(null, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ConnectionItemClickListener(this));

        updateHeader();
    }

    @Override
    public void onAfterCreate() {

    }

    /**
     * Casting the host here makes a wrong host fail at attach time, with the ClassCastException
     * rethrown and the activity's name in its message.
     */
    @Override
    public void onAttach(Activity activity) {
        SuLog.log(false, TAG, "onAttach");
        super.onAttach(activity);
        try {
            listener = (OnFindConnectionResultListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFindConnectionResultListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.find_connections, menu);
        menuItem = menu.findItem(R.id.action_done);
    }

    /**
     * Only the done action is consumed; any other item returns false, so other handlers can take
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        if (item.getItemId() == R.id.action_done) {
            submitSelection(getConnectionsData(), getDisplayMode());
            isHandled = true;
        }
        return isHandled;
    }


    /* ---------------------- public ----------------------- */

    public GenericCollection<Connection> getConnectionsData() {
        // Reads from the adapter rather than from connectionsData, so submission uses whatever the
        // adapter currently holds.
        return adapter.getData();
    }

    public FindConnectionsActivity.DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Only stores the values and draws nothing, so it must be called before the views are created
     * for updateHeader to see them. A null mode throws at once on the log line.
     */
    public void setData(GenericCollection<Connection> data, FindConnectionsActivity.DisplayMode mode) {
        SuLog.log(false, TAG, "setData");

        this.displayMode = mode;
        connectionsData = data;

        SuLog.log(false, TAG, "*** displayMode: " + mode.name());
        if (connectionsData != null)
            SuLog.log(false, TAG, "*** mConnectionData.size(): " + connectionsData.size());
    }


    /* ---------------------- private ----------------------- */

    private final View.OnClickListener headerButtonClickListener = new HeaderButtonClickListener(this);

    /**
     * An empty list does nothing. FRIENDS adds friends, NON_FRIENDS sends invites, and any other
     * mode falls through without a request.
     */
    private void submitSelection(final GenericCollection<Connection> resultList, FindConnectionsActivity.DisplayMode mode) {
        if (resultList.size() != 0) {
            switch (mode) {
                case FRIENDS:
                    addFriends(resultList);
                    break;
                case NON_FRIENDS:
                    inviteContacts(resultList);
                    break;
            }
        }
    }

    private void addFriends(final GenericCollection<Connection> resultList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            // Progress is shown before the request is made; a JSONException only prints its stack
            // trace.
            showProgress(false);

            params.put("Users", resultList);
            Registry.connectionsManager.addFriends(new AddFriendsCallback(this), resultList, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void inviteContacts(final GenericCollection<Connection> resultList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        ArrayList invitees = new ArrayList();

        showProgress(false);
        // Copies each connection into a plain list, which is passed to sendInvites along with an
        // empty params map.
        for (int i = 0; i < resultList.size(); i++) {
            invitees.add(resultList.get(i));
        }

        try {
            Registry.connectionsManager.sendInvites(new InviteCallback(this), invitees, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list header from displayMode and connectionsData, and throws
     * InvalidParameterException when the mode is NONE.
     */
    private void updateHeader() {
        SuLog.log(false, TAG, "initialize");

        SuLog.log(false, TAG, "*** mDisplayMode: "+this.displayMode.name());

        if (this.displayMode ==  FindConnectionsActivity.DisplayMode.NONE)
            throw new InvalidParameterException("Display mode is NONE!");

        listView.setHeaderButtonText(getString(R.string.top_select_all));
        listView.setHeaderTitle(null);

        listView.setHeaderButtonClikListener(headerButtonClickListener);
        listView.setHeaderVisibility(true);
        // For example, three connections in FRIENDS mode give the friends message formatted with 3
        // and fill the adapter; NON_FRIENDS mode uses the contacts message instead.
        if (connectionsData.size() > 0) {
            if (this.displayMode ==  FindConnectionsActivity.DisplayMode.FRIENDS)
                listView.setHeaderMessage(String.format(getString(R.string.activity_invite_fragment_friends_message), connectionsData.size()));
            else
                listView.setHeaderMessage(String.format(getString(R.string.activity_invite_fragment_contacts_message), connectionsData.size()));

            adapter.setData(connectionsData);
            adapter.notifyDataSetChanged();
        } else {
            // With no connections, the adapter's data is left untouched and only the
            // no-connections message is set.
            listView.setHeaderMessage(String.format(getString(R.string.activity_find_connections_no_su_connections_message),connectionsData.size()));
        }
    }


}
