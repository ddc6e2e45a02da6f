/*
 * Gives settings pages shared lifecycle plumbing. onCreate caches objects taken from the activity
 * and registers a back-stack listener that reapplies a title. It also collects API requests so
 * that any still running are cancelled in onDestroy. One LoadingDialog is shared by showProgress
 * and hideProgress, which post their work to the UI thread and track it with the progressShowing
 * and progressCancelable flags. Checkbox helpers ignore null preferences so subclasses can pass
 * whatever findPreference returned.
 */
package com.obrotia.android.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;

import com.obrotia.android.api.RequestHost;
import com.obrotia.android.app.dialog.LoadingDialog;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment class for usage with Settings pages.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment implements RequestHost {
    /**
     * Assigned in onCreate from getActivity(), so it is null before that call.
     */
    protected Activity activity;
    protected Context appContext;
    protected LayoutInflater layoutInflater;
    protected Resources resources;
    protected Configuration configuration;
    /**
     * Kept so that onDestroy removes the listener from the same manager it was added to.
     */
    protected FragmentManager fragmentManager;

    /**
     * Built lazily by showProgress and set back to null when hideProgress, onStop or a user cancel
     * dismisses it; a null value makes the next showProgress build a fresh dialog.
     */
    protected LoadingDialog progressDialog;

    /**
     * These flags help, when setting the progress view, know if the progress
     * view is showing and remove it if needed.
     */
    protected boolean progressShowing;    //Flag indicating whether the progressDialog is showing or not.
    /**
     * Remembered on each show so a later call with a different value rebuilds the dialog, e.g.
     * showProgress(false) then showProgress(true) replaces it with one that has a cancel listener.
     */
    protected boolean progressCancelable; //Config of the displayed progress view.

    /**
     * Subclasses may assign this; null leaves the activity title as it is on back-stack changes.
     */
    protected String title = null;

    /**
     * Sets the activity title to this fragment's title after each back-stack change, but only
     * while this fragment is visible.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            if (isVisible()) {
                if (title != null) {
                    getActivity().setTitle(title);
                }
            }
        }
    };

    // lifeCycle
    private boolean destroyed;

    // RequestHost
    private List<ApiRequest> listeners = new ArrayList<ApiRequest>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.logDebug(false, getLogTag(), "onCreate");
        super.onCreate(savedInstanceState);

        activity = getActivity();
        appContext = activity.getApplicationContext();
        layoutInflater = LayoutInflater.from(appContext);
        resources = getResources();
        configuration = resources.getConfiguration();
        fragmentManager = getActivity().getFragmentManager();

        // Paired with the removal in onDestroy; without it the manager would keep a listener that
        // points at a destroyed fragment.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismisses any showing dialog when the fragment stops and drops the reference, so the
        // next showProgress starts from a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by isDestroyed only on API levels below 17.
        destroyed = true;

        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }

        // Request cleanup
        for (ApiRequest request : listeners) {
            // Only requests still in the running state are cancelled; the others in the list are
            // left alone.
            if (request.status == RequestStatusMarker.SuRequestStatusRunning) {
                request.cancel();
            }
        }
    }

    @Override
    public void attachRequest(ApiRequest request) {
        // Duplicates are not filtered; the list is read only during onDestroy.
        listeners.add(request);
    }

    @Override
    public boolean isDestroyed() {
        // With no activity the fragment counts as destroyed, which also stops showProgress and
        // hideProgress from calling runOnUiThread on a null activity.
        if (getActivity() == null) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Activity.isDestroyed exists from API 17; below that the flag set in onDestroy is
            // used.
            return getActivity().isDestroyed();
        } else {
            return destroyed;
        }
    }


    protected void showProgress(final boolean isCancelable) {
        if (isDestroyed()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused only when its cancelable setting matches; otherwise
                // the old one is dismissed and replaced.
                if (progressDialog == null || progressCancelable !=isCancelable) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    progressDialog = new LoadingDialog(getActivity());

                    // Only cancelable dialogs get this listener; a non-cancelable one is cleaned
                    // up through hideProgress or onStop.
                    if (isCancelable) {
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                progressShowing = false;
                                progressDialog = null;
                            }
                        });
                    }
                }

                progressDialog.show();
                progressShowing = true;
                progressCancelable = isCancelable;
            }
        });
    }

    protected void hideProgress() {
        if (isDestroyed()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only if it is still showing, but the flag is cleared
                // either way.
                if (progressShowing) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    progressShowing = false;
                }
            }
        });
    }

    /**
     * Uses the runtime subclass name, so each settings page logs under its own name.
     */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * findPreference returns null when the key is missing from the preference XML, hence the null
     * checks in these helpers.
     */
    protected void setCheckBoxChecked(CheckBoxPreference checkBox, boolean enabled) {
        if (checkBox != null) {
            checkBox.setChecked(enabled);
        }
    }

    protected void setCheckBoxClickListener(CheckBoxPreference checkBox, Preference.OnPreferenceClickListener listener) {
        if (checkBox != null) {
            checkBox.setOnPreferenceClickListener(listener);
        }
    }

    protected void setCheckBoxEnabled(CheckBoxPreference checkBox, boolean enabled) {
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
    }
}
