/*
 * Shows the items of one list below a header fragment whose view moves as the list scrolls, plus a
 * button that starts stumbling through the list. Content appears only once both the list data and
 * the enter transition are done, and they can finish in either order. onDataLoaded stores the list
 * and sets dataLoaded, then loads content if the transition has finished; markTransitionDone loads
 * content if the data has already arrived. setHeaderTitle, setListId and setLongClickEnabled use
 * headerFragment, which setup only assigns during setupViews. listId must also be set before
 * onSelectionChanged sends its request.
 */
package com.obrotia.android.app.fragment.list_details;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.stumble.StumbleActivity;
import com.obrotia.android.app.adapters.ListDetailsAdapter;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.DeleteListItemDialog;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.ToggleListener;
import com.obrotia.android.app.model.ModelPageList;
import com.obrotia.android.app.util.HeaderScrollListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.android.app.view.widget.button.RippleImageButton;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuListItem;
import com.obrotia.api.util.paging.PagedList;

public class ListDetailsFragment extends BaseFragment implements SelectionListener {

    private static final String LOG_TAG = "ListDetailsFragment";

    /**
     * Sent as the key of the items request, and used to drop responses for a different list.
     */
    private String listId;
    /**
     * Set once data arrives, so that markTransitionDone knows it can load content right away.
     */
    private boolean dataLoaded = false;

    private SuCollectionAdapter<SuListItem> adapter;
    private HeaderScrollListener headerScrollListener;

    private ListViewSuCollection listView;
    private ListDetailsHeaderFragment headerFragment;
    private RippleImageButton stumbleButton;
    /**
     * The latest list received. The delete dialog gets this object, and after a delete the adapter
     * is refilled from its items.
     */
    private SuList listData;

    /**
     * Filled by loadContent through setPage. Until then, its page count is what the click handlers
     * check before starting a stumble.
     */
    private ModelPageList pageList;

    public ListDetailsFragment() {
        pageList = new ModelPageList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_details;
    }

    @Override
    public void setupViews() {

        SuLog.infoIf(false, LOG_TAG, "onPostViewCreated");

        setup();
    }

    /**
     * Example: with a page count of 3, a click on position 7 gives a sample index of 7 % 3 = 1. A
     * page count of 0, as before loadContent has run, only logs a warning.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SuLog.infoIf(false, LOG_TAG, "onItemClick: " + position);

            SuListItem item = adapter.getModel(position);
            if (item != null && item.details != null) {
                int listSize = pageList.getPageCount();
                if (listSize > 0) {
                    int sampleIndex = position % listSize;
                    StumbleActivity.startForList(getActivity(), item.details.urlId, listId, pageList.getTitle(),
                            listSize, sampleIndex);
                } else {
                    SuLog.warning(LOG_TAG, "*** This should not happen. List size is invalid or out of sync.");
                }

            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            SuLog.infoIf(false, LOG_TAG, "onItemLongClick: " + position);

            // The item is read at position - 1. When it is null the long click is not consumed. In
            // the dialog, onReset shows progress and onToggle hides it, after first returning if
            // the fragment is already destroyed.
            if (adapter != null) {
                SuListItem item = adapter.getModel(position - 1);
                if (item != null) {
                    new DeleteListItemDialog(getActivity(), listData, item, new ToggleListener() {
                        @Override
                        public void onToggle(boolean isSuccess) {
                            SuLog.infoIf(false, LOG_TAG, "onListItemDeleted");

                            if (isDestroyed()) {
                                return;
                            }

                            // Hide progress bar
                            hideProgress();

                            if (isSuccess) {
                                // Show updated list
                                updateAdapter(listData.items);
                            } else {
                                ToastUtil.showLongToastResource(R.string.unexpected_error);
                            }
                        }

                        @Override
                        public void onReset() {
                            showProgress(false);
                        }
                    }).show();

                    return true;
                }
            }

            return false;
        }
    };

    private View.OnClickListener stumbleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Both a URL and a page count above 0 are needed. The stumble starts at index 0 and
            // passes no item id, unlike an item click.
            int listSize = pageList.getPageCount();
            if (pageList.hasUrl() && listSize > 0) {
                StumbleActivity.startForList(activity, null, pageList.getUrl(), pageList.getTitle(), listSize, 0);
            } else {
                SuLog.warning(LOG_TAG, "*** This should not happen. ListId is not valid, or list size is out of sync.");
            }
        }
    };

    /**
     * Order matters here. findFragmentById must return the header fragment, because its view is
     * given to HeaderScrollListener at the end. The placeholder header reserves
     * list_details_header_height pixels at the top of the list.
     */
    private void setup() {

        SuLog.infoIf(false, LOG_TAG, "setup");

        // List Header View
        headerFragment = (ListDetailsHeaderFragment) getChildFragmentManager().findFragmentById(R.id.list_details_headerview);

        // Stumble Button
        stumbleButton = (RippleImageButton) findView(R.id.list_details_stumble_button);
        stumbleButton.setOnClickListener(stumbleClickListener);

        // ListView
        adapter = new ListDetailsAdapter(activity);
        adapter.setSelectionListener(this);

        listView = (ListViewSuCollection) findView(R.id.list_details_listview);
        listView.setOnItemClickListener(itemClickListener);

        listView.setFastScrollEnabled(true);

        Resources resources = getResources();
        listView.addPlaceHolderHeaderView(resources.getDimensionPixelSize(R.dimen.list_details_header_height));

        listView.setAdapter(adapter);

        headerScrollListener = new HeaderScrollListener(getActivity(), headerFragment.getView());
        listView.setOnScrollListener(headerScrollListener);
    }

