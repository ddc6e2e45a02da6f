/*
 * Full-screen dialog that lists the logged-in user's created lists and adds the given URL model to
 * the one tapped. The constructor builds the views, then starts loading the lists right away. A
 * loading footer shows until the request returns. A header row opens list creation instead,
 * carrying the same source value that metrics receive for an add. The lists request gets this
 * dialog as its observer's host argument, tying it to RequestTrackingDialog's cancel-on-dismiss
 * handling.
 */
package com.obrotia.android.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.CreateListActivity;
import com.obrotia.android.app.adapters.DropdownAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuListItem;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.util.paging.PagedList;

public class AddToListDialog extends RequestTrackingDialog {

	private static final String TAG = "a";

    /**
     * Where the dialog was opened from; sent to metrics on an add and to list creation from the
     * header.
     */
    public enum AddToListSource {
        DEFAULT,
        IN_APP_SUBMIT_CONTENT,
        EXTENSION_SUBMIT_CONTENT,
        DAILY_DIGEST_VIEW,
        DAILY_DIGEST_CARD
    }
    
	private DropdownAdapter adapter;
	private View headerView;
	private View footerView;
	private ListView listView;
	/**
	 * The item to add; when it is null a tapped list is only logged.
	 */
	private UrlModel list;
	private Context context;
	private AddToListSource source;

	public static void show(Context context, UrlModel list) {
	    new AddToListDialog(context, list).show();
    }
	
    public static void show(Context context, UrlModel list, AddToListSource source) {
        new AddToListDialog(context, list, source).show();
    }

    public AddToListDialog(Context context, UrlModel list) {
        super(context, R.style.DialogNoTitle_FullScreen);
		this.context = context;
		this.list = list;
		setupViews();
        requestUserLists();
	}

    public AddToListDialog(Context context, UrlModel list, AddToListSource source) {
        this(context, list);
        // Set after this(...) because setupViews resets source to DEFAULT; the reverse order would
        // lose it.
        this.source = source;
    }

	private void setupViews() {
        SuLog.infoIf(false, TAG, "setup");
		setContentView(R.layout.dialog_layout);

		adapter = new DropdownAdapter(context);
		source = AddToListSource.DEFAULT;
		
		listView = (ListView)findViewById(R.id.dialog_listview);

		// Inflated without a parent because ListView supplies the row layout params.
		headerView = LayoutInflater.from(context).inflate(R.layout.list_header_add_to_list, null);
		headerView.setOnClickListener(onAddClickListener);
		headerView.setOnLongClickListener(onAddLongClickListener);
		// Added before setAdapter below; older platform versions require header views to precede
		// the adapter.
		listView.addHeaderView(headerView);

		footerView = LayoutInflater.from(context).inflate(R.layout.list_footer_loading, null);
		setFooterVisible(true);

		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(adapter);
	}

	private void requestUserLists() {
        SuLog.infoIf(false, TAG, "requestUserLists");
		SuUser currentUser = Registry.apiClient.loggedInUser;
		// Without a logged-in user no request is sent, and the loading footer stays visible.
		if (currentUser == null) {
			return;
		}
		Registry.apiClient.getUserListsSimple(new SuRequestObserverResultAndroid(this) {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel model) {
                handleSuccess(request, (SuUser) model);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel model) {
                handleFailure(request, (SuUser) model);
            }

			public void handleSuccess(ApiRequest apiRequest, SuUser user) {
				SuLog.infoIf(false, TAG, "onRequestSuccess[getCompleteUserLists]");
				setFooterVisible(false);
				// Only lists the user created are shown.
				PagedList<SuList> createdLists = user.createdLists;
				adapter.setItems(createdLists);
				adapter.notifyDataSetChanged();
			}

            public void handleFailure(ApiRequest request, SuUser requestResult) {
                SuLog.infoIf(false, TAG, "onResultFailed[getCompleteUserLists]");
                // On failure the spinner goes away and the list stays empty.
                setFooterVisible(false);
            }
        }, currentUser.userId, false);

	}

	private View.OnClickListener onAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hands the URL model and source to list creation, then closes this dialog.
			CreateListActivity.startCreateListWithSource(context, list, source);
			dismiss();
		}
	};
	
    private View.OnLongClickListener onAddLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            ToastUtil.showToastResource(R.string.long_click_toast_create_list);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			try {
				// List positions count the header row, so with one header a tap at position 1 maps
				// to adapter item 0.
				addToList((SuList) adapter.getItem(position - listView.getHeaderViewsCount()));
                // Reached only when addToList returns without throwing.
                SuMetrics.reportDigestAction(source);
			} catch(IndexOutOfBoundsException exception) {
			    SuLog.infoIf(false, TAG, "IndexOutOfBounds -- failed to add to list");
			}

			// The dialog closes after any list tap, whether the add was sent or not.
			dismiss();
		}
	};

	private void addToList(final SuList item) {
	    SuLog.infoIf(false, TAG, "addToList");
		if (list != null) {
		    SuLog.infoIf(false, TAG, "*** Adding list: " + item.name);
			// Unlike the lists request, this observer gets no host.
			Registry.apiClient.addUrlToList(new SuRequestObserverResultAndroid(){

                @Override
                public void onSuccess(ApiRequest request, SuDataModel model) {
                    handleSuccess(request, (SuListItem) model);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModel model) {
                    handleFailure(request, (SuListItem) model);
                }

                public void handleSuccess(ApiRequest request,
                        SuListItem requestResult) {
                    SuLog.infoIf(false, TAG, "*** onResultSuccess[addItemToList]");
                    ToastUtil.showFormattedToast(R.string.notification_list_add_success, new Object[]{item.name});
                }

                public void handleFailure(ApiRequest request,
                        SuListItem requestResult) {
                    SuLog.infoIf(false, TAG, "*** onResultFailed[addItemToList]");
                    // Code 19230 selects the notification_list_add_errorExists message; any other
                    // error, or none, selects the generic error.
                    if (request.error != null && request.error.code == 19230)  {
                        ToastUtil.showToastResource(R.string.notification_list_add_errorExists);
                    } else {
                        ToastUtil.showToastResource(R.string.notification_list_add_error);
                    }
                }
			}, list, item);
		} else
		    SuLog.infoIf(false, TAG, "*** List is NULL. Ignored.");
	}

	public void setFooterVisible(boolean visible) {
	    SuLog.infoIf(false, TAG, "setLoadingFooterVisible: " + visible);
		if (listView == null) {
			return;
		}

		int footerViews = listView.getFooterViewsCount();
		if (visible) {
			// Removing before adding stops the footer being added twice; any footer count above
			// zero is treated as this footer.
			if (footerViews > 0) {
				listView.removeFooterView(footerView);
			}
			listView.addFooterView(footerView);
		} else {
			if (footerViews > 0) {
				listView.removeFooterView(footerView);
			}
		}
		// Footer dividers follow the footer's visibility.
		listView.setFooterDividersEnabled(visible);
	}
}
