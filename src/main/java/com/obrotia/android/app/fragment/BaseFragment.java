package com.obrotia.android.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.api.RequestHost;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.dialog.LoadingDialog;
import com.obrotia.android.app.interfaces.FragmentHost;
import com.obrotia.android.app.util.ContactManager;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseFragment every fragment should extend this class.
 * Common methods every fragment should have goes into this class.
 * This class helps with the fragment lifecyle as well
 */
public abstract class BaseFragment extends Fragment implements RequestHost, FragmentHost {
    /**
     * Tag for the transition log lines below; the lifecycle logs use getSimpleTag() instead.
     */
    private static final String logTag = "BaseFragment";

    /**
     * Cached in onCreate and null before it. The progress methods use this field, not
     * getActivity().
     */
    public Activity activity;
    protected Context appContext;
    protected LayoutInflater layoutInflater;
    protected Resources resources;
    protected Configuration configuration;
    protected ViewGroup container;
    protected Bundle savedState;
    protected FragmentManager fragmentManager;

    protected View rootView;
    protected LoadingDialog progressDialog;

    /**
     * These flags help, when setting the progress view, know if the progress
     * view is showing and remove it if needed.
     */
    protected boolean progressShowing;    //Flag indicating whether the progressDialog is showing or not.
    protected boolean progressCancelable; //Config of the displayed progress view.

    protected String title = null;

    /**
     * When the back stack changes, this reapplies the title given to setPendingTitle. It does so only
     * while this fragment is visible and a title was set.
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
    /**
     * Set in onStop and cleared at the end of onResume. It lets onResume tell a return from a
     * stopped state apart from the first resume.
     */
    private boolean stopped;
    /**
     * Becomes true once and is never reset; see setupTransitions.
     */
    private boolean transitionDone;

    // RequestHost
    private List<ApiRequest> listeners = new ArrayList<ApiRequest>();

    /**
     * Abstract method that subclass fragments should implement in order
     * to give us the rootview.
     *
     * @return the layout resource id for the given view.
     */
    public abstract int getLayoutId();

    /**
     * Subclass fragments implement this method in order to perform any needed
     * setup for their views.
     */
    public abstract void setupViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.logDebug(false, getSimpleTag(), "onCreate");
        super.onCreate(savedInstanceState);

        // Needs an attached activity. The values cached here stay valid for the life of the
        // fragment.
        activity = getActivity();
        appContext = activity.getApplicationContext();
        layoutInflater = LayoutInflater.from(appContext);
        resources = getResources();
        configuration = resources.getConfiguration();
        fragmentManager = getActivity().getFragmentManager();

        // Removed in onDestroy. Without that the manager would keep calling this listener after
        // the fragment is gone.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        SuLog.logDebug(false, getSimpleTag(), "onCreateView");
        super.onCreateView(layoutInflater, container, savedInstanceState);

        // Kept for subclasses. savedState is null when the fragment is first created.
        this.container = container;
        this.savedState = savedInstanceState;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SuLog.logDebug(false, getSimpleTag(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Must be set before setupViews, because findView reads rootView.
        this.rootView = view;
        // Runs before setupViews. A fragment with no shared-element transition, or running below
        // Lollipop, already reports isTransitionDone() as true during setup.
        setupTransitions();
        setupViews();

        // Runs on every view creation of every subclass.
        ContactManager.getInstance().fetchContacts();
    }

    /**
     * Helper method to have a more uniform view lookup, wrapper method.
     *
     * @param viewId the id of the view being looked for.
     * @return the view if found, null otherwise.
     */
    public View findView(int viewId) {
        // Valid only after onViewCreated; before that rootView is null.
        if (rootView.getId() == viewId) {
            return rootView;
        }

        return rootView.findViewById(viewId);
    }

    @Override
    public void onResume() {
        SuLog.logDebug(false, getSimpleTag(), "onResume");
        super.onResume();

        // Runs the refresh only when coming back from onStop. A first resume or a pause/resume
        // pair does not trigger it.
        if (stopped && !isDestroyed()) {
            onResumeRefresh();
        }

        // Cleared after the check so the next resume without a stop skips the refresh.
        stopped = false;
    }

    /**
     * No-op hook; override it to reload data after the fragment was stopped.
     */
    protected void onResumeRefresh() {}

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;

        // Subclasses opt out through shouldDismissOnStop.
        if (shouldDismissOnStop() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            progressShowing = false;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by isDestroyed only below API 17.
        destroyed = true;

        // Null when onCreate did not run.
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }

        // Request cleanup
        for (ApiRequest request : listeners) {
            // Only requests with status 1 are cancelled; requests in any other state are left as
            // they are.
            if (request.status == RequestStatusMarker.SuRequestStatusRunning) {
                request.cancel();
            }
        }
    }

