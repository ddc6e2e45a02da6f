/*
 * Shows a grid of interests during setup and lets the user go on once something is picked. The
 * shared boolean preference "interest_add_start" is set on create and cleared when the fragment
 * reports a save, and the static helpers read or set it elsewhere. selectedCount follows the
 * grid's checkmark toggles and drives the done button's label, color and clickability. Done saves
 * the adapter's selection through the fragment and shows progress; onItemChanged then opens a deep
 * link or the stumble screen and finishes, while onCleared only hides the progress.
 */
package com.obrotia.android.app.activity.interests;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.fragment.interests.InterestsGridAddPageFragment;
import com.obrotia.android.app.interfaces.ListChangeListener;
import com.obrotia.android.app.listitems.InterestGridItem;
import com.obrotia.android.app.util.deeplinking.DeepLinkingData;
import com.obrotia.android.app.util.deeplinking.DeepLinkingUtil;

/**
 * Activity for displaying the grid view of interests for user to select
 */
public class AddInterestsGridViewActivity extends BaseActivity implements ListChangeListener {
	private static final String TAG = "AddInterestsGridViewActivity";

	private InterestsGridAddPageFragment interestsFragment;
	private TextView doneButton;
	/**
	 * Starts at 0 and changes only in onItemAdded, one step per toggle.
	 */
	private int selectedCount;
	private View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			submitSelection();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_interests_gridview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks setup as started; onItemChanged clears it after a save.
		SUApp.getInstance().setBooleanPref("interest_add_start", true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		interestsFragment = (InterestsGridAddPageFragment)getFragmentManager()
				.findFragmentById(R.id.interests_add_fragment);

		// initial state of the done button
		doneButton = (TextView) findViewById(R.id.interest_add_done_btn);
		// Starts by asking for 5 picks, as updateDoneButton does at zero; setOnClickListener makes
		// a view clickable, so setClickable(false) must come after it.
		doneButton.setText(getQuantityString(R.plurals.pick_interests_count, 5,  5));
		doneButton.setOnClickListener(doneClickListener);
		doneButton.setClickable(false);
	}

	@Override
	public void onItemChanged(ChangeType type, int count) {
		// Cleared before leaving, so isInterestAddStarted returns false once the save has gone
		// through.
		SUApp.getInstance().setBooleanPref("interest_add_start", false);

		Intent intent = getIntent();
		// A deep link carried by the launching intent wins over the default stumble screen.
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

	@Override
	public void onItemAdded(InterestGridItem.InterestGridHolder holder) {
		// A GONE checkmark after the toggle means the item was unchecked, so the count drops; a
		// visible one means it was checked.
		if (holder.checkerView != null) {
			if (holder.checkerView.getVisibility() == View.GONE) {
				selectedCount--;
			} else {
				selectedCount++;
			}
			updateDoneButton();
		}
	}

	public void submitSelection() {
		// No minimum here; the button only reacts once at least one item is checked.
		interestsFragment.saveInterests(interestsFragment.adapter.getSelectedInterests());
		showProgress(false);
	}

	public static boolean isInterestAddStarted() {
		return SUApp.getInstance().getBooleanPref("interest_add_start", false);
	}

	public static void setInterestAddStarted() {
        SUApp.getInstance().setBooleanPref("interest_add_start", true);
	}

	private void updateDoneButton() {
		TextView textView = (TextView) findViewById(R.id.interest_add_done_btn);
		// Example: 2 checked shows the label for 3 more with the unselected color; 5 or more shows
		// the start text with the selected color; 0 resets to 5 and makes the button unclickable.
		if (selectedCount > 0) {
			textView.setClickable(true);
			if (selectedCount > 4 ) {
				textView.setBackgroundColor(getResources()
						.getColor(R.color.interest_selected_btn_background));
				textView.setText(getString(R.string.start_stumbling_btn));
			} else {
				textView.setBackgroundColor(getResources()
						.getColor(R.color.interest_unselected_btn_background));
				textView.setText(getQuantityString(R.plurals.pick_interests_count, 5 - selectedCount, 5 - selectedCount));
			}
		} else {
			textView.setBackgroundColor(getResources()
					.getColor(R.color.interest_unselected_btn_background));
			textView.setText(getQuantityString(R.plurals.pick_interests_count, 5, 5));
			textView.setClickable(false);
		}
	}


}
