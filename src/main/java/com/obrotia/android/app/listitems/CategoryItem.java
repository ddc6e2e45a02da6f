/*
 * List row that shows a category's name, or the interest_all string when the ModelCategory has no
 * name. Clicks on the row do nothing.
 */
package com.obrotia.android.app.listitems;

import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelCategory;

public class CategoryItem extends BaseListItem {

    private ModelCategory category;

    @Override
    public int getLayoutId() {
        return R.layout.li_category;
    }

    @Override
    public void bindData() {
        // The cast result is kept in a field and replaced on each bind.
        category = (ModelCategory)data;

        CategoryHolder holder = (CategoryHolder)itemView.getTag();

        if (category.hasName()) {
            holder.nameView.setText(category.getName());
        } else {
            holder.nameView.setText(context.getString(R.string.interest_all));
        }
    }

    @Override
    public ListItemHolder createViewHolder() {
        return new CategoryHolder(this, itemView, (ModelCategory)data);
    }

    @Override
    public void onClick(View v) { }
}