    @Override
    public void attachRequest(ApiRequest request) {
        listeners.add(request);
    }

    @Override
    public boolean isDestroyed() {
        // Detached counts as destroyed. On API 17 and up this reflects the activity's state; below
        // that it reflects this fragment's onDestroy flag.
        if (getActivity() == null) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getActivity().isDestroyed();
        } else {
            return destroyed;
        }
    }

    /**
     * Only stores the title. It is applied on the next back stack change, not immediately.
     */
    public void setPendingTitle(String title) {
        this.title = title;
    }

    public boolean isCustomTitle() {
        return false;
    }

    /**
     * Callable from any thread; the dialog work runs on the UI thread.
     */
    protected void showProgress(final boolean isCancelable) {
        if (isDestroyed()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing dialog is reused only if its cancelable setting matches. For
                // example, showProgress(false) twice reuses one dialog, but showProgress(false)
                // then showProgress(true) dismisses it and builds a new one.
                if (progressDialog == null || progressCancelable !=isCancelable) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    progressDialog = new LoadingDialog(activity, true, ViewUtil.isFullscreen(activity));

                    if (isCancelable) {
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // A user cancel clears the state, so the next showProgress builds
                                // a fresh dialog.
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
    
    /**
     * Does nothing unless progressShowing is set. The work goes through runOnUiThread like
     * showProgress, so a hide issued after a show from the same background thread runs after it.
     */
    public void hideProgress() {
        if (isDestroyed()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
     * Controls whether a showing progress dialog is dismissed when the fragment is stopped.
     * Fragments that do not control their progress dialog through {@code showProgress} and
     * {@code hideProgress} should override this method to return false.
     *
     * @return true by default.
     */
    protected boolean shouldDismissOnStop() {
        return true;
    }

    /**
     * Wrapper method made to interface with the low level code that defines
     * what to do when a view transition starts and ends.
     */
    protected void setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SuLog.logDebug(false, logTag, "setupTransitions");
            // Null when the activity has no shared-element enter transition. In that case, or
            // when this fragment already saw it end (its view is being created again), the
            // transition counts as done at once.
            Transition transition = activity.getWindow().getSharedElementEnterTransition();
            if (transition != null && !transitionDone) {
                transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        SuLog.logDebug(false, logTag, "*** onTransitionStart");
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        SuLog.logDebug(false, logTag, "*** onTransitionEnd");
                        // An end that arrives after destruction is ignored.
                        if (isDestroyed()) return;

                        markTransitionDone();
                        // The listener removes itself so it fires only once.
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        // A cancelled transition is not marked done, so isTransitionDone() stays
                        // false.
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {}

                    @Override
                    public void onTransitionResume(Transition transition) {}
                });
            } else {
                markTransitionDone();
            }
        } else {
            markTransitionDone();
        }
    }

    /**
     * Abstraction method used to retrieve whether the fragment transition has
     * ended.
     *
     * @return true if fragment transition has ended, otherwise false.
     */
    protected boolean isTransitionDone() {
        return transitionDone;
    }

    protected void markTransitionDone() {
        transitionDone = true;
    }

    /**
     * @return true if progress view is being shown, otherwise false.
     */
    protected boolean isProgressShowing() {
        return progressShowing;
    }

    /**
     * @return the simple name of the class calling this method
     */
    protected String getSimpleTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Requires an attached activity.
     */
    protected Drawable getDrawableById(int id) {
        return getActivity().getResources().getDrawable(id);
    }

    /**
     * quantity picks the plural form. paramId is passed as the format argument itself, not
     * resolved as a resource. Uses the application context, so it works while detached.
     */
    protected String getQuantityText(int quantityId, int quantity, int paramId) {
        return SUApp.getAppContext().getResources().getQuantityString(quantityId, quantity, paramId);
    }
}
