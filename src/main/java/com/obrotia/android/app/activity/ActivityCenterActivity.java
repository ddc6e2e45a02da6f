/*
 * Screen that shows the activity center fragment declared in its layout and, on the first opening,
 * lays a tooltip over it.
 */
package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.activitycenter.ActivityCenterFragment;
import com.obrotia.android.app.fragment.tooltips.ActivityCenterTooltipsFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToolTipsUtil;

public class ActivityCenterActivity extends BaseActivity {

	protected String logTag = ActivityCenterActivity.class.getSimpleName();
	protected boolean debugLogging = false;

	protected ActivityCenterFragment fragment;

	/**
	 * Explicit intent with no extras, so the screen needs no parameters.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, ActivityCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SuLog.infoIf(debugLogging, logTag, "onCreate");
		super.onCreate(savedInstanceState);

		// BaseActivity.onCreate has already set the content view, so the fragment declared in the
		// layout can be found here; if it is missing, the screen skips making it visible.
		fragment = (ActivityCenterFragment) getFragmentManager().findFragmentById(R.id.activity_center_fragment);
		if (fragment != null) {
			fragment.setVisible(true);
		}
		// First opening only: the tooltip lays itself over the whole content view.
		if (ToolTipsUtil.consumeActivityCenterTooltip(this, false)) {
			new ActivityCenterTooltipsFragment().attach(this, findViewById(android.R.id.content), 0);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_activity_center;
	}

}
