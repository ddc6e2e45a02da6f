/*
 * Screen where the user names a new list for a UrlModel and creates it through the API client.
 * Both start methods put the model in the app cache under a fixed key rather than in the intent.
 * onCreate reads it back and finishes at once if it is missing, and onDestroy clears it only when
 * the screen is finishing. The done menu item calls createList, which checks the name, shows a
 * non-cancelable progress dialog, and then either finishes with a success toast or hides the
 * progress and shows an error.
 */
package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ListInfoView;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.UrlModel;

public class CreateListActivity extends BaseActivity {

	private static final String KEY_CREATE_LIST_PARAM = CreateListActivity.class.getCanonicalName() +
			".CREATE_LIST_PARAM_KEY";

	private ListInfoView listInfoView;
	private UrlModel list;
	private AddToListDialog.AddToListSource sourceType;

	public static void startCreateList(Context context, UrlModel list) {
		CreateListParams params = new CreateListParams(list);
		SUApp.getInstance().putCacheValue(KEY_CREATE_LIST_PARAM, params);
		Intent intent = new Intent(context, CreateListActivity.class);
		context.startActivity(intent);
	}

	public static void startCreateListWithSource(Context context, UrlModel list,
												 AddToListDialog.AddToListSource sourceType) {
		CreateListParams params = new CreateListParams(list);
		SUApp.getInstance().putCacheValue(KEY_CREATE_LIST_PARAM, params);
		Intent intent = new Intent(context, CreateListActivity.class);
		// The enum travels as its ordinal and is rebuilt with values() in onCreate, so both sides
		// rely on the same constant order.
		intent.putExtra("source_type", sourceType.ordinal());
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int sourceTypeValue = getIntent().getIntExtra("source_type",
				AddToListDialog.AddToListSource.DEFAULT.ordinal());
		sourceType = AddToListDialog.AddToListSource.values()[sourceTypeValue];

		listInfoView = (ListInfoView) findViewById(R.id.list_info_view);
		// list is never set before this point, so this branch runs on every creation.
		if (list == null) {
			// The parameters are handed over through the app cache, which onDestroy clears once the
			// screen finishes, so a recreated instance (as on rotation) reads them again.
			CreateListParams params = (CreateListParams) SUApp.getInstance()
					.getCacheValue(KEY_CREATE_LIST_PARAM);
			// Missing params or a null model close the screen before any name is shown.
			if (params == null || params.list == null) {
				list = null;
				finish();
				return;
			}
			list = params.list;
			// The name field starts with the model's title.
			listInfoView.setListName(params.listName);
		}
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			SUApp.getInstance().putCacheValue(KEY_CREATE_LIST_PARAM, null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_done:
				createList();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void createList() {
		// A blank or whitespace-only name stops here with a toast; any other name is sent as
		// typed, without trimming.
		if (TextUtils.isEmpty(listInfoView.getListName().trim())) {
			ToastUtil.showLongToastResource(R.string.notification_list_no_label);
			return;
		}
		SuList.SuListVisibility listVisibility;
		listVisibility = listInfoView.isPublic() ? SuList.SuListVisibility.SuListVisibilityPublic :
				SuList.SuListVisibility.SuListVisibilityPrivate;
		// Non-cancelable, so the user cannot dismiss it while the request runs.
		showProgress(false);
		Registry.apiClient.createList(new SuRequestObserverResultAndroid() {
			@Override
			public void onSuccess(ApiRequest apiRequest, SuDataModel model) {
				showSuccess(apiRequest, (SuList) model);
			}

			@Override
			public void onFailure(ApiRequest apiRequest, SuDataModel model) {
				showFailure(apiRequest, (SuList) model);
			}

			public void showSuccess(ApiRequest apiRequest, SuList newList) {
				// On success the dialog is not hidden; the toast is shown and the activity
				// finishes.
				showToastAndFinish(getString(R.string.notification_list_create_success, newList.name));
			}

			public void showFailure(ApiRequest apiRequest, SuList newList) {
				// On failure the screen stays open, so the done button can be pressed again.
				hideProgress();
				ToastUtil.showLongToastResource(R.string.notification_list_create_error);
			}
		}, Registry.apiClient.loggedInUser,
				listInfoView.getListName(),
				listInfoView.getListDescription(),
				listVisibility,
				list);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_list;
	}


	/*
	 * Parameters handed to the activity through the app cache.
	 */
	private static class CreateListParams {
		UrlModel list;
		String listName;

		/**
		 * list must be non-null because its title is read; the title becomes the initial list
		 * name.
		 */
		public CreateListParams(UrlModel list) {
			this.list = list;
			this.listName = list.title;
		}
	}
}
