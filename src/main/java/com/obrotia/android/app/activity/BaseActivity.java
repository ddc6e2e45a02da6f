/*
 * Base for the app's screens. onCreate sets the content view from the subclass's getLayoutId and
 * wires a Toolbar as the action bar, with a title view fed by setTitle and the manifest label. A
 * loading dialog keeps its state in progressDialog, progressShowing and progressCancelable, which
 * change only on the UI thread through showProgress, hideProgress, the dialog's cancel listener
 * and onStop. Requests handed to attachRequest are cancelled in onDestroy if still running. The
 * screen registers for connectivity changes and opens the no-network screen when the connection
 * drops, and it reapplies system UI flags so fullscreen screens stay immersive.
 */
package com.obrotia.android.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obrotia.android.api.RequestHost;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.dialog.LoadingDialog;
import com.obrotia.android.app.interfaces.FragmentHost;
import com.obrotia.android.app.interfaces.ToolbarProvider;
import com.obrotia.android.app.network.NetworkConnectivityListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements RequestHost, FragmentHost,
		ToolbarProvider, NetworkConnectivityListener.NetworkStateListener {

	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Set to this in onCreate; the runnables in showProgress and hideProgress use it to post to
	 * the UI thread and to build the dialog.
	 */
	protected Activity activity;

	protected Toolbar toolbar;
	protected ActionBar actionBar;
	/**
	 * Framework (not support) fragment manager; handleBackPress pops its back stack before it lets
	 * the activity close.
	 */
	protected FragmentManager fragmentManager;

	/**
	 * Cancelability of the current dialog; showProgress rebuilds the dialog when a later call asks
	 * for the other value.
	 */
	private boolean progressCancelable;
	/**
	 * True from showProgress until hideProgress or a user cancel.
	 */
	private boolean progressShowing;
	private boolean stopped;
	/**
	 * Set in onDestroy and read by isDestroyed on API levels below 17.
	 */
	private boolean destroyed;
	private LoadingDialog progressDialog;
	/**
	 * Flags chosen in onCreate, applied in onResume and again whenever the status bar reappears.
	 */
	private int uiVisibilityFlags;
	private View decorView;

	/**
	 * Weak references, so attached fragments can still be collected; getFragments skips the
	 * cleared ones.
	 */
	private List<WeakReference<Fragment>> fragments = new ArrayList<WeakReference<Fragment>>();
	/**
	 * Requests from attachRequest, held until onDestroy cancels the ones still running.
	 */
	private List<ApiRequest> apiListeners = new ArrayList<ApiRequest>();

	/* ______ Lifecycle Methods ______ */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SuLog.infoIf(false, TAG, "onCreate");

		activity = this;
		fragmentManager = getFragmentManager();
		// Registered here and again in onResume, removed in onPause; updates arrive in
		// onStateChanged.
		SUApp.getInstance().getConnectivityListener()
				.addListener((NetworkConnectivityListener.NetworkStateListener) this);

		decorView = getWindow().getDecorView();
		// Example: a fullscreen screen gets LAYOUT_STABLE, LAYOUT_FULLSCREEN, FULLSCREEN and
		// IMMERSIVE_STICKY, while any other screen gets LAYOUT_STABLE alone.
		if (ViewUtil.isFullscreen(this)) {
			uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		}
		// Re-apply the flags whenever the system shows the status bar again
		decorView.setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// A clear FULLSCREEN bit means the status bar is visible again, so the stored
				// flags are pushed back; for a non-fullscreen screen this reapplies only
				// LAYOUT_STABLE.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					SuLog.infoIf(false, TAG, "*** onSystemUiVisibilityChange");
					decorView.setSystemUiVisibility(uiVisibilityFlags);
				}
			}
		});

		// Runs inside onCreate, so subclasses reading views after super.onCreate find the content
		// view and toolbar in place.
		initLayout();
	}

	protected void initLayout() {
		setContentView(getLayoutId());
		setupToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts as back only while the home-as-up display option is set; the event
		// still goes to the superclass either way.
		if (item.getItemId() == android.R.id.home && (actionBar.getDisplayOptions() &
				ActionBar.DISPLAY_HOME_AS_UP) > 0) {
			handleBackPress();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	protected void handleBackPress() {
		SuLog.infoIf(false, TAG, "processBackPress");
		// Fragment back stack entries are popped one per press before the activity itself closes.
		if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		} else {
			try {
				super.onBackPressed();
			} catch (IllegalStateException e) {
				supportFinishAfterTransition();
			}
		}
	}

	@Override
	public void onResume() {
		SuLog.infoIf(false, TAG, "onResume");
		super.onResume();
		SUApp.getInstance().getConnectivityListener()
				.addListener((NetworkConnectivityListener.NetworkStateListener) this);
		// Applied on each resume, not only when the listener fires, so the flags from onCreate
		// hold every time the screen returns.
		decorView.setSystemUiVisibility(uiVisibilityFlags);
		if (stopped) {
			stopped = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SUApp.getInstance().getConnectivityListener().removeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		// The dialog is dropped on stop unless a subclass returns false from
		// shouldDismissProgressOnStop; progressShowing stays true, so a later hideProgress only
		// clears that flag.
		if (shouldDismissProgressOnStop() && progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		for (ApiRequest apiRequest : apiListeners) {
			// Only requests in the running status are cancelled; requests in any other status are
			// left alone.
			if (apiRequest.status == RequestStatusMarker.SuRequestStatusRunning) {
				apiRequest.cancel();
			}
		}
	}

	@Override
	public void attachRequest(ApiRequest listener) {
		apiListeners.add(listener);
	}

	@Override
	public boolean isDestroyed() {
		// Activity.isDestroyed exists from API 17; older devices fall back to the flag set in
		// onDestroy.
		return Build.VERSION.SDK_INT >= 17 ? super.isDestroyed() : destroyed;
	}

	protected String getQuantityString(int id, int quantity, int formatArg) {
		// Uses the application context's resources. Example: quantity 3 and formatArg 3 pick the
		// plural form for three and fill its single number placeholder with 3.
		return SUApp.getAppContext().getResources().getQuantityString(id, quantity, formatArg);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		fragments.add(new WeakReference<Fragment>(fragment));
	}

	@Override
	public void invalidateOptionsMenu() {
		// Routes the framework call to the support library, so the Toolbar action bar refreshes
		// its menu.
		super.supportInvalidateOptionsMenu();
	}

	@Override
	public void finish() {
		// Calls made after the activity is destroyed are ignored.
		if (isDestroyed()) {
			return;
		}
		super.finish();
	}

	public List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (WeakReference<Fragment> f : this.fragments) {
			Fragment fragment = f.get();
			if (fragment != null) {
				fragments.add(fragment);
			}
		}
		return fragments;
	}

	/* ______ Common UI Methods ______ */

	public void showToastAndFinish(String message) {
		ToastUtil.showShortToast(message);
		this.finish();
	}

	public void showProgress(final boolean cancelable) {
		// Nothing is shown once the activity is destroyed.
		if (isDestroyed()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is reused while its cancelability matches. Example: a visible
				// cancelable dialog followed by showProgress(false) is dismissed and replaced by
				// one with no cancel listener.
				if (progressDialog == null || progressCancelable != cancelable) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = new LoadingDialog(activity, true, ViewUtil.isFullscreen(activity));
					if (cancelable) {
						// A user cancel clears the state, so the next showProgress builds a new
						// dialog.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								progressShowing = false;
								progressDialog = null;
							}
						});
					}
				}
				progressDialog.show();
				progressShowing = true;
				progressCancelable = cancelable;
			}
		});
	}

	public void hideProgress() {
		if (isDestroyed()) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Acts only after showProgress set the flag; if onStop already dropped the dialog,
				// only the flag is reset.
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

	@Override
	public void onStateChanged(NetworkConnectivityListener.ConnectivityState state) {
		// Only the not-connected state triggers a reaction; every other state is ignored.
		if (state == NetworkConnectivityListener.ConnectivityState.NOT_CONNECTED) {
			NoNetworkConnectionErrorActivity.launch(this);
		}
	}

	protected boolean checkPlayServices() {
		SuLog.infoIf(false, TAG, "checkPlayServices");
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		// Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog
		// with the request code above, any other error is logged, and both cases return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.w(TAG, "GooglePlayServices: This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/* ______ Toolbar interaction and title management ______ */

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	protected void setupToolbar() {
		// Layouts without a toolbar view take the else branch, which keeps whatever action bar the
		// theme provides.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// The built-in title is hidden; titles go to the custom toolbar_title view instead,
			// and clicks on that view reach onToolbarTitleClick.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setTitle(0);
			ViewUtil.setOnClickListenerSafe(getToolbar().
					findViewById(R.id.toolbar_title), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onToolbarTitleClick();
				}
			});
			try {
				// The initial title comes from the activity's label resource in the manifest. A
				// labelRes of 0 makes getString throw, and the empty catch then leaves the title
				// unset.
				int resId = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
				String title = getString(resId);
				if (!TextUtils.isEmpty(title)) {
					setToolbarTitle(title);
				}
			} catch (Exception e) { }
		} else {
			SuLog.infoIf(false, TAG, "Toolbar not set for: " + getClass().getSimpleName());
			actionBar = getSupportActionBar();
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onToolbarTitleClick() {
	}

	@Override
	public void setTitle(int titleId) {
		setToolbarTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		setToolbarTitle(title.toString());
	}

	public void setTitleFromIntent(Intent intent) {
		// Only the page_title extra is read; without it the current title is kept.
		if (intent.hasExtra("page_title")) {
			setToolbarTitle(intent.getStringExtra("page_title"));
		}
	}

	public void setToolbarTitle(String title) {
		// With a toolbar that lacks a toolbar_title view, the call has no effect; without a
		// toolbar, the framework title is set instead.
		if (toolbar != null) {
			TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
			if (titleTextView != null) {
				titleTextView.setText(title);
				titleTextView.setVisibility(View.VISIBLE);
			}
		} else {
			SuLog.infoIf(false, TAG, "Toolbar not set for: " + getClass().getSimpleName());
			super.setTitle(title);
		}
	}

	/**
	 * Layout resource id for the activity.
	 */
	protected abstract int getLayoutId();

	/**
	 * Subclasses return false to keep the loading dialog across onStop.
	 */
	protected boolean shouldDismissProgressOnStop() {
		return true;
	}
}
