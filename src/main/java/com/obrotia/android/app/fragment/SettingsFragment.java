/*
 * Shows a settings page with three push-notification checkboxes: sharing, comments and followers.
 * onCreate inflates the preferences from XML and makes this class their click listener. It then
 * disables the boxes and shows a non-cancelable progress dialog while the current settings are
 * fetched. A successful load fills in and enables the boxes. Each click sends that box's key and
 * new state, and a failed update flips the box back.
 */
package com.obrotia.android.app.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuPushNotificationSettings;

public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String logTag = "SettingsFragment";

    /**
     * These are null if the XML has no preference for a key; the base helpers skip null boxes.
     */
    private CheckBoxPreference sharingCheckBox;
    private CheckBoxPreference commentsCheckBox;
    private CheckBoxPreference followersCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        // The casts assume each key maps to a CheckBoxPreference in R.xml.settings; another
        // preference type under that key would throw ClassCastException.
        sharingCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_push_notifications_sharing_key));
        commentsCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_push_notifications_comments_key));
        followersCheckBox = (CheckBoxPreference) findPreference(getString(R.string.settings_push_notifications_followers_key));
        bindCheckBoxListeners();

        // The boxes stay disabled until the load succeeds, so the user cannot toggle a value that
        // the server response would then overwrite.
        setCheckBoxesEnabled(false);
        // false makes the dialog non-cancelable; hideProgress in the load callback removes it.
        showProgress(false);
        loadNotificationSettings();
    }

    private void bindCheckBoxListeners() {
        setCheckBoxClickListener(sharingCheckBox, this);
        setCheckBoxClickListener(commentsCheckBox, this);
        setCheckBoxClickListener(followersCheckBox, this);
    }

    private void setCheckBoxesEnabled(boolean enabled) {
        setCheckBoxEnabled(sharingCheckBox, enabled);
        setCheckBoxEnabled(commentsCheckBox, enabled);
        setCheckBoxEnabled(followersCheckBox, enabled);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key is matched against the same string resources used to look up the boxes, so a
        // click on any other preference does nothing here.
        String key = preference.getKey();

        SuLog.logDebug(false, logTag, "onPreferenceClick: " + key);

        if (getString(R.string.settings_push_notifications_sharing_key).equals(key)) {
            updateNotificationSetting(sharingCheckBox);
        } else if (getString(R.string.settings_push_notifications_comments_key).equals(key)) {
            updateNotificationSetting(commentsCheckBox);
        } else if (getString(R.string.settings_push_notifications_followers_key).equals(key)) {
            updateNotificationSetting(followersCheckBox);
        }

        // CheckBoxPreference toggles itself before calling this listener, so isChecked() in
        // updateNotificationSetting is the new value; returning true marks the click as handled.
        return true;
    }

    private void loadNotificationSettings() {
        SuLog.logDebug(false, logTag, "requestPushNotificationSettings");

        Registry.apiClient.getPushNotificationSettings(new SuRequestObserverAndroid<SuPushNotificationSettings>(this) {
            @Override
            public void onResult(ApiRequest apiRequest, SuPushNotificationSettings suPushNotificationSettings) {
                SuLog.logDebug(false, logTag, "*** onResult[getPushNotificationSettings]: " + apiRequest.isCompleted());

                SuLog.logDebug(false, logTag, "*** *** " + suPushNotificationSettings);

                // On success the server flags map as conversation invite to sharing, conversation
                // comment to comments, and new followers to followers.
                if (apiRequest.isCompleted()) {
                    setCheckBoxChecked(sharingCheckBox, suPushNotificationSettings.getConversationInvite());
                    setCheckBoxChecked(commentsCheckBox, suPushNotificationSettings.getConversationComment());
                    setCheckBoxChecked(followersCheckBox, suPushNotificationSettings.getNewFollowers());
                    setCheckBoxesEnabled(true);
                } else {
                    // The boxes stay disabled after a failed load, because only the success branch
                    // enables them.
                    SuLog.logError(false, logTag, "*** *** Error getPushNotificationSettings!");
                    ToastUtil.showSnackbar(getActivity(), getString(R.string.settings_toast_error_syncing_notifications));
                }

                // Runs after either branch, so the dialog from onCreate is removed once a result
                // arrives.
                hideProgress();
            }
        });
    }

    private void updateNotificationSetting(final CheckBoxPreference checkBox) {
        if (checkBox != null) {
            SuLog.logDebug(false, logTag, "requestUpdatePushNotificationSettings: key: " + checkBox.getKey() + ", enabled: " + checkBox.isChecked());

            // Sends the box's key from the XML and its already toggled state.
            Registry.apiClient.updatePushNotificationSetting(new SuRequestObserverAndroid<SuDataModelSuccess>(this) {
                @Override
                public void onResult(ApiRequest apiRequest, SuDataModelSuccess success) {
                    SuLog.logDebug(false, logTag, "*** onResult[updatePushNotificationSettings]: " + apiRequest.isCompleted());

                    if (!apiRequest.isCompleted()) {
                        SuLog.logError(false, logTag, "*** *** Error updatePushNotificationSettings: " + checkBox.getKey());
                        // Reverts the toggle on failure, e.g. the user unchecks the box, false is
                        // sent, the request fails, and the box is set checked again.
                        checkBox.setChecked(!checkBox.isChecked());
                        ToastUtil.showSnackbar(getActivity(), getString(R.string.settings_toast_error_update_notifications));
                    }
                }
            }, checkBox.getKey(), checkBox.isChecked());
        }
    }
}
