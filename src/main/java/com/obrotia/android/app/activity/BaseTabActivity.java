/*
 * Base for tabbed screens. startTabActivity picks the concrete subclass for a category and passes
 * the user id and starting page as extras. onCreate reads them back, puts the subclass's adapter
 * into the sliding tabs and forwards page changes to onTabSelected.
 */
package com.obrotia.android.app.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.widget.slidingtabs.SuSlidingTabs;
import com.obrotia.android.widget.slidingtabs.adapters.FragmentPagerTabAdapter;
import com.obrotia.api.objects.datamodel.SuUser;

public abstract class BaseTabActivity extends BaseActivity {
	private static final String LOG_TAG = BaseTabActivity.class.getSimpleName();


	private static final String USER_ID_EXTRA = BaseTabActivity.class.getCanonicalName() + ".KEY_USER_ID";
	private static final String PAGE_INDEX_EXTRA = BaseTabActivity.class.getCanonicalName() + ".KEY_CURRENT_PAGE_INDEX";

	public enum TabCategoryType {
		USER_LISTS, STUMBLERS, DISCOVER_LISTS
	}

	protected int userId;
	protected int currentPage;
	protected SuSlidingTabs slidingTabs;

	public static void startTabActivity(Context context, SuUser user, TabCategoryType categoryType, int pageIndex) {
		SuLog.infoIf(false, LOG_TAG, "startActivity - " + categoryType.name());
		Intent activity = new Intent();
		// A category without a case returns before anything starts; user must be non-null because
		// its userId is read.
		switch (categoryType) {
			case USER_LISTS:
				activity.setClass(context, UserListTabActivity.class);
				break;
			case DISCOVER_LISTS:
				activity.setClass(context, RecommendedTabActivity.class);
				break;
			case STUMBLERS:
				activity.setClass(context, StumblersTabActivity.class);
				break;
			default:
				return;
		}
		activity.putExtra(PAGE_INDEX_EXTRA, pageIndex);
		activity.putExtra(USER_ID_EXTRA, user.userId);
		context.startActivity(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults are -1 for a missing user id and page 0 for a missing index.
		userId = getIntent().getIntExtra(USER_ID_EXTRA, -1);
		currentPage = getIntent().getIntExtra(PAGE_INDEX_EXTRA, 0);
		slidingTabs = (SuSlidingTabs) findViewById(R.id.sliding_tabs);
		slidingTabs.setAdapter(createAdapter());
		slidingTabs.setCurrentPage(currentPage);
		slidingTabs.setOnPageChangeListener(new SuSlidingTabs.PageListener() {
			@Override
			public void onPageSelected(int page) {
				onTabSelected(page);
			}
		});
		// The adapter, page and listener are set first; the two hooks run next, and setupTabs
		// comes last, after configureTabs has applied its settings.
		onTabsInitialized();
		configureTabs();
		slidingTabs.setupTabs();
	}

	protected abstract void onTabSelected(int page);
	protected void onTabsInitialized() {}

	protected abstract BaseTabAdapter createAdapter();
	/**
	 * Inner, not static, so each instance needs an enclosing activity, as createAdapter supplies.
	 */
	public abstract class BaseTabAdapter extends FragmentPagerTabAdapter {
		public BaseTabAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
	}

	/**
	 * The default spreads tabs evenly; subclasses can override it before setupTabs runs.
	 */
	protected void configureTabs() {
		slidingTabs.setDistributeEvenly(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tabs_base;
	}
}
