/*
 * List-based interest picker for setup, with done in the action-bar menu. It sets the shared
 * "interest_add_start" preference on create and clears it when the fragment reports a save, then
 * opens a deep link or the stumble screen and finishes. Done refuses an empty selection with a
 * toast, otherwise saves the list adapter's selection through the fragment and shows progress.
 * Item toggles are not counted here, since the selection lives in the adapter.
 */
package com.obrotia.android.app.activity.interests;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.interests.InterestsListFragment;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.listitems.InterestGridItem;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;

public class AddInterestsListViewActivity extends BaseActivity implements ListChangeListener {
	private static final String TAG = "AddInterestsListViewActivity";
	private InterestsListFragment interestsFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_interests_listview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same preference key as the grid screen, so either screen marks setup as started.
		SUApp.getInstance().setBooleanPref("interest_add_start", true);
		interestsFragment = (InterestsListFragment)getFragmentManager()
				.findFragmentById(R.id.interests_add_fragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_done) {
			// The superclass handler still runs after the save starts.
			submitSelection();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemChanged(ChangeType type, int count) {
		// Cleared before navigating, so isInterestAddStarted returns false after a save.
		SUApp.getInstance().setBooleanPref("interest_add_start", false);

		Intent intent = getIntent();
		if (intent.hasExtra(DeepLinkingData.EXTRA_DEEP_LINKING_DATA)) {
			DeepLinkingUtil.deepLink(this, intent);
		} else {
			StumbleActivity.startWithIntent(this,
					new Intent(this, StumbleActivity.class));
		}
		finish();
	}

	@Override
	public void onCleared() {
		hideProgress();
	}

	public void submitSelection() {
		// A null or empty selection shows a prompt and makes no save request.
		if (interestsFragment.listAdapter.getSelectedInterests() == null ||
				interestsFragment.listAdapter.getSelectedInterests().size() == 0) {
			ToastUtil.showLongToastResource(R.string.header_pick_interests);
			return;
		}
		interestsFragment.saveInterests(interestsFragment.listAdapter.getSelectedInterests());
		// Progress stays until onItemChanged finishes the screen or onCleared hides it.
		showProgress(false);
	}

	public static boolean isInterestAddStarted() {
		return SUApp.getInstance().getBooleanPref("interest_add_start", false);
	}

	public static void setInterestAddStarted() {
        SUApp.getInstance().setBooleanPref("interest_add_start", true);
	}

	/**
	 * Left empty, since the list adapter tracks the selection itself.
	 */
	@Override
	public void onItemAdded(InterestGridItem.InterestGridHolder holder) {}

}
