// Stand-in for the recipient adapter of the forked Android "chips" library (com.android.ex.chips), which no served artifact provides with this API.
package com.android.ex.chips.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obrotia.api.objects.datamodel.SuUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests users for a recipient field: filtering by name keeps the users whose display name
 * contains the typed text and tells the search observer whether anything matched.
 */
public class BaseRecipientAdapter extends BaseAdapter implements Filterable {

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
    private List<SuUser> results = new ArrayList<SuUser>();
    private SearchObserver searchObserver = SearchObserver.NO_OP;

    public BaseRecipientAdapter(Context context) {
        this.context = context;
    }

    public void setSearchObserver(SearchObserver observer) {
        searchObserver = observer == null ? SearchObserver.NO_OP : observer;
    }

    public void setItems(List<SuUser> users) {
        items = users == null ? new ArrayList<SuUser>() : users;
        results = new ArrayList<SuUser>(items);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SuUser getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return results.get(position).userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position).getDisplayName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<SuUser> matches = new ArrayList<SuUser>();
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                for (SuUser user : new ArrayList<SuUser>(items)) {
                    String name = user.getDisplayName();
                    if (query.length() == 0 || (name != null && name.toLowerCase().contains(query))) {
                        matches.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                results = (List<SuUser>) filterResults.values;
                notifyDataSetChanged();
                if (results.isEmpty()) {
                    searchObserver.onSearchResultEmpty();
                } else {
                    searchObserver.onSearchResult();
                }
            }
        };
    }
}
