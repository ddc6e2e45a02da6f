/*
 * Keeps a count badge on the activity's toolbar in step with activity snapshots from
 * UserActivityManager. It listens only between onResume and onPause. Each new count, from a
 * snapshot, a status callback or a click, goes through setNotificationCount, which stores it and
 * redraws the badge. The badge view is created on first use and placed over the toolbar view whose
 * content description matches "ObroTia". It is shown only for counts above zero.
 */
package com.obrotia.android.app.delegate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.AdListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.activity.UserActivityManager;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;

import java.util.ArrayList;

public class NotificationBadgeController implements View.OnClickListener, AdListener {

    private static final String TAG = "a";

    private Activity activity;
    private Context context;
    /**
     * Singleton that delivers snapshot updates to registered listeners.
     */
    private UserActivityManager notificationManager;
    private int count;

    private MenuItem menuItem;
    private TextView countText;
    private ImageView badgeView;
    /**
     * Created on the first attachBadge call that finds the anchor view, then reused.
     */
    private NotificationCountTextView badge;

    public NotificationBadgeController(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        notificationManager = UserActivityManager.getInstance();
        // The activity layout must already contain the toolbar, because attachBadge looks it up
        // from here.
        setNotificationCount(0);
    }
    
    public void attachBadge(Integer count) {
        Toolbar toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
        ArrayList<View> outViews = new ArrayList<View>(); 
        // Matches toolbar descendants whose content description contains this text, ignoring case.
        toolbar.findViewsWithText(outViews, "ObroTia", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // With no match nothing is drawn, though the count is still stored.
        if(outViews.size() > 0) {
            View inboxAction = outViews.get(0);
            if(badge == null){
                badge = new NotificationCountTextView(context);
                badge.setTextColor(Color.WHITE);
                badge.setTextSize(10);
                toolbar.addView(badge, 0);
                badge.setBackgroundResource(R.drawable.rounded_background);
                // Offsets are taken from the anchor's size once, at creation; for a 100 by 50
                // pixel anchor the badge moves 40 left and 10 up, and an anchor not yet laid out
                // gives no offset.
                badge.setTranslationX(-inboxAction.getWidth()*.40f);
                badge.setTranslationY(-inboxAction.getHeight()*.20f);
                badge.setGravity(Gravity.RIGHT);
                badge.setPadding(7, 0, 7, 0);
            }if(count > 0) {
                badge.setText(count.toString());
                // Goes through setBadgeVisible so NotificationCountTextView records the request;
                // its setVisibility override refuses VISIBLE otherwise.
                badge.setBadgeVisible(View.VISIBLE);
            }else {
                badge.setBadgeVisible(View.INVISIBLE);
            }
        }
    }

    public void onResume() {
        SuLog.infoIf(false, TAG, "onResume");
        notificationManager.addListener(this);
        // The listener is added before the request, so the fresh snapshot reaches this controller.
        notificationManager.requestSnapshotUpdate();
    }

    public void onPause() {
        SuLog.infoIf(false, TAG, "onPause");
        // Counts that change while paused are picked up by the snapshot requested on the next
        // onResume.
        notificationManager.removeListener(this);
    }

    /*******************
    *    UI Updates    *
    *******************/

    private void setNotificationCount(int count) {
        SuLog.infoIf(false, TAG, "setNotificationCount: " + count);
        
        this.count = count;
        attachBadge(count);
        // The icon-and-text variant is updated only when countText has been set.
        if (countText != null) {
            countText.setText(String.valueOf(this.count));

            if (this.count > 0) {
                Drawable bg = context.getResources().getDrawable(R.drawable.ic_actionbar_notification_full);
                // setBackground needs API 16; older versions use setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    badgeView.setBackground(bg);
                } else {
                    badgeView.setBackgroundDrawable(bg);
                }
                countText.setVisibility(View.VISIBLE);
            } else {
                Drawable bg = context.getResources().getDrawable(R.drawable.ic_actionbar_notification);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    badgeView.setBackground(bg);
                } else {
                    badgeView.setBackgroundDrawable(bg);
                }
                countText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAdStatus(int status) {
        SuLog.infoIf(false, TAG, "onResetCount: " + status);
        // The status value is used directly as the new count.
        setNotificationCount(status);
    }

    //Snapshot Listener
    @Override
    public void onAdLoaded(SuActivitySnapshot snapShot) {
        SuLog.infoIf(false, TAG, "onSnapShotUpdated");
        setNotificationCount(snapShot.newCount);
    }

    /*******************
    * Touch Listeners *
    *******************/

    @Override
    public void onClick(View v) {
        SuLog.infoIf(false, TAG, "onClick");
        // Clears the badge locally, then forwards menuItem to the activity's options handling.
        setNotificationCount(0);
        activity.onOptionsItemSelected(menuItem);

    }
}
