/*
 * Binds a list-of-lists row from a page list model: the upper-cased title, the follower and page
 * count text, a cover thumbnail, and a container click sent to the list observer.
 */
package com.obrotia.android.app.listitems;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.android.app.view.widget.ImageViewRemote;

import java.util.Locale;

public class ListOfListsItem extends BaseListItem {

    public class ListOfListsHolder extends ListItemHolder {
        public ImageViewRemote thumbnailView;
        public TextView nameView;
        public TextView followersView;
        public TextView pageCountView;

        public ListOfListsHolder(final View view, final ModelBase model) {
            super(view, model);
            thumbnailView = (ImageViewRemote) view.findViewById(R.id.list_item_thumbnail);
            nameView = (TextView) view.findViewById(R.id.list_item_name);
            followersView = (TextView) view.findViewById(R.id.list_item_followers);
            pageCountView = (TextView) view.findViewById(R.id.list_item_page_count);
        }

    }

    @Override
    public ListItemHolder getItem() {
        return new ListOfListsHolder(this.view, this.model);
    }

    @Override
    public void execute() {
        ModelPageList list = (ModelPageList) getModel();
        ListOfListsHolder holder = (ListOfListsHolder) getHolder();
        String listTitle = list.getTitle();

        // A null title is not upper-cased and is passed on as null.
        if (listTitle != null) {
            listTitle = listTitle.toUpperCase(Locale.getDefault());
        }

        // These views are set directly, not through setText, so all three must exist in the layout
        // and their visibility is never changed.
        holder.nameView.setText(listTitle);
        holder.followersView.setText(list.getFollowerText());
        holder.pageCountView.setText(list.getPageCountText());

        // setTransitionName exists only from API 21, so older devices skip it; the list URL serves
        // as the thumbnail's transition name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.thumbnailView.setTransitionName(list.getUrl());
        }
        holder.thumbnailView.loadImage(list.getCoverUrl());

        setupClick(findView(R.id.container));
    }

    @Override
    public void onClick(final View v) {
        listener.dispatchItemClick(getHolder(v));
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_list_of_list;
    }

}
