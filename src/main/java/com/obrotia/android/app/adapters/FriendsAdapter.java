/*
 * Feeds a ListView with found friends. setFriends swaps the backing list and asks the list to
 * redraw. getView builds each row through one shared FriendItem, which first creates or takes a
 * view and then binds the friend to it. The follow listener is handed to that same FriendItem, so
 * one listener covers every row.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrotia.android.app.interfaces.OnFollowListener;
import com.obrotia.android.app.listitems.FriendItem;
import com.obrotia.android.app.model.ModelFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of found friends, each with a follow button (FriendItem).
 */
public class FriendsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * One FriendItem serves all rows, so state set on it, such as the listener, applies to each
     * row.
     */
    private final FriendItem friendItem;
    private List<ModelFriend> friends = new ArrayList<ModelFriend>();

    public FriendsAdapter(Context context) {
        this.context = context;
        this.friendItem = new FriendItem();
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setFriends(List<ModelFriend> friends) {
        // Null becomes an empty list, so getCount and getItem never see null.
        this.friends = friends != null ? friends : new ArrayList<ModelFriend>();
        notifyDataSetChanged();
    }

    /**
     * Told after each successful follow from a row.
     */
    public void setOnFollowListener(OnFollowListener listener) {
        friendItem.setListener(listener);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public ModelFriend getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is the friend's user id, not its position.
        return friends.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelFriend friend = friends.get(position);
        View view = friendItem.createView(context, convertView, parent, friend);
        friendItem.bindModel(context, view, friend);
        return view;
    }
}
