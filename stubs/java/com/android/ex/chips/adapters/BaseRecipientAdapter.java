// Stand-in for the recipient adapter of the forked Android "chips" library (com.android.ex.chips), which no served artifact provides with this API.
package com.android.ex.chips.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrotia.api.objects.datamodel.SuUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The users suggested for a recipient field, one row each with the user's display name. The app
 * fills it and sets a search observer, but attaches it to no field, so no search runs and the
 * observer is only kept.
 */
public class BaseRecipientAdapter extends BaseAdapter {

    public interface SearchObserver {
        SearchObserver NO_OP = new SearchObserver() {
            @Override
            public void onSearchResultEmpty() {
            }

            @Override
            public void onSearchResult() {
            }
        };

        void onSearchResultEmpty();

        void onSearchResult();
    }

    private final Context context;
    private List<SuUser> items = new ArrayList<SuUser>();
    private SearchObserver searchObserver = SearchObserver.NO_OP;

    public BaseRecipientAdapter(Context context) {
        this.context = context;
    }

    public void setSearchObserver(SearchObserver observer) {
        searchObserver = observer == null ? SearchObserver.NO_OP : observer;
    }

    public void setItems(List<SuUser> users) {
        items = users == null ? new ArrayList<SuUser>() : users;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SuUser getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position).getDisplayName());
        return view;
    }
}
