/*
 * Shows one tile of a profile screen, with its label, icon and destination chosen from the
 * fragment's own id. initViews maps that id to a ProfileTab, and onUserSet replaces the initial
 * "0" badge with a count taken from the user's fields. A click opens the screen for that tab with
 * the current user, and clicks are ignored until a user has been set.
 */
package com.obrotia.android.app.fragment.button;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseTabActivity;
import com.obrotia.android.app.activity.InterestsActivity;
import com.obrotia.android.app.activity.LikesActivity;
import com.obrotia.android.app.fragment.BaseUserFragment;

public class ProfileButtonFragment extends BaseUserFragment implements View.OnClickListener {

    private ImageView iconView;
    private TextView textView;
    private TextView badgeView;
    private View button;
    private ProfileTab tab;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_button;
    }

    @Override
    public void setupViews() {
        initViews();
    }

    private void initViews() {
        button = findView(R.id.profile_button);
        iconView = (ImageView) findView(R.id.profile_button_icon);
        textView = (TextView) findView(R.id.profile_button_text);
        badgeView = (TextView) findView(R.id.profile_button_badge);
        button.setOnClickListener(this);

        int textResId;
        int iconResId;
        // getId is the id the fragment was added under, so this one class serves the likes, lists,
        // interests and connections tiles.
        switch (getId()) {
            case R.id.profile_fragment_likes:
                tab = ProfileTab.LIKES;
                textResId = R.string.likes;
                iconResId = R.drawable.ic_menu_thumbsup_normal;
                break;
            case R.id.profile_fragment_lists:
                tab = ProfileTab.LISTS;
                textResId = R.string.drawer_option_lists;
                iconResId = R.drawable.ic_nav_lists_normal;
                break;
            case R.id.profile_fragment_interests:
                tab = ProfileTab.INTERESTS;
                textResId = R.string.interests;
                iconResId = R.drawable.ic_menu_add_interests_normal;
                break;
            case R.id.profile_fragment_connections:
                tab = ProfileTab.CONNECTIONS;
                textResId = R.string.drawer_option_people;
                iconResId = R.drawable.ic_nav_stumblers_normal;
                break;
            default:
                textResId = 0;
                iconResId = 0;
        }

        iconView.setBackgroundResource(iconResId);
        textView.setText(textResId);
        // The badge reads 0 until onUserSet supplies the real counts.
        badgeView.setText("0");
    }

    private void updateBadgeCount() {
        int count;
        switch (tab) {
            case INTERESTS:
                count = user.interestsCount;
                break;
            case CONNECTIONS:
                // Connections add followers and following: 12 followers and 30 followed shows 42.
                count = user.followersCount + user.followingCount;
                break;
            case LIKES:
                count = user.likesCount;
                break;
            case LISTS:
                // Lists add owned and followed lists: 3 owned and 4 followed shows 7.
                count = user.ownedListsCount + user.followedListsCount;
                break;
            default:
                count = 0;
                break;
        }
        badgeView.setText(String.valueOf(count));
    }

    @Override
    public void onUserSet() {
        updateBadgeCount();
    }

    @Override
    public void onClick(View v) {
        // With no user yet, there is nothing to open.
        if (user == null) {
            return;
        }
        switch (tab) {
            case INTERESTS:
                InterestsActivity.start(getActivity(), user);
                break;
            case LIKES:
                LikesActivity.start(getActivity(), user);
                break;
            case LISTS:
                // Lists and connections open the same tabbed screen and differ only in the
                // category passed.
                BaseTabActivity.startTabActivity(getActivity(), user, BaseTabActivity.TabCategoryType.USER_LISTS, 0);
                break;
            case CONNECTIONS:
                BaseTabActivity.startTabActivity(getActivity(), user, BaseTabActivity.TabCategoryType.STUMBLERS, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The declaration order is not used anywhere shown; each tab is matched by name in the
     * switches.
     */
    public enum ProfileTab {
        LIKES, LISTS, INTERESTS, CONNECTIONS,
    }
}
