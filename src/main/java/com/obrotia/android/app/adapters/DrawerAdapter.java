/*
 * Supplies navigation drawer rows from an array of DrawerItem entries, the main set by default or
 * another array passed to setItems, and opens the matching screen or dialog when a row is tapped.
 * getView picks one of two layouts by whether the entry has a title. Titled rows get text, an icon
 * and a click handler, while dividers get a disabled ripple button. Taps go to onItemClick, which
 * switches on the entry; several entries report a metric, and some open only when a user is signed
 * in.
 */
package com.obrotia.android.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ActivityCenterActivity;
import com.obrotia.android.app.activity.BaseTabActivity;
import com.obrotia.android.app.activity.HelpActivity;
import com.obrotia.android.app.activity.HistoryActivity;
import com.obrotia.android.app.activity.LikesActivity;
import com.obrotia.android.app.activity.SettingsActivity;
import com.obrotia.android.app.activity.ShareCenterActivity;
import com.obrotia.android.app.activity.SubmitPageActivity;
import com.obrotia.android.app.activity.connect.ConnectActivity;
import com.obrotia.android.app.activity.interests.AddMoreInterestsActivity;
import com.obrotia.android.app.activity.stumble.NavigationActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.PhotoChooserDialog;
import com.obrotia.android.app.dialog.SignOutDialog;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class DrawerAdapter extends BaseAdapter {

    /**
     * The entries shown, in display order. Starts as mainItems and is replaced by setItems.
     */
    private DrawerItem[] items;
    private LayoutInflater inflater;
    private Activity activity;
    
    /**
     * Each constant pairs a string resource with a drawable resource. getItemViewType treats a
     * titleRes of -1 as a divider.
     */
    public static enum DrawerItem {
        SHARES(R.string.drawer_option_shares, R.drawable.ic_share),
        ACTIVITY(R.string.drawer_option_activity, R.drawable.ic_person_add_menu),
        LIKES(R.string.drawer_option_likes, R.drawable.btn_selector_menu_likes),
        LISTS(R.string.drawer_option_lists, R.drawable.btn_selector_menu_lists),
        STUMBLERS (R.string.drawer_option_people, R.drawable.btn_selector_menu_stumblers),

        ADD_INTERESTS(R.string.drawer_option_interests, R.drawable.btn_selector_menu_add_interests),
        SUBMIT_CONTENT(R.string.drawer_option_submit_page, R.drawable.btn_selector_menu_submit_content),
        DISCOVER_LISTS(R.string.drawer_option_discover, R.drawable.btn_selector_menu_discover_lists),

        HISTORY(R.string.drawer_option_history, R.drawable.btn_selector_menu_history),

        EDIT_PROFILE(R.string.drawer_option_profile_photo, R.drawable.btn_selector_menu_edit_profile),
        SETTINGS(R.string.drawer_option_settings, R.drawable.btn_selector_menu_settings),
        HELP(R.string.drawer_option_help, R.drawable.btn_selector_menu_help),
        SIGN_OUT(R.string.drawer_option_sign_out, R.drawable.btn_selector_menu_sign_out),

        /**
         * The -1 pair marks a divider. These rows are bound by bindDivider, which reads neither
         * resource.
         */
        DIVIDER1(-1, -1),
        DIVIDER2(-1, -1);

        public int titleRes;
        public int iconRes;

        /**
         * True for every constant, dividers included, so the list reports every row as enabled.
         * Divider rows rely on the disabled ripple button set in bindDivider.
         */
        public boolean isEnabled(){return true;};

        DrawerItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        /**
         * Display order of the main drawer. The two dividers split it into groups of 5, 3 and 1
         * entries.
         */
        public static DrawerItem[] mainItems = new DrawerItem[]{
                SHARES, ACTIVITY, LIKES, LISTS, STUMBLERS, DIVIDER1,
                ADD_INTERESTS, SUBMIT_CONTENT, DISCOVER_LISTS, DIVIDER2,
                HISTORY };

        /**
         * The settings set: EDIT_PROFILE, a divider, SETTINGS, a divider, then HELP and SIGN_OUT.
         */
        public static DrawerItem[] settingsItems = new DrawerItem[]{
                EDIT_PROFILE, DIVIDER1, SETTINGS, DIVIDER2, HELP, SIGN_OUT
        };
    }

    public DrawerAdapter(Activity activity) {
        this.activity = activity;
        // Inflater built once from the activity and used by every getView call.
        inflater = LayoutInflater.from(this.activity);
        // The drawer shows the main set until setItems is called.
        this.items = DrawerItem.mainItems;
    }

    public void setItems(DrawerItem[] items) {
        // Keeps the caller's array reference and redraws the list from it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getDrawerItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the current array and not the entry.
        return position;
    }

    public DrawerItem getDrawerItem(int position) {
        return items[position];
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns: 0 for titled rows and
        // 1 for dividers.
        return 2;
    }

    // Entries with a title are type 0, dividers (no title) are type 1.
    @Override
    public int getItemViewType(int position) {
        // For example, HISTORY has a real string resource, so it is type 0, while DIVIDER1 has -1,
        // so it is type 1.
        if (getDrawerItem(position).titleRes != -1) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Delegates to the enum, which returns true for every entry.
        return items[position].isEnabled();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder on each call. It is filled only with the views that the chosen layout
        // provides.
        DrawerViewHolder holder = new DrawerViewHolder();
        final int itemViewType = getItemViewType(position);
        View view = convertView;
        switch(itemViewType) {
            case 0:
                view = inflater.inflate(R.layout.list_item_navigation, null);
                // Titled rows use the platform ids icon1 and text1 from the navigation layout.
                holder.icon = (ImageView) view.findViewById(android.R.id.icon1);
                holder.title = (TextView) view.findViewById(android.R.id.text1);
                holder.rippleButton = view.findViewById(R.id.drawer_ripple_button);
                holder.container = view.findViewById(R.id.drawer_item_container);

                // Bound after all four lookups, because bindItem uses title, icon, rippleButton
                // and container.
                bindItem(position, holder);
                break;
            case 1:
                view = inflater.inflate(R.layout.list_item_navigation_divider, null);
                // The divider layout supplies only the ripple button. title, icon and container
                // stay null, so bindItem must not run for type 1.
                holder.rippleButton = view.findViewById(R.id.drawer_ripple_button);

                bindDivider(position, holder);
                break;
        }

        return view;
    }

    private void bindItem(final int position, DrawerViewHolder holder) {
        // The listener captures the position at bind time. onItemClick looks that position up
        // again in the array current when the tap happens.
        holder.rippleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });

        DrawerItem item = getDrawerItem(position);
        // Forces the container visible whatever state the layout starts in.
        holder.container.setVisibility(View.VISIBLE);
        holder.title.setText(activity.getString(item.titleRes));
        holder.icon.setImageResource(item.iconRes);

        // Titled rows are made clickable here, in contrast to bindDivider.
        holder.rippleButton.setEnabled(true);
    }

    private void bindDivider(int position, final DrawerViewHolder holder) {
        // Disabling the ripple button keeps divider rows from reacting to taps.
        holder.rippleButton.setEnabled(false);
    }

    /**
     * Opens the screen for a tapped entry. Login is read once per tap from
     * Registry.apiClient.loggedInUser. Entries that need a user do nothing when signed out, but the
     * metric is still reported first.
     */
    private void onItemClick(int position) {
        DrawerItem item = items[position];
        // This flag gates the entries below, but the user passed on is read again from Registry.
        boolean isLoggedIn = Registry.apiClient.loggedInUser != null;
        switch (item) {
            case SHARES:
                Intent intent = new Intent(activity, ShareCenterActivity.class);
                // Started for a result with SHARE_CENTER_REQUEST_CODE, so the hosting activity can
                // recognise the return from the share center.
                activity.startActivityForResult(intent, NavigationActivity.SHARE_CENTER_REQUEST_CODE);
                break;
            case ACTIVITY:
                // No metric and no login check for this entry.
                ActivityCenterActivity.start(activity);
                break;

            case LIKES:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_LIKES);
                if (isLoggedIn) {
                    LikesActivity.start(activity, Registry.apiClient.loggedInUser);
                }
                break;
            case LISTS:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_LIST_CREATED);
                if (isLoggedIn) {
                    BaseTabActivity.startTabActivity(activity, Registry.apiClient.loggedInUser, BaseTabActivity.TabCategoryType.USER_LISTS, 0);
                }
                break;
            case STUMBLERS:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_STUMBLERS);
                if (isLoggedIn) {
                    BaseTabActivity.startTabActivity(activity, Registry.apiClient.loggedInUser, BaseTabActivity.TabCategoryType.STUMBLERS, 0);
                }
                break;

            case ADD_INTERESTS:
                // The metric is sent and the screen opens without any login check.
                SuMetricEnum.send(MetricAction.TAP_DRAWER_INTERESTS);
                AddMoreInterestsActivity.start(activity);
                break;
            case SUBMIT_CONTENT:
                SubmitPageActivity.start(activity, null, true);
                break;
            case DISCOVER_LISTS:
                // Needs a signed-in user but sends no metric, unlike the other login-gated
                // entries.
                if (isLoggedIn) {
                    BaseTabActivity.startTabActivity(activity, Registry.apiClient.loggedInUser, BaseTabActivity.TabCategoryType.DISCOVER_LISTS, 0);
                }
                break;

            case HISTORY:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_HISTORY);
                if (isLoggedIn) {
                    HistoryActivity.start(activity);
                }
                break;

            case EDIT_PROFILE:
                // Opens a dialog over the current activity instead of starting a new screen.
                PhotoChooserDialog.show(activity);
                break;
            case SETTINGS:
                SettingsActivity.start(activity);
                break;
            case HELP:
                HelpActivity.start(activity);
                break;
            case SIGN_OUT:
                SuMetricEnum.send(MetricAction.TAP_DRAWER_SIGN_OUT);
                // Navigation happens only in onComplete, so the activity stays open until the
                // dialog reports it is done.
                SignOutDialog.display(activity, new SignOutDialog.SignOutCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(activity, ConnectActivity.class);
                        // NEW_TASK with CLEAR_TASK starts a fresh task, so ConnectActivity becomes
                        // the only activity in it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        // Also finishes the activity that owns the drawer.
                        activity.finish();
                    }
                });
                break;


        }
    }

    /**
     * Caches the views of one row. Divider rows fill only rippleButton.
     */
    private static class DrawerViewHolder {
        private TextView title;
        private ImageView icon;
        private View rippleButton;
        private View container;

    }
}
