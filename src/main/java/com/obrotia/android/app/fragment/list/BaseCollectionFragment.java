/*
 * Shared base for grid screens that page through SuDataModel items. onCreate takes a user id from
 * the arguments and setupViews binds the layout's GridView. Subclasses then install an adapter
 * through setAdapter or setAnimatedAdapter, and this must happen before any method that uses the
 * adapter is called. removeItem and setUserIdAndLoadData pass a page index to the adapter's
 * requestPage. Subclasses that receive results call setDataSource and onDataLoaded to refresh the
 * grid and hide the progress indicator. The grid, the adapter and the current PagedList are the
 * state shared with subclasses.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;
import android.widget.GridView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.generic.SuCollectionAdapter;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.util.paging.PagedList;

/**
 * Base class for Fragments that display a list of SuDataModel objects
 *
 * @param <T> The specific SuDataModel object type
 */
public abstract class BaseCollectionFragment<T extends SuDataModel> extends BaseFragment implements SelectionListener {
    private static final String LOG_TAG = BaseCollectionFragment.class.getSimpleName();
    /**
     * Argument key for the user id; factories such as the likes search put the id under it, and
     * onCreate reads it back.
     */
    public static final String USER_ID_KEY = BaseCollectionFragment.class.getCanonicalName() + ".KEY_USER_ID";

    protected GridView gridView;

    /**
     * Stays 0 when no argument supplies an id, because onCreate never stores the -1 default.
     */
    protected int userId;
    protected PagedList<T> dataSource;

    private boolean animateAdapter;
    private SuCollectionAdapter<T> adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        SuLog.infoIf(false, LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The retained instance keeps userId, dataSource and the adapter across configuration
        // changes instead of rebuilding them.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args == null) {
            SuLog.infoIf(false, LOG_TAG, "*** No arguments. Returning..");
            return;
        }

        // -1 marks a missing key; for example, arguments without USER_ID_KEY leave userId at its
        // current value, which is 0 on a fresh fragment.
        int argUserId = args.getInt(USER_ID_KEY, -1);
        if (argUserId != -1) {
            setUserId(argUserId);
        }
        SuLog.infoIf(false, LOG_TAG, "*** mUserId: " + userId);
    }

    @Override
    public void setupViews() {
        try {
            // The cast fails if the id names another view type; both this failure and a missing
            // view are rethrown with a message naming the requirement on the activity's layout.
            gridView = (GridView)findView(R.id.suListView);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must contain a GridView with the id suListView");
        }

        if (gridView == null) {
            throw new NullPointerException(activity.toString() + " must contain a GridView with the id suListView");
        }
        // Shown by the grid while it has no items, e.g. a search that found nothing.
        gridView.setEmptyView(findView(android.R.id.empty));
    }

    /**
     * setupViews must run first: the plain path calls gridView.setAdapter directly, while the
     * animated path silently skips a null grid.
     */
    public void setAdapter(SuCollectionAdapter<T> adapter) {
        this.adapter = adapter;
        if (animateAdapter)
            setupAnimatedAdapter();
        else
            gridView.setAdapter(this.adapter);
    }

    public void setAnimatedAdapter(SuCollectionAdapter<T> adapter, boolean useAnimation) {
        // The flag is set before setAdapter because setAdapter reads it to choose between the
        // plain adapter and the wrapped one.
        animateAdapter = useAnimation;
        setAdapter(adapter);
    }

    public void onDataLoaded() {
        // Assumes an adapter was installed; unlike the helpers below, this method has no null
        // check.
        adapter.notifyDataSetChanged();
        hideProgress();
    }

    protected void removeItem(int position) {
        // Passes the index to the adapter's requestPage; subclasses call it with 0 after
        // installing an adapter to ask for the first page.
        adapter.requestPage(position);
    }

    @Override
    public void onResumeRefresh() {
        SuLog.infoIf(false, LOG_TAG, "refreshFragment");
        adapter.notifyDataSetChanged();
    }

    public void setUserId(int userId) {
        SuLog.infoIf(false, LOG_TAG, "setUserId: " + userId);
        this.userId = userId;
    }

    public void setUserIdAndLoadData(int userId) {
        SuLog.infoIf(false, LOG_TAG, "setUserIdAndLoadData: " + userId);
        setUserId(userId);
        // Shows progress, then asks for page 0 so that data is loaded for the new user.
        showProgress(false);
        removeItem(0);
    }

    protected int getItemCount() {
        if (adapter == null)
            return 0;

        return adapter.getCount();
    }

    protected T getItem(int position) {
        if (adapter == null)
            return null;

        return adapter.getModel(position);
    }

    /**
     * Notify the adapter that the underlying data model has changed
     */
    protected void notifyDataChanged() {
        if (adapter == null)
            return;

        adapter.notifyDataSetChanged();
    }

    /**
     * Set the current data source for the underlying adapter
     *
     * @param dataSource PagedList object usually returned from an api call
     */
    protected void setDataSource(PagedList<T> dataSource) {
        this.dataSource = dataSource;
        // The lists are compared by reference. Handing back the same list object neither swaps nor
        // notifies, so a caller that refilled it must call notifyDataChanged. With no adapter yet,
        // the list is only stored.
        if (adapter != null && adapter.getDataSource() != dataSource) {
            adapter.setDataSource(this.dataSource);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupAnimatedAdapter() {
        if (!animateAdapter || gridView == null || adapter == null)
            return;

        // The grid receives the fade-in wrapper, while this.adapter keeps the unwrapped adapter
        // for getItem and getItemCount.
        com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter adapter2 = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(adapter);
        // Links the wrapper to the grid whose items it animates.
        adapter2.setAbsListView(gridView);
        gridView.setAdapter(adapter2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collection_base;
    }
}
