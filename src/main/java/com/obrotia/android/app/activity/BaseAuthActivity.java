/*
 * Base for auth screens that report their outcome to the caller through setResult and then finish:
 * result 12 for a cancel, which the back key also triggers, and 11 for a failure, with the message
 * under KEY_ERROR_MESSAGE.
 */
package com.obrotia.android.app.activity;

import android.content.Intent;

import com.obrotia.android.app.util.SuLog;

public class BaseAuthActivity extends BaseActivity {

	private static final String LOG_TAG = BaseAuthActivity.class.getSimpleName();

	public static final String KEY_ERROR_MESSAGE = BaseAuthActivity.class.getCanonicalName() +
			".KEY_ERROR_MESSAGE";

	@Override
	public void onBackPressed() {
		SuLog.infoIf(false, LOG_TAG, "onBackPressed");
		cancelConnect();
	}

	protected void cancelConnect() {
		SuLog.infoIf(false, LOG_TAG, "onConnectCancel");
		setResult(12, new Intent());
		finish();
	}

	protected void connectFailed(String message) {
		SuLog.infoIf(false, LOG_TAG, "onConnectError: " + message);
		Intent i = new Intent();
		i.putExtra(KEY_ERROR_MESSAGE, message);
		setResult(11, i);
		finish();
	}

	/**
	 * Left empty, so no content view or toolbar is set up, and the 0 from getLayoutId is never
	 * used.
	 */
	@Override
	protected void initLayout() {
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}
}
