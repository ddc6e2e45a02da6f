/*
 * Shows a user's profile page. The static starters build intents carrying a user id and an
 * optional display name, which onCreate reads into a ModelPageProfile. Data is then fetched in
 * sequence: the current user's following list if it isn't loaded yet, then the profile user (the
 * logged-in user for one's own profile, an API request otherwise). updateProfile then fills the
 * header, names and follow controls. A notification launch may carry a follow flag that toggles
 * the follow button for a user not yet followed, and the own profile hides that button and gets
 * the menu_profile options menu.
 */
package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.contextmenu.PhotoChooser;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.PhotoChooserDialog;
import com.obrotia.android.app.fragment.button.FollowRaisedButtonFragment;
import com.obrotia.android.app.interfaces.ImageCallback;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelPageProfile;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.android.app.notification.NotificationHelper;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.enums.NotificationType;
import com.obrotia.metricreport.metrics.SuMetricOpenPn;

public class ProfileActivity extends BaseUserActivity implements View.OnClickListener {

    private static final String LOG_TAG = ProfileActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with the class's canonical name so they don't collide with extras
     * from other components.
     */
    public static final String KEY_USER_ID   = ProfileActivity.class.getCanonicalName() + ".KEY_USER_ID";
    public static final String KEY_USER_NAME = ProfileActivity.class.getCanonicalName() + ".KEY_USER_NAME";
    public static final String KEY_FOLLOW_USER = ProfileActivity.class.getCanonicalName() + ".KEY_FOLLOW_USER";

    // model
    private ModelPageProfile profile;

    // view
    private ImageViewRemote headerImage;
    private boolean hasFollowUserIntent;
    private String userName;

    /**
     * Unlike the id-based starters, this one also returns early on a null context.
     */
    public static void startActivityForSuUser(Context context, SuUser user) {
        SuLog.infoIf(false, LOG_TAG, "startActivity");

        if (context == null) {
            SuLog.infoIf(false, LOG_TAG, "*** Context is NULL! Profile not launched.");
            return;
        }

        // Launches only when ModelUser.isValidUser accepts the user. The name extra is
        // always set here.
        if (ModelUser.isValidUser(user) == false) {
            SuLog.infoIf(false, LOG_TAG, "*** SuUser is NULL or userId is invalid! Profile not launched.");
            return;
        }

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(KEY_USER_ID, user.userId);
        intent.putExtra(KEY_USER_NAME, user.getDisplayName());
        context.startActivity(intent);
    }

    /**
     * A null or empty name is left out, so setupUser reads null and updateTitle falls back to the
     * loaded description or the generic title.
     */
    public static void startActivityForUserId(Context context, int userId, String userName) {
        SuLog.infoIf(false, LOG_TAG, "startActivity");

        if (ModelUser.isPositiveId(userId) == false) {
            SuLog.infoIf(false, LOG_TAG, "*** SuUser is NULL or userId is invalid! Profile not launched.");
            return;
        }

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(KEY_USER_ID, userId);

        if (TextUtils.isEmpty(userName) == false) {
            intent.putExtra(KEY_USER_NAME, userName);
        }

        context.startActivity(intent);
    }

    /**
     * Starts the profile as the only activity of a new task and sets no name extra; being the task
     * root, back from it opens StumbleActivity through handleBackPress.
     */
    public static void startActivityAndClearTask(Context context, int userId, String userName) {
        SuLog.infoIf(false, LOG_TAG, "startActivityAndClearTask");

        if (ModelUser.isPositiveId(userId) == false) {
            SuLog.infoIf(false, LOG_TAG, "*** SuUser is NULL or userId is invalid! Profile not launched.");
            return;
        }

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(KEY_USER_ID, userId);
        context.startActivity(intent);
    }

