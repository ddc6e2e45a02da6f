/*
 * Navigation-drawer header for the signed-in user. The constructor builds a ModelPageProfile from
 * the store. initViews shows the avatar, name and stats, then sets up the popup menu and image
 * uploader, and refreshData redraws from the same profile. Activity results go to PhotoChooser
 * together with photoCallback.
 */
package com.obrotia.android.app.navdrawer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.HelpActivity;
import com.obrotia.android.app.upload.ImageUploader;
import com.obrotia.android.app.upload.ProfileUploadListener;
import com.obrotia.android.app.contextmenu.PhotoChooser;
import com.obrotia.android.app.contextmenu.PhotoChooserCallback;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelPageProfile;
import com.obrotia.android.app.view.dialog.PhotoChooserDialog;
import com.obrotia.android.app.view.dialog.ProfileDialogs;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.android.app.view.widget.PopupMenuButton;
import com.obrotia.api.objects.datamodel.ActivitySource;

public class DrawerProfileFragment extends BaseFragment {

    public static final String TAG = DrawerProfileFragment.class.getSimpleName();

    private TextView nameView;
    private TextView statsView;
    ImageViewRemote avatarView;
    PopupMenuButton menuButton;

    /**
     * Created in setupMenu, so it is null until initViews has run.
     */
    ImageUploader imageUploader;

    ModelPageProfile profile;

    /**
     * Each of these listeners is built with this fragment, so name clicks, profile loads, uploads
     * and photo choices call back into it.
     */
    private PhotoChooserCallback photoCallback = new DrawerPhotoCallback(this);
    private SuRequestObserverAndroid<ActivitySource> profileObserver = new ProfileObserver(this);
    private ProfileUploadListener uploadListener = new ProfileUploadCallback(this);
    private View.OnClickListener nameClickListener = new ProfileNameClickListener(this);

    /**
     * Loading here means profile is non-null by the time initViews binds it.
     */
    public DrawerProfileFragment() {
        loadProfile();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fr_drawer_profile;
    }

    @Override
    public void initViews() {
        bindProfile();
        setupMenu();
    }

    private void loadProfile() {
        profile = new ModelPageProfile();
        // Start with the locally known user, then request the full profile.
        profile.setUserId(Registry.store.currentUser.userId);
        profile.setUser((ActivitySource) Registry.store.loadUser(profileObserver, Registry.store.currentUser.userId).value);
    }

    /**
     * The avatar comes from the first source available, in this order: a bitmap cached under
     * "profile_image", then the profile's avatar URL, then the default image. For example, with no
     * cached bitmap and an empty URL, the default image is shown.
     */
    final void bindProfile() {
        avatarView = (ImageViewRemote)findView(R.id.img_avatar);
        nameView = (TextView)findView(R.id.txt_name);
        statsView = (TextView)findView(R.id.txt_stats);

        if (SUApp.getInstance().getCached("profile_image") != null) {
            avatarView.setImageBitmap((Bitmap)SUApp.getInstance().getCached("profile_image"));
        } else {
            String picUrl = profile.getAvatarUrl();
            if (!TextUtils.isEmpty(picUrl))
                avatarView.loadUrl(picUrl);
            else
                avatarView.setDefaultImage();
        }

        String name = profile.getFullName();

        // An empty or missing full name falls back to the display name.
        if (name == null || name.length() == 0)
            name = profile.getDisplayName();

        nameView.setText(name);
        nameView.setOnClickListener(nameClickListener);
        // getStats() is the only format argument of txt_profile_stats.
        statsView.setText(String.format(getString(R.string.txt_profile_stats), profile.getStats()));
    }

    /**
     * Must run after the views exist, because the uploader is anchored to the menu button found
     * here.
     */
    private void setupMenu() {
        menuButton = (PopupMenuButton)findView(R.id.arrow_menu);
        menuButton.setAnchorLeftEnabled(true);
        menuButton.setOnClickListener(new ProfileMenuClickListener(this));

        imageUploader = new ImageUploader(activity, menuButton);
        imageUploader.setListener(uploadListener);
    }

    /**
     * Rebinds the views from the profile loaded at construction; no new request is made.
     */
    @Override
    public void refreshData() {
        bindProfile();
    }

    protected void showUpdateDialog() {
        ProfileDialogs.show(activity);
    }

    protected void openPhotoChooser() {
        PhotoChooserDialog.show(getActivity());
    }

    protected void openHelp() {
        startActivity(new Intent(activity, HelpActivity.class));
    }

    /**** Activity Result ****/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Every result goes to PhotoChooser.handleResult, whatever its request code, with
         // photoCallback as the callback.
         PhotoChooser.handleResult((BaseActivity)getActivity(), requestCode, resultCode, data, photoCallback);
    }
}
