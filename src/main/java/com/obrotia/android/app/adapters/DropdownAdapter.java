/*
 * Shows the names of SuList objects as plain text rows in a dropdown. setItems copies the non-null
 * lists out of a PagedList and refreshes the view.
 */
package com.obrotia.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for dropdown menu of SuLists
 *
 */
public class DropdownAdapter extends BaseAdapter {

    private List<SuList> items = new ArrayList<SuList>();
    private Context context;

    public DropdownAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused directly as a TextView, so the layout inflated below must have a
        // TextView as its root.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.menu_dropdown_item, null);
        }

        textView.setText(items.get(position).name);
        return textView;
    }


    public void setItems(PagedList<SuList> lists) {
        items = new ArrayList<SuList>();
        // Null slots are skipped, so adapter positions can differ from PagedList indices. For
        // example, with a size-3 paged list whose index 1 is null, adapter position 1 holds paged
        // index 2.
        for (int i = 0; i < lists.getSize(); i++) {
            if (lists.get(i) != null) {
                items.add(lists.get(i));
            }
        }
        notifyDataSetChanged();
    }
}
