/*
 * Binds an activity center row about a conversation and routes its taps. execute first lets the
 * base class fill time, unread state and action-button clicks. It then binds the URL preview
 * header, the message, the avatar, a title chosen by activity subtype and the mute layout. onClick
 * also defers to the base first, which marks the item read on the action tap. It then either
 * returns the target URL to the calling Activity and finishes it, or opens the author's profile
 * from the avatar.
 */
package com.obrotia.android.app.listitems.activity_center;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.activity.view_content.BaseViewContentActivity;
import com.obrotia.android.app.item.PreviewHeaderItem;
import com.obrotia.android.app.model.ModelActivityItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.objects.datamodel.SuActivity;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

public class ActivityCenterConversationItem extends BaseActivityCenterItem {

    private static final String logTag = ActivityCenterConversationItem.class.getSimpleName();
    /**
     * Binds the preview header inside this row's view from the activity's UrlModel on every
     * execute.
     */
    private PreviewHeaderItem previewHeader = new PreviewHeaderItem();

    @Override
    public ListItemHolder getItem() {
        return new ConversationViewHolder(view, model);
    }

    @Override
    public void execute() {
        super.execute();
        ConversationViewHolder h = (ConversationViewHolder) getHolder();
        final ModelActivityItem activityItem = (ModelActivityItem) getModel();
        final SuUser user = activityItem.getUser();

        previewHeader.bindModel(context, view, activityItem.getUrlModel());
        setText(h.message, activityItem.getTitleRaw());

        // Without a user the avatar shows the placeholder and its click listener is cleared, so a
        // tap there does nothing.
        if (user != null) {
            setImageRemote(h.avatar, user.pictureMedium, R.drawable.ic_user_generic);
            setupClick(h.avatar);
        }
        else {
            h.avatar.setImageResource(R.drawable.ic_user_generic);
            h.avatar.setOnClickListener(null);
        }

        setupTitleAndStatus();
        // The mute layout shows only when the activity reports a conversation update.
        setVisible(h.muteLayout, activityItem.hasConversationUpdate());
    }

    private void setupTitleAndStatus() {
        SuLog.infoIf(false, logTag, "setupTitleAndStatus");
        final ConversationViewHolder h = (ConversationViewHolder) getHolder();
        final ModelActivityItem activityItem = (ModelActivityItem) getModel();
        final String text;
        SuActivity.ActivityType type = activityItem.getSubtype();

        // Example: CONVERSATION_COMMENT puts getConversationTitle into the title. Any subtype not
        // listed leaves the title empty.
        switch (type) {
        case CONVERSATION_INVITE:
            text = activityItem.getInviteText(context);
            break;
        case CONVERSATION_COMMENT:
            text = activityItem.getConversationTitle(context);
            break;
        case CONVERSATION_CREATED:
            text = activityItem.getConversationSummary(context);
            break;
        default:
            text = "";
        }

        setText(h.title, text);
        // The status view is hidden for every subtype.
        setVisible(h.status, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        final ModelActivityItem activityItem = (ModelActivityItem) getModel(v);

        switch (v.getId()) {
        case R.id.ac_item_action_click:
            UrlModel urlModel = activityItem.getTarget();
            if (urlModel != null) {
                // The URL goes into the app cache under URL_CACHE_KEY, and its id into the result
                // intent, before the Activity finishes.
                SUApp.getInstance().putCacheValue(BaseViewContentActivity.URL_CACHE_KEY, urlModel);
                Intent returnIntent = new Intent();
                // add URL id to intent
                returnIntent.putExtra("KEY_URL_ID", urlModel.urlId);

                // context must be an Activity here, since the cast comes before the null check.
                Activity activity = (Activity) context;
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }
            }
            break;
        case R.id.ac_item_avatar:
            SuUser user = activityItem.getUser();
            // Without a user or context, the avatar tap only runs the base handling, which reacts
            // to nothing but the action id.
            if (user != null && context != null) {
                ProfileActivity.startActivityForSuUser(context, user);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_activity_center_conversation;
    }

    public class ConversationViewHolder extends ActivityCenterViewHolder {
        public TextView title;
        public TextView message;
        public TextView status;
        public ImageViewRemote avatar;
        public ViewGroup muteLayout;

        public ConversationViewHolder(View view, ModelBase model) {
            super(view, model);
            title = (TextView) view.findViewById(R.id.ac_item_name_title);
            message = (TextView) view.findViewById(R.id.ac_item_name_message);
            status = (TextView) view.findViewById(R.id.ac_item_conversation_status);
            avatar = (ImageViewRemote) view.findViewById(R.id.ac_item_avatar);
            muteLayout = (ViewGroup) view.findViewById(R.id.ac_item_mute_layout);
        }
    }
}
