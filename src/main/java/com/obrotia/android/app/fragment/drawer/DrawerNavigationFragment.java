/*
 * Drives the navigation drawer: a profile header for the logged-in user, a list that switches
 * between main and settings items, and new-activity badges on the first two rows. setupViews finds
 * the views, starts a user fetch and registers listeners on three UserActivityManager instances:
 * the default one, the share one and the follow one. onDestroyView removes those listeners. Any
 * event from the default counter makes this fragment ask both typed counters for fresh snapshots.
 * Their replies come back through DrawerBadgeObserver into onBadgeUpdated, which stores the count
 * and draws the badge. refreshBadges and the callbacks use the counters and views, so they rely on
 * setupViews having run first.
 */
package com.obrotia.android.app.fragment.drawer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.adapters.DrawerAdapter;
import com.obrotia.android.app.contextmenu.PhotoChooser;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.AdListener;
import com.obrotia.android.app.interfaces.ImageCallback;
import com.obrotia.android.app.model.ModelPageProfile;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.activity.UserActivityManager;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;
import com.obrotia.api.objects.datamodel.SuUser;

public class DrawerNavigationFragment extends BaseFragment implements DrawerBadgeListener, AdListener {
    private static final String LOG_TAG = "DrawerNavigationFragment";

    // State tracking
    private boolean expanded;

    private DrawerAdapter navigationAdapter;

    private ModelPageProfile profileModel;

    private ListView navigationList;
    private ImageViewRemote profileImage;
    private ImageView toggleButton;
    private TextView profileName;
    private TextView stumbleCount;
    private TextView shareBadge;
    private TextView followBadge;

    /**
     * Default counter. Its events only prompt new requests to the typed counters; their snapshots
     * are not read here.
     */
    private UserActivityManager profileCounter;

    private UserActivityManager shareCounter;
    private DrawerBadgeObserver shareBadgeObserver;
    /**
     * Holds the last newCount from the share counter. It starts at 0, which keeps the badge hidden
     * until a snapshot arrives.
     */
    private Integer shareCount = 0;
    /**
     * Serves both as the key for getting the counter instance and as the tag on its snapshots;
     * onBadgeUpdated matches on it with equals.
     */
    private String shareType = "share,conversation";

    private UserActivityManager followCounter;
    private DrawerBadgeObserver followBadgeObserver;
    /**
     * Holds the last newCount from the follow counter, 0 until a snapshot arrives.
     */
    private Integer followCount = 0;
    private String followType = "follow";

    @Override
    public void setupViews() {  // In onPostViewCreated.
        // The model and views must exist before updateUser runs, because its callback writes into
        // profileModel and the header views.
        setupUser();
        setupProfile();
        setupNavigationList();
        setupNavigationToggle();

        updateUser();

        // Registrations made here are undone in onDestroyView. This fragment itself receives every
        // event from the default counter.
        profileCounter = UserActivityManager.getInstance();
        profileCounter.addListener(this);

        shareCounter = UserActivityManager.getInstance(shareType);
        // Each typed counter gets its own observer that carries its key. The fragment can
        // implement AdListener only once, and it already does so for the default counter.
        shareBadgeObserver = new DrawerBadgeObserver(shareType, this);
        shareCounter.addListener(shareBadgeObserver);

        followCounter = UserActivityManager.getInstance(followType);
        followBadgeObserver = new DrawerBadgeObserver(followType, this);
        followCounter.addListener(followBadgeObserver);
    }

    public void setupUser() {
        SuLog.infoIf(false, LOG_TAG, "setupUser");

        profileModel = new ModelPageProfile();
        // Seeds the header model with the cached logged-in user; a successful getUser later
        // replaces it.
        profileModel.setUser(Registry.apiClient.loggedInUser);
    }

    private void setupProfile() {

        SuLog.infoIf(false, LOG_TAG, "setupProfile");
        profileImage = (ImageViewRemote) findView(R.id.navigation_profile_photo);
        profileName = (TextView) findView(R.id.navigation_profile_name);
        stumbleCount = (TextView) findView(R.id.main_navigation_drawer_profile_stumble_count);

        // Both the photo and the name open the profile.
        profileImage.setOnClickListener(profileClickListener);
        profileName.setOnClickListener(profileClickListener);
    }

