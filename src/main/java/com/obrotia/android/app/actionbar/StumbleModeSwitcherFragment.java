/*
 * Title control for the stumble screen: it shows the current interest or filter name and, on tap,
 * drops down a popup listing interests with a search header. The host layout holds the title
 * views, while a separately inflated layout becomes the popup content and holds the interest list
 * and search header. Picking an interest or filter logs a metric and, unless the ClickPolicy
 * handles it, updates the title and starts StumbleActivity for the choice. URL changes toggle a
 * second text view for flagged pages, and are moved onto the UI thread when needed.
 */
package com.obrotia.android.app.actionbar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.FilterAdapter;
import com.obrotia.android.app.adapters.InterestAdapter;
import com.obrotia.android.app.data.Interest;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelPageProfile;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.SearchHeader;
import com.obrotia.android.app.view.widget.SearchListener;
import com.obrotia.api.objects.datamodel.ActivitySource;
import com.obrotia.api.objects.datamodel.SuFilter;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.metricreport.metrics.FilterMetric;
import com.obrotia.metricreport.metrics.InterestMetric;
import com.obrotia.metricreport.metrics.OtherInterestMetric;

public class StumbleModeSwitcherFragment extends BaseFragment {
	private static final String TAG = StumbleModeSwitcherFragment.class.getSimpleName();
	private ClickPolicy clickPolicy = ClickPolicy.DEFAULT;
	private View rootView;
	private PopupWindow popupWindow;
	private SearchHeader searchHeader;
	private TextView titleView;

	ListView interestList;
	private Interest currentInterest;
	private SuFilter currentFilter;
	InterestAdapter interestAdapter;
	FilterAdapter filterAdapter;

	/**
	 * Field initializers run before the constructor body, so this observer and profileModel are
	 * ready when the constructor uses them.
	 */
	private SuRequestObserverAndroid<ActivitySource> requestObserver = new ProfileRequestObserver(this);
	ModelPageProfile profileModel = new ModelPageProfile();

	public StumbleModeSwitcherFragment() {
		profileModel.setUserId(Registry.api.user.userId);
		// The profile fetch starts at construction, before any view exists; the activity source is
		// seeded from the data of the result returned at once, with requestObserver passed along
		// to the request.
		profileModel.setActivitySource((ActivitySource) Registry.api.fetchProfile(requestObserver, profileModel.getUserId()).data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_filter_button;
	}

	@Override
	public void setupViews() {
		// The popup content is inflated without attaching it to container; findView searches the
		// host layout, so the list and search header are looked up through rootView instead.
		rootView = inflater.inflate(R.layout.stumblemodeswitcher, container, false);

		currentInterest = loadCurrentInterest();
		initTitleView();
		initInterestList();
		initFilterList();
	}

	private void initTitleView() {
		titleView = (TextView) findView(android.R.id.text2);

		hostView.setOnClickListener(new TitleClickListener(this));
	}

	/**
	 * Initialized at construction, so it is ready before setupViews calls initFilterList.
	 */
	private final SearchListener searchListener = new ModeSearchListener(this);

	private void initInterestList() {
		interestAdapter = new InterestAdapter(context);
		interestList = (ListView) rootView.findViewById(R.id.interest_container);
		interestList.setAdapter(interestAdapter);
		interestList.setOnItemClickListener(itemClickListener);
	}

	private void initFilterList() {
		filterAdapter = new FilterAdapter(context);
		searchHeader = (SearchHeader) rootView.findViewById(R.id.layout_search);

		searchHeader.setSearchListener(searchListener);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new ModeItemClickListener(this);

	private void showPopup(View v) {
		// A new popup is built only when none is showing, so repeated taps on the title never
		// stack popups.
		if (popupWindow == null || popupWindow.isShowing() == false) {
			popupWindow = new PopupWindow(rootView, FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// A background drawable is set so that touches outside the popup can dismiss it; the
			// 1x1 bitmap only serves to provide one.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(v.getResources(), Bitmap.createBitmap(1, 1,
					Bitmap.Config.ARGB_8888)));
			popupWindow.showAsDropDown(v, 0, 0);
		}
	}

	final void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The interest takes precedence over the filter; with neither set, the title is left
		// unchanged.
		if (currentInterest != null) {
			setTitle(currentInterest.name);
		} else if (currentFilter != null) {
			setTitle(currentFilter.name);
		}
	}

	private void onInterestClicked(Interest interest) {
		SuLog.d(false, TAG, "onInterestItemClicked: " + interest.name);

		// Selecting the item that is already current does nothing, not even logging.
		if (!interest.equals(currentInterest)) {
			switch (interest.type) {
			// Type 1 is logged as an interest metric, and every other type as an other-interest
			// metric.
			case 1:
				InterestMetric.log(interest.name);
				break;
			default:
				OtherInterestMetric.log(interest.name);
				break;
			}

			// A policy returning true has handled the choice itself, so the default title change
			// and activity start are skipped.
			if (!clickPolicy.onInterestSelected(interest)) {
				setTitle(interest.name);
				StumbleActivity.startWithInterest(getActivity(), interest);
			}
		}
	}

	private void onFilterClicked(SuFilter item) {
		SuLog.d(false, TAG, "onFilterItemClicked: " + item.name);

		if (!item.equals(currentFilter)) {
			FilterMetric.log(item.name);
			if (!clickPolicy.onFilterSelected(item)) {
				setTitle(item.name);
				StumbleActivity.startWithFilter(getActivity(), item);
			}
		}
	}

	@Override
	public void setTitle(String title) {
		((TextView) findView(android.R.id.text1)).setText(title);
	}

	public void setInterest(Interest interest) {
		this.currentInterest = interest;
	}

	public void setFilter(SuFilter filter) {
		// Clearing the interest lets onResume fall through to the filter name.
		this.currentInterest = null;
		this.currentFilter = filter;
	}

	public Interest loadCurrentInterest() {
		return InterestAdapter.getSelectedInterest(getActivity());
	}

	@Override
	public void refresh() {
		// Data is reloaded before notifying, so the list redraws with the new contents.
		interestAdapter.reload();
		interestAdapter.notifyDataSetChanged();
	}

	public void onUrlChanged(SuUrl suUrl) {
		// A null URL is ignored; otherwise text2 is shown only for flagged pages.
		if (suUrl != null) {
			if (SUApp.getInstance().isUiThread()) {
				if (suUrl.flagged) {
					titleView.setVisibility(View.VISIBLE);
				} else {
					titleView.setVisibility(View.GONE);
				}
			} else {
				// Views may only be changed on the UI thread, so calls from other threads are
				// posted to the app's handler.
				SUApp.getInstance().getHandler().post(new UrlChangedRunnable(this, suUrl));
			}
		}
	}

	public void setClickPolicy(ClickPolicy clickPolicy) {
		this.clickPolicy = clickPolicy;
	}
}