    /**
     * Returns null instead of an intent when the id isn't positive.
     */
    public static Intent getActivityIntent(Context context, int userId, String userName) {
        SuLog.infoIf(false, LOG_TAG, "getActivityIntent");

        if (ModelUser.isPositiveId(userId) == false) {
            return null;
        }

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(KEY_USER_ID, userId);
        if (TextUtils.isEmpty(userName) == false) {
            intent.putExtra(KEY_USER_NAME, userName);
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Handle any special intent initializations
        handleNotificationIntent(getIntent());
        // handleNotificationIntent runs first so hasFollowUserIntent is set before the profile
        // loads, and setupUser must come before requestUserDetails, which reads the profile's user
        // id.
        setupUser();
        setupButtons();

        requestUserDetails();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SuLog.infoIf(false, LOG_TAG, "onNewIntent");

        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        handleNotificationIntent(intent);
        if (intent.hasExtra(KEY_USER_ID)) {
            int userId = intent.getIntExtra(KEY_USER_ID, -1);
            String userName = intent.getStringExtra(KEY_USER_NAME);

            SuLog.infoIf(false, LOG_TAG, "*** userId: " + userId);
            SuLog.infoIf(false, LOG_TAG, "*** userName: " + userName);

            // A different user id starts the profile again in a new, cleared task instead of
            // reloading this instance; the same id keeps the current page and only the
            // notification handling applies.
            if (profile == null || (profile.getUserId() != userId)) {
                Intent restartIntent = getActivityIntent(this, userId, userName);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplicationContext().startActivity(restartIntent);

                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Depends on profile, which setupUser creates during onCreate before it calls
        // invalidateOptionsMenu; only the own profile gets the menu_profile items.
        if (profile.isCurrentUser()) {
            getMenuInflater().inflate(R.menu.menu_profile, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_edit_profile_photo:
                PhotoChooserDialog.show(this);
                break;

            case R.id.menu_stumble_history:
                HistoryActivity.start(this);
                break;
        }

        // Every item, including the two handled above, is still passed to super, and super's
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleBackPress() {
        SuLog.infoIf(false, LOG_TAG, "processBackPress");

        // With nothing on the fragment back stack and this activity at the root of its task, as
        // after startActivityAndClearTask or the restart in onNewIntent, back opens
        // StumbleActivity instead of leaving the app.
        if ((fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) && isTaskRoot()) {
            StumbleActivity.start(activity, new Intent(this, StumbleActivity.class));
        } else {
            super.handleBackPress();
        }
    }

    private void handleNotificationIntent(Intent intent) {
        SuLog.infoIf(false, LOG_TAG, "handleNotificationIntent");

        if (intent == null) {
            return;
        }

        if (intent.getBooleanExtra(NotificationHelper.KEY_OPEN_FROM_NOTIFICATION, false)) {
            SuLog.infoIf(false, LOG_TAG, "*** fromNotification");

            // Every open from a notification sends a FOLLOW open metric, whether or not the follow
            // flag is set.
            SuMetricOpenPn.send(NotificationType.FOLLOW);

            hasFollowUserIntent = intent.getBooleanExtra(KEY_FOLLOW_USER, false);
            SuLog.infoIf(false, LOG_TAG, "*** mHasFollowUserIntent: " + hasFollowUserIntent);

            int notificationId = intent.getIntExtra(NotificationHelper.KEY_NOTIFICATION_ID, -1);
            // -1 is the default for a missing id, so only ids of 0 or more clear a notification;
            // for example id 7 clears notification 7.
            if (notificationId > -1) {
                NotificationHelper.clearNotification(this, notificationId);
            }

            SuLog.infoIf(false, LOG_TAG, "*** notificationId: " + notificationId);
        }
    }

    private void setupUser() {
        SuLog.infoIf(false, LOG_TAG, "setupUser");

        userName = getIntent().getStringExtra(KEY_USER_NAME);
        profile = new ModelPageProfile();
        // A missing id extra becomes -1 here.
        profile.setUserId(getIntent().getIntExtra(KEY_USER_ID, -1));

        invalidateOptionsMenu();
    }

    private void setupButtons() {
        SuLog.infoIf(false, LOG_TAG, "setupButtons");

        headerImage = (ImageViewRemote) findViewById(R.id.profile_header_background);
        headerImage.setDefaultImage(R.drawable.ic_user_generic);

        findViewById(R.id.profile_fragment_stumble_likes).setOnClickListener(this);
    }

    private void requestUserDetails() {
        SuLog.infoIf(false, LOG_TAG, "requestUserDetails");

        // The progress shown here is hidden by whichever step ends the chain: a failure of either
        // request, a getUser success, or the own-profile branch.
        showProgress(false);

        // Following data is loaded first so that ModelCurrentUser.isFollowing in updateProfile has
        // data to check before any follow toggle.
        if (!ModelCurrentUser.getInstance().hasFollowingData()) {
            requestCurrentUserDetails();
        } else {
            requestProfileUserDetails();
        }
    }

    private void requestCurrentUserDetails() {
        SuLog.infoIf(false, LOG_TAG, "requestCurrentUserDetails");

        ModelCurrentUser.getInstance().requestFollowing(new SuRequestObserverResultAndroid<SuUser>() {
            @Override
            public void onSuccess(ApiRequest request, SuUser data) {
                SuLog.infoIf(false, LOG_TAG, "*** onResultSuccess[requestFollowing]");

                // Only a successful following request continues on to the profile user request.
                requestProfileUserDetails();
            }

            @Override
            public void onFailure(ApiRequest request, SuUser data) {
                hideProgress();

                SuLog.infoIf(false, LOG_TAG, "*** onResultFailed[requestFollowing]");

                // A failure stores the request on the profile, shows its error message and
                // disables the follow button; no user is set and updateProfile is not called.
                profile.setResult(request);
                ToastUtil.showLongToast(request.error.message);

                disableFollowButton();
            }
        });
    }

    private void requestProfileUserDetails() {
        SuLog.infoIf(false, LOG_TAG, "requestProfileUserDetails: " + profile.getUserId());

        if (profile.isCurrentUser()) {
            hideProgress();

            // The own profile comes from the client's logged-in user, with no network request.
            profile.setUser(Registry.apiClient.loggedInUser);
            updateProfile();
        } else {
            Registry.apiClient.getUser(new SuRequestObserverResultAndroid<SuUser>() {
                @Override
                public void onSuccess(ApiRequest request, SuUser data) {
                    hideProgress();

                    SuLog.infoIf(false, LOG_TAG, "onResultSuccess[getSuUser]");

                    profile.setUser(data);
                    updateProfile();
                }

                @Override
                public void onFailure(ApiRequest request, SuUser data) {
                    hideProgress();

                    SuLog.infoIf(false, LOG_TAG, "onResultFailed[getSuUser]");

                    profile.setResult(request);
                    ToastUtil.showLongToast(request.error.message);

                    disableFollowButton();
                }
            }, profile.getUserId());
        }
    }

    private void updateProfile() {
        SuLog.infoIf(false, LOG_TAG, "updateProfile");

        final SuUser user = profile.getUser();

        // header
        updateTitle();
              
        // Enforce not following themselves
        setUser(user);
        if( profile.isCurrentUser() ){
            hasFollowUserIntent = false;
        }

        if (profile.isCurrentUser()) {
            findViewById(R.id.profile_fragment_follow).setVisibility(View.GONE);

            TextView numStumble = (TextView) findViewById(R.id.profile_num_stumbles);
            numStumble.setVisibility(View.VISIBLE);
            // For the own profile the follow fragment is hidden and the stumble count line is
            // filled from getFollowersText through the profile_num_stumble_history format.
            numStumble.setText(String.format(getString(R.string.profile_num_stumble_history),
                    profile.getFollowersText()));
        } else {
            if (hasFollowUserIntent) {
                // The toggle happens only when the user isn't followed yet, so a repeated
                // notification doesn't unfollow them. The flag isn't reset here, so a later
                // updateProfile call checks again.
                if (ModelCurrentUser.getInstance().isFollowing(user) == false) {
                    ((FollowRaisedButtonFragment) fragmentManager.findFragmentById(R.id.profile_fragment_follow))
                            .toggleFollowState();
                }
            }
        }

        // For the own profile a cached bitmap under profile_image comes first; otherwise the photo
        // URL is loaded, and an empty URL shows the default set in setupButtons.
        if (profile.isCurrentUser() && SUApp.getInstance().getCacheValue("profile_image") != null) {
            headerImage.setImageBitmap((Bitmap) SUApp.getInstance().getCacheValue("profile_image"));
        }
        else {
            String profileUrl = profile.getPhotoUrl();
            if (!TextUtils.isEmpty(profileUrl)) {
                headerImage.loadImage(profileUrl);
            }
            else {
                headerImage.showDefaultImage();
            }
        }

        ((TextView) findViewById(R.id.profile_name)).setText(profile.getDisplayName());        
        ((TextView) findViewById(R.id.profile_username)).setText(profile.getUsername());
    }

    private void updateTitle() {
        // The own profile leaves the title as it is. For others the order is description, then the
        // name from the intent, then the generic profile title.
        if (profile.isCurrentUser()) {
            return;
        }

        final String description = profile.getDescription();
        if (!TextUtils.isEmpty(description)) {
            setToolbarTitle(description);
        } else if (!TextUtils.isEmpty(userName)) {
            setToolbarTitle(userName);
        } else {
            setTitle(R.string.title_profile_details);
        }
    }

    private void disableFollowButton() {
        findViewById(R.id.profile_fragment_follow).setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PhotoChooser without calling super, and photoListener receives the
        // outcome.
        PhotoChooser.handleActivityResult(this, requestCode, resultCode, data, photoListener);
    }

    @Override
    public void onClick(View v) {
        SuLog.infoIf(false, LOG_TAG, "onClick");

        switch (v.getId()) {
            case R.id.profile_fragment_stumble_likes:
                // Needs both likes and a first image; if either is missing the tap only logs and
                // nothing starts.
                if (profile.hasLikes()) {
                    UrlModel likeUrlData = profile.getFirstImage();

                    if (likeUrlData != null) {
                        // The title fills the users-likes format with the profile description, and
                        // the stumble starts at the first image's urlId with the profile's like
                        // count.
                        String title = String.format(getString(R.string.selector_menu_modes_users_likes),
                                profile.getDescription());
                        StumbleActivity.startWithUser(activity, profile.getUser(), likeUrlData.urlId, title,
                                profile.getLikeCount());
                    } else {
                        SuLog.infoIf(false, LOG_TAG, "** No Recent Like. Stumble Likes failed.");
                    }
                } else {
                    SuLog.infoIf(false, LOG_TAG, "** No Likes. Stumble Likes failed.");
                }
                break;
        }
    }

    /**
     * Receives PhotoChooser's outcome: onEmpty shows progress, a non-null response is stored on
     * the profile and its error message is shown, and a loaded bitmap replaces the header image.
     */
    private ImageCallback photoListener = new ImageCallback() {

        @Override
        public void onEmpty() {
            showProgress(false);
        }

        @Override
        public void onResponse(ApiRequest response) {
            hideProgress();

            if (response != null) {
                profile.setResult(response);
                ToastUtil.showLongToast(profile.getErrorMessage());
            }
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            hideProgress();

            // The bitmap can arrive after the activity is destroyed, so the header view is only
            // touched while it isn't.
            if (isDestroyed() == false) {
                headerImage.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }
}
