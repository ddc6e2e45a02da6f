/*
 * Activity-center row for a shared URL. After the base bind it fills the URL title, the like
 * count, the optional comment and the thumbnail, sets the shared text as the title, and routes
 * title clicks to onClick.
 */
package com.obrotia.android.app.listitems;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ActivityItem;
import com.obrotia.api.objects.datamodel.SuUrl;

public class ActivityCenterShareItem extends ActivityCenterBaseItem {

    @Override
    public int getLayoutId() {
        return R.layout.li_activity_share;
    }

    @Override
    public ListItemHolder createViewHolder() {
        return new ActivityCenterShareHolder(this, itemView, (ActivityItem)data);
    }

    @Override
    public void bindData() {
        super.bindData();

        ActivityCenterShareHolder holder = (ActivityCenterShareHolder)itemView.getTag();

        ActivityItem activityItem = (ActivityItem) data;
        SuUrl item = activityItem.getSuUrl();

        bindText(holder.urlTitleView, activityItem.getUrlTitle());

        // The SuUrl's likes field is the only format argument of act_disliked_likes.
        String likes = String.format(context.getString(R.string.act_disliked_likes), item.likes);
        bindText(holder.likesView, likes);

        bindOptionalText(holder.commentView, activityItem.getComment(), true);
        bindImage(holder.thumbnailView, activityItem.getThumbnailUrl());

        setActionText(R.string.act_shared);

        // Title clicks reach onClick, which acts only when the view's id matches one of its cases.
        attachClickListener(holder.titleView);
    }

}
