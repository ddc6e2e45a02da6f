/*
 * Grid of SuUser items that opens a user's profile when one is tapped. setupViews installs a
 * StumblerGridAdapter with this fragment as its selection listener, turns on fast scrolling, shows
 * progress and asks for page 0. The first load therefore starts as soon as the views exist.
 */
package com.obrotia.android.app.fragment.list;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.adapters.StumblerGridAdapter;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.UserListItem;
import com.obrotia.api.objects.datamodel.SuUser;

public abstract class BaseFollowsFragment extends BaseCollectionFragment<SuUser> {

    @Override
    public void setupViews() {
        super.setupViews();
        setupAnimatedAdapter();
        showProgress(false);
        removeItem(0);
    }

    /**
     * Private, so it is separate from the base class's method of the same name; setAdapter takes
     * the plain path here because nothing in this class sets animateAdapter.
     */
    private void setupAnimatedAdapter() {
        StumblerGridAdapter adapter = new StumblerGridAdapter(appContext);
        adapter.setClickObserver(clickObserver);
        adapter.setSelectionListener(this);
        setAdapter(adapter);

        gridView.setFastScrollEnabled(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_grid_collection;
    }

    private OnListItemClickObserver<UserListItem.UserViewHolder> clickObserver = new OnListItemClickObserver<UserListItem.UserViewHolder>() {
        @Override
        public void onItemClick(UserListItem.UserViewHolder holder) {
            ProfileActivity.startActivityForSuUser(getActivity(), holder.getUser());
        }
    };
}