    /**
     * If the data came first, content loads now; otherwise onDataLoaded will load it once the data
     * arrives.
     */
    @Override
    protected void markTransitionDone() {
        SuLog.infoIf(false, LOG_TAG, "onTransitionFinished");

        super.markTransitionDone();

        showProgress(false);

        if (dataLoaded) {
            //If data is already received, then load content now
            loadContent();
        }
    }


    @Override
    public void onSelectionChanged(final int page) {
        SuLog.infoIf(false, LOG_TAG, "loadData: " + page);

        // A null list, or a list whose id is non-null and differs from listId, is dropped. A list
        // with a null id is accepted. An incomplete request shows pageList's error message as a
        // toast.
        Registry.apiClient.getListItems(new SuRequestObserverAndroid<SuList>(this) {
            @Override
            public void onResult(final ApiRequest request, final SuList list) {
                if (list == null || (list.id != null && !list.id.equals(listId))) {
                    // List is null or list returned by the request is different from initial list!
                    SuLog.warning(LOG_TAG, "SuList is NULL or SuList returned by the request is different from initial list in the request!");
                    return;
                }

                if (request.isCompleted()) {
                    onDataLoaded(list);
                } else {
                    ToastUtil.showShortToast(pageList.getErrorMessage(request));
                }

            }
        }, listId, page);
    }

    public void onDataLoaded(final SuList list) {
        SuLog.infoIf(false, LOG_TAG, "onDataLoaded");

        // Responses that arrive after the fragment is destroyed are ignored, so no views are
        // touched.
        if (isDestroyed()) {
            return;
        }

        listData = list;
        dataLoaded = true;

        // Before the transition is done, the list is only stored, and markTransitionDone loads it
        // later.
        if (isTransitionDone()) {
            // Load content if transition is done
            loadContent();
        }
    }

    /**
     * setPage runs first so the page count and URL used by the click handlers match the items
     * about to be shown. invalidateOptionsMenu then rebuilds the activity's menu.
     */
    private void loadContent() {
        SuLog.infoIf(false, LOG_TAG, "doLoadContent");

        pageList.setPage(listData);
        headerFragment.bindListData(listData);
        updateAdapter(listData.items);

        // Show options
        getActivity().invalidateOptionsMenu();

        hideProgress();
    }

    /**
     * The stumble button is visible only when the collection has at least one item, so an empty
     * list hides it.
     */
    private void updateAdapter(PagedList<SuListItem> items) {
        adapter.setDataSource(items);
        adapter.notifyDataSetChanged();

        // Show/hide stumble button
        if (items.getSize() > 0) {
            stumbleButton.setVisibility(View.VISIBLE);
        } else {
            stumbleButton.setVisibility(View.GONE);
        }
    }

    public void setHeaderTitle(String title) {
        headerFragment.setTitle(title);
    }

    /**
     * Also sets the header cover's transition name to the list id.
     */
    public void setListId(String listId) {
        this.listId = listId;

        headerFragment.setCoverTransitionName(listId);
    }

    /**
     * The flag is passed to the header's setFollowing. The long-click listener is only ever added,
     * never removed, when the flag is false.
     */
    public void setLongClickEnabled(final boolean isLongClickEnabled) {
        headerFragment.setFollowing(isLongClickEnabled);

        // Set onItemLongClickListener
        if (isLongClickEnabled) {
            listView.setOnItemLongClickListener(itemLongClickListener);
        }
    }

    /**
     * Before setup runs, headerScrollListener is still null and this call does nothing.
     */
    public void setHeaderView(final View view) {
        if (headerScrollListener != null) {
            headerScrollListener.setToolbar(view);
        }
    }
}
