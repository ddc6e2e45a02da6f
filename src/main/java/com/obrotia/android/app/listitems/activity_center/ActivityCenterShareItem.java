/*
 * Binds an activity center row for a shared URL: preview header, sharer avatar and title, and the
 * shared message. A tap on the row's action area caches the target URL and opens
 * ViewShareActivity. A tap on the avatar opens the sharer's profile. Both run after the base
 * handling, which marks the item read on the action tap.
 */
package com.obrotia.android.app.listitems.activity_center;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.view_content.BaseViewContentActivity;
import com.obrotia.android.app.activity.view_content.ViewShareActivity;
import com.obrotia.android.app.item.PreviewHeaderItem;
import com.obrotia.android.app.model.ModelActivityItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class ActivityCenterShareItem extends BaseActivityCenterItem {

    private PreviewHeaderItem previewHeader = new PreviewHeaderItem();

    @Override
    public ListItemHolder getItem() {
        return new ShareViewHolder(view, model);
    }

    @Override
    public void execute() {
        super.execute();
        ShareViewHolder h = (ShareViewHolder) getHolder();
        final ModelActivityItem activityItem = (ModelActivityItem) getModel();
        final SuUser user = activityItem.getUser();

        previewHeader.bindModel(context, view, activityItem.getUrlModel());

        // Without a user the title is emptied and the avatar gets the placeholder with its
        // listener cleared, so avatar taps do nothing.
        if (user != null) {
            // String.format without a locale uses the default locale. ac_item_share_description
            // receives the display name.
            String text = String.format(getString(R.string.ac_item_share_description), user.getDisplayName());
            setText(h.title, text);
            setImageRemote(h.avatar, user.pictureMedium, R.drawable.ic_user_generic);
            setupClick(h.avatar);
        }
        else {
            setText(h.title, "");
            h.avatar.setImageResource(R.drawable.ic_user_generic);
            h.avatar.setOnClickListener(null);
        }

        // The message view's text and visibility come from the raw title through
        // setTextVisibility.
        setTextVisibility(h.message, activityItem.getTitleRaw(), true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final ModelActivityItem activityItem = (ModelActivityItem) getModel(v);

        switch (v.getId()) {
        case R.id.ac_item_action_click:
            SuMetricEnum.send(MetricAction.TAP_ACTIVITYCENTER_CONVERSATION_ACTIVITY);
            // The target is cached under URL_CACHE_KEY before ViewShareActivity starts.
            SUApp.getInstance().putCacheValue(BaseViewContentActivity.URL_CACHE_KEY, activityItem.getTarget());
            ViewShareActivity.start(context);
            break;
        case R.id.ac_item_avatar:
            // getUser is passed without a null check. The avatar only has a click listener when
            // execute found a user.
            ProfileActivity.startActivityForSuUser(context, activityItem.getUser());
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_activity_center_share;
    }

    public class ShareViewHolder extends ActivityCenterViewHolder {
        public TextView title;
        public TextView message;
        public ImageViewRemote avatar;

        public ShareViewHolder(View view, ModelBase model) {
            super(view, model);
            title = (TextView) view.findViewById(R.id.ac_item_name_title);
            message = (TextView) view.findViewById(R.id.ac_item_name_message);
            avatar = (ImageViewRemote) view.findViewById(R.id.ac_item_avatar);
        }
    }
}
