/*
 * Lets a logged-in user change their interests. selectedInterests, keyed by interest name, is
 * filled from the user's current interests on create, changed by each grid toggle, and enables the
 * done menu item only while not empty. Done finishes at once when the selection has the same names
 * as the user's current interests; otherwise it shows progress and passes the map to
 * ModelCurrentUser.updateInterests. That listener routes success to onItemChanged, which shows an
 * add or remove toast with the count and finishes, and failure to onCleared, which hides the
 * progress and shows an error toast.
 */
package com.obrotia.android.app.activity.interests;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.list.CategoriesFragment;
import com.obrotia.android.app.interfaces.ItemChangeListener;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.listitems.InterestGridItem;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelPageSummary;
import com.obrotia.android.app.util.InterestUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity for displaying the list view of interests to choose off of
 */
public class AddMoreInterestsActivity extends BaseActivity implements ListChangeListener {
    private static final String TAG = "AddMoreInterestsActivity";

    private CategoriesFragment categoriesFragment;
    private MenuItem doneMenuItem;
    /**
     * Interest name to topic; starts as the user's current interests, so done saves the full
     * wanted set, not only the changes.
     */
    private Map<String, SuTopic> selectedInterests = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_more_interests;
    }

    public static void start(Context context) {
        Intent i = new Intent(context, AddMoreInterestsActivity.class);
        context.startActivity(i);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity, AddMoreInterestsActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Loaded once, before the fragment is added; the toggles made here are kept until done.
        loadUserInterests();

        // Reuses a fragment already in the container, such as one the FragmentManager restored,
        // and adds a new one only when none is found.
        categoriesFragment = (CategoriesFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (categoriesFragment == null) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            categoriesFragment = CategoriesFragment.newInstance();
            ft.add(R.id.fragment_container, categoriesFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    /**
     * Clears first, so when the user or their interest list is null the NullPointerException
     * leaves an empty map.
     */
    private void loadUserInterests() {
        selectedInterests.clear();
        try {
            selectedInterests = InterestUtil.toMap(Registry.apiClient.loggedInUser.getInterests());
        } catch (NullPointerException e) {
            SuLog.infoIf(false, TAG, "unable to get user interests");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);

        doneMenuItem = menu.findItem(R.id.menu_done);
        // Stays disabled until a toggle leaves the map non-empty.
        doneMenuItem.setEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            saveInterests(selectedInterests);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemChanged(ChangeType type, int count) {
        SuLog.infoIf(false, TAG, "onArticleSelectionSaveSuccess");
        // Only ADD and REMOVE show a toast, using count for the plural; every type finishes the
        // screen.
        switch(type) {
            case ADD:
                ToastUtil.showShortToast(getQuantityString(R.plurals.notification_interest_add_success, count, count));
                break;
            case REMOVE:
                ToastUtil.showShortToast(getQuantityString(R.plurals.notification_interest_removed_success, count, count));
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onCleared() {
        SuLog.infoIf(false, TAG, "onArticleSelectionSaveFailed");
        // The screen stays open after a failure, so the user can try again.
        hideProgress();
        ToastUtil.showToastResource(R.string.notification_interest_save_failed);
    }

    @Override
    public void onItemAdded(InterestGridItem.InterestGridHolder holder) {
        // holder.model must be a ModelPageSummary, otherwise the cast throws.
        ModelPageSummary page = (ModelPageSummary) holder.model;
        if (holder.checkerView != null) {
            // GONE after the toggle means unchecked, so the name is removed; otherwise the topic
            // is added or replaced under its name.
            if (holder.checkerView.getVisibility() == View.GONE) {
                selectedInterests.remove(page.getName());
            } else {
                selectedInterests.put(page.getName(), page.getPage());
            }
            // Called for both checking and unchecking.
            categoriesFragment.addCategory(page.getPage());
        }

        if (!selectedInterests.isEmpty()) {
            doneMenuItem.setEnabled(true);
        } else {
            doneMenuItem.setEnabled(false);
        }
    }

    private void saveInterests(Map<String, SuTopic> interestToSave) {
        SuLog.infoIf(false, TAG, "saveInterests");
        // No request is sent when nothing differs from the saved interests.
        if (hasAllInterests()) {
            finish();
            return;
        }

        showProgress(false);

        ModelCurrentUser.getInstance().updateInterests(new ItemChangeListener() {
            @Override
            public void onCardChanged(ApiRequest request, SuDataModelSuccess result, ChangeType type, int count) {
                SuLog.infoIf(false, TAG, "*** onResultSuccess");
                AddMoreInterestsActivity.this.onItemChanged(type, count);
            }

            @Override
            public void onReset() {
                SuLog.infoIf(false, TAG, "*** onResultFailed");
                AddMoreInterestsActivity.this.onCleared();
            }
        }, interestToSave);
    }

    /**
     * True only when the user's interest list exists, has as many entries as the map, and each of
     * its names is a key; example: saved A,B with selection A,C gives false at B, selection B,A
     * gives true.
     */
    private boolean hasAllInterests() {
        PagedList<SuTopic> userInterests = null;
        try {
            userInterests = Registry.apiClient.loggedInUser.getInterests();
        } catch (NullPointerException e) {
            // ignore
        }

        // With no logged-in user this returns false, so saveInterests still sends the update.
        if (userInterests == null || userInterests.getSize() != selectedInterests.size()) {
            return false;
        }

        for (int i = 0; i < userInterests.getSize() ; i++) {
            if (!selectedInterests.containsKey(userInterests.get(i).name)) return false;
        }

        return true;
    }
}