    private void setupNavigationList() {
        navigationAdapter = new DrawerAdapter(getActivity());
        navigationList = (ListView) findView(R.id.navigation_listview);
        navigationList.setAdapter(navigationAdapter);
    }

    private void setupNavigationToggle() {
        SuLog.infoIf(false, LOG_TAG, "setupNavigationToggle");

        toggleButton = (ImageView) findView(R.id.navigation_toggle);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode lives only in this field. The adapter items and the caret icon are
                // rebuilt from it on every change.
                expanded = !expanded;
                updateNavigationMode();
            }
        });
    }

    /************************* User profile  *************************/
    private void updateUser() {
        SuLog.infoIf(false, LOG_TAG, "updateUser");

        // If loggedInUser is null, the NullPointerException is swallowed and the request is sent
        // for id 0.
        Integer userId = 0;
        try {
            userId = Registry.apiClient.loggedInUser.userId;
        } catch (NullPointerException npe) {
        }
        Registry.apiClient.getUser(new SuRequestObserverResultAndroid<SuUser>() {
            @Override
            public void onSuccess(ApiRequest request, SuUser result) {
                SuLog.infoIf(false, LOG_TAG, "onResultSuccess[getSuUser]");
                profileModel.setUser(result);
                updateProfile();
            }
            @Override
            public void onFailure(ApiRequest request, SuUser result) {
                SuLog.infoIf(false, LOG_TAG, "onResultFailed[getSuUser]");
                // On failure the header is still drawn, using whatever user setupUser put in the
                // model.
                updateProfile();
            }
        }, userId);
    }

    private void updateProfile() {
        SuLog.infoIf(false, LOG_TAG, "updateProfile");

        // The request can finish after the fragment has been detached. Without this check,
        // getString and the view updates would run on a detached fragment.
        if (!isAdded()) {
            return;
        }

        // A cached profile_image bitmap takes precedence. Without one, the remote avatar is
        // loaded, and an empty URL falls back to the default image.
        if (SUApp.getInstance().getCacheValue("profile_image") != null) {
            profileImage.setImageBitmap((Bitmap) SUApp.getInstance().getCacheValue("profile_image"));
        } else {
            String avatarUrl = profileModel.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                profileImage.loadImage(avatarUrl);
            } else {
                profileImage.showDefaultImage();
            }
        }

        profileName.setText(profileModel.getProfileText());
        stumbleCount.setText(String.format(getString(R.string.profile_num_stumble_history),
                profileModel.getFollowersText()));
    }


    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A full user object opens the profile directly. With only an id, the id and the
            // description are passed. With neither, the click does nothing.
            if (profileModel.hasUser()) {
                ProfileActivity.startActivityForSuUser(activity, profileModel.getUser());
            } else if (profileModel.hasId()) {
                ProfileActivity.startActivityForUserId(activity, profileModel.getUserId(), profileModel.getDescription());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to PhotoChooser, which reports back through photoChooserCallback.
        PhotoChooser.handleActivityResult(getActivity(), requestCode, resultCode, data, photoChooserCallback);
    }

    private ImageCallback photoChooserCallback = new ImageCallback() {

        @Override
        public void onEmpty() {
            showProgress(false);
        }

        @Override
        public void onResponse(ApiRequest request) {
            hideProgress();
            // Stores the request outcome in the model so that its error message can be shown in
            // the toast.
            profileModel.setResult(request);
            ToastUtil.showShortToast(profileModel.getErrorMessage());
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            hideProgress();
            // The bitmap can arrive after the fragment is destroyed, so the view is only touched
            // while the fragment is alive.
            if (!isDestroyed()) {
                profileImage.setImageBitmap(bitmap);
            }
        }

    };

    /************************* Navigation states *************************/
    public void collapseIfExpanded() {
        // Redraws only when the state actually changes from expanded to collapsed.
        if (expanded) {
            expanded = false;
            updateNavigationMode();
        }
    }

    private void updateNavigationMode() {
        // Expanded shows the settings items with an up caret; collapsed shows the main items with
        // a down caret.
        if (expanded) {
            navigationAdapter.setItems(DrawerAdapter.DrawerItem.settingsItems);
            toggleButton.setImageResource(R.drawable.btn_selector_caret_up);
        } else {
            navigationAdapter.setItems(DrawerAdapter.DrawerItem.mainItems);
            toggleButton.setImageResource(R.drawable.btn_selector_caret_down);
        }
    }


    /************************* Notification Badges *************************/

    private TextView createBadgeView(final FrameLayout container) {
        TextView badge = new TextView(activity);
        // Only a non-null container gets the styled badge attached, aligned right and centred
        // vertically.
        if (container != null) {
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundResource(R.drawable.rounded_background);
            badge.setPadding(7, 0, 7, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Index -1 appends the badge after the row's existing children, so the FrameLayout
            // draws it on top of them.
            container.addView(badge, -1, params);
        }
        return badge;
    }

    private void updateShareBadge() {
        // The badge is created on first use and then cached, so later updates change only its text
        // and visibility.
        if (shareBadge == null) {
            // getChildAt counts only visible rows, so adapter position 0 is shifted by the first
            // visible position. With first visible 0 the index is 0. Once row 0 scrolls off, the
            // index goes negative, getChildAt returns null, and creation waits for a later call.
            View view = navigationList.getChildAt(0 - navigationList.getFirstVisiblePosition());
            if (view != null) {
                FrameLayout container = (FrameLayout) view.findViewById(R.id.drawer_item_container);
                shareBadge = createBadgeView(container);
            }
        }
        // Runs even when no row was found. setBadgeCount then returns early, and the stored count
        // is drawn on a later call.
        setBadgeCount(shareBadge, shareCount);
    }

    private void updateFollowBadge() {
        if (followBadge == null) {
            // Same lookup for adapter position 1. With first visible 1, the index is 0.
            View view = navigationList.getChildAt(1 - navigationList.getFirstVisiblePosition());
            if (view != null) {
                FrameLayout container = (FrameLayout) view.findViewById(R.id.drawer_item_container);
                followBadge = createBadgeView(container);
            }
        }
        setBadgeCount(followBadge, followCount);
    }

    private void setBadgeCount(TextView badge, Integer count) {
        if (badge == null) {
            return;
        }
        // A count of zero or below hides the badge with INVISIBLE, which keeps its layout space. A
        // count of 3 shows "3".
        if (count > 0) {
            badge.setText(count.toString());
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for new counts and redraws the stored ones.
        refreshBadges();
    }

    /**
     * Requests fresh snapshots, then draws the counts already stored. New values arrive later via
     * onBadgeUpdated, which stores and draws them.
     */
    public void refreshBadges() {
        refreshCounts();
        updateShareBadge();
        updateFollowBadge();
    }

    private void refreshCounts() {
        shareCounter.requestSnapshotUpdate();
        followCounter.requestSnapshotUpdate();
    }

    @Override
    public void onAdStatus(int status) {
        // Any event from the default counter, status or loaded, triggers new requests for both
        // typed counts. The snapshot itself is not used.
        refreshCounts();
    }

    @Override
    public void onAdLoaded(SuActivitySnapshot snapshot) {
        refreshCounts();
    }

    @Override
    public void onBadgeUpdated(String sourceKey, SuActivitySnapshot snapshot) {
        // Keys are compared with the strings the observers were built with, so a key that matches
        // neither is ignored.
        if (sourceKey.equals(shareType)) {
            shareCount = snapshot.newCount;
            updateShareBadge();
        } else if (sourceKey.equals(followType)) {
            followCount = snapshot.newCount;
            updateFollowBadge();
        }
    }

    /**
     * The counters are shared singletons; setupViews adds these listeners again for a new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each removal uses the same object that was added, which is why the observers are kept in
        // fields.
        profileCounter.removeListener(this);
        shareCounter.removeListener(shareBadgeObserver);
        followCounter.removeListener(followBadgeObserver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drawer_navigation;
    }

}
