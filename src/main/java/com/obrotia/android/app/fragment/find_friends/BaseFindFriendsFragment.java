/*
 * Base for the find-friends screens. setupViews binds a shared layout, shows the loading view and
 * then calls the subclass's loadFriends, whose callback fills friendsModel and friendsAdapter and
 * switches to the list or the empty view. The follow button sends one follow request for each
 * listed friend who is not yet followed. Its click listener is detached while that request runs
 * and is put back only if the request fails. The adapter reports single follows through
 * friendsAddedListener, which marks the button as following all once every friend in friendsModel
 * is followed. The helper methods only toggle views that setupViews has already bound.
 */
package com.obrotia.android.app.fragment.find_friends;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.adapters.FriendsAdapter;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.OnFollowListener;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelFriends;
import com.obrotia.android.app.model.ModelFriend;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUserEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFindFriendsFragment extends BaseFragment {
    private static final String fragmentLogTag = BaseFindFriendsFragment.class.getSimpleName();

    /**
     * Created in the constructor, so it is never null. Holds the result of the latest find request
     * and is read by both the follow button and the follow listener.
     */
    protected ModelFriends friendsModel;
    protected FriendsAdapter friendsAdapter;
    /**
     * showLoading and hideLoading only change this view's visibility, so neither may run before
     * setupViews has bound it.
     */
    protected View loadingLayout;
    protected ListViewSuCollection friendsList;
    protected Button followButton;
    protected View emptyLayout;
    protected ImageView emptyImage;
    protected TextView emptyText;

    /**
     * Called last in setupViews, after every view field is bound and the loading view is showing,
     * so implementations may use any of them.
     */
    protected abstract void loadFriends();

    protected abstract String getEmptyMessage();

    public BaseFindFriendsFragment() {
        friendsModel = new ModelFriends();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find_friends;
    }

    @Override
    public void setupViews() {
        friendsList = (ListViewSuCollection) findView(R.id.suListView);
        friendsAdapter = new FriendsAdapter(getActivity());
        // The adapter calls this listener after a single follow, so the button can switch to its
        // following-all state.
        friendsAdapter.setOnFollowListener(friendsAddedListener);
        friendsList.setAdapter(friendsAdapter);

        followButton = (Button) findView(R.id.buttonFollow);

        emptyLayout = findView(R.id.find_friends_empty_layout);
        emptyImage = (ImageView) findView(R.id.find_friends_image);
        emptyText = (TextView) findView(R.id.find_friends_empty_text);
        // getEmptyMessage is called during setupViews, so subclasses must be able to answer as soon
        // as the view is bound.
        emptyText.setText(getEmptyMessage());

        loadingLayout = findView(R.id.find_friends_loading);

        // Loading is shown before loadFriends and stays up until the subclass's callback calls
        // hideLoading.
        showLoading();

        loadFriends();
    }

    /**
     * Does nothing until setupViews has created the adapter.
     */
    protected void refreshAdapter() {
        if (friendsAdapter != null) {
            friendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (friendsAdapter != null) {
            // Replaces friendsAddedListener with OnFollowListener.EMPTY, so follow callbacks from
            // the adapter stop reaching this fragment's views after they are destroyed.
            friendsAdapter.setOnFollowListener(OnFollowListener.EMPTY);
        }
    }

    protected OnFollowListener friendsAddedListener = new OnFollowListener() {
        @Override
        public void onFriendAdded() {
            SuLog.log(false, fragmentLogTag, "onFriendAdded");

            List<ModelFriend> modelFriends = friendsModel.getFriends();
            // An empty list leaves the button unchanged. Otherwise the loop stops at the first
            // friend who is not followed: with three friends and the second unfollowed,
            // allFriendsFollowed ends false after two checks.
            if (!modelFriends.isEmpty()) {
                boolean allFriendsFollowed = true;
                for (ModelFriend modelFriend : modelFriends) {
                    if (!ModelCurrentUser.getInstance().isFollowingUserId(modelFriend.getUserId())) {
                        allFriendsFollowed = false;
                        break;
                    }
                }

                // isAdded guards getString, which needs the fragment attached to an activity.
                if (allFriendsFollowed && isAdded()) {
                    followButton.setSelected(true);
                    followButton.setText(getString(R.string.btn_action_following_all));
                }
            }
        }
    };

    protected void followFriends(List<ModelFriend> friends) {
        SuLog.log(false, fragmentLogTag, "requestFollowFriends");

        // Null or empty input is only logged. Friends already followed are dropped, so with five
        // friends of whom two are followed, one request carries three entries.
        if (friends != null && !friends.isEmpty()) {
            List<SuUserEntry> datas = new ArrayList<SuUserEntry>();
            for (ModelFriend modelFriend : friends) {
                if (!ModelCurrentUser.getInstance().isFollowingUserId(modelFriend.getUserId())) {
                    datas.add(modelFriend.toFriendData());
                }
            }

            if (datas.isEmpty()) {
                SuLog.log(false, fragmentLogTag, "*** Already following all friends on the list.");
            } else {
                showLoading();
                // Removing the listener stops repeated taps from sending duplicate follows.
                // Success leaves it removed, because the button then shows following-all.
                followButton.setOnClickListener(null);

                ModelCurrentUser.getInstance().follow(new SuRequestObserverResultAndroid(this) {
                    @Override
                    public void onSuccess(ApiRequest request, SuDataModel result) {
                        handleFollowSuccess(request, (SuDataModelSuccess) result);
                    }

                    @Override
                    public void onFailure(ApiRequest request, SuDataModel result) {
                        handleFollowFailure(request, (SuDataModelSuccess) result);
                    }

                    public void handleFollowSuccess(final ApiRequest request, final SuDataModelSuccess result) {
                        SuLog.log(false, fragmentLogTag, "*** onResultSuccess[follow]");

                        // Redraws the rows so they reflect the completed follow.
                        friendsAdapter.notifyDataSetChanged();
                        followButton.setSelected(true);
                        followButton.setText(getString(R.string.btn_action_following_all));
                        hideLoading();
                    }

                    public void handleFollowFailure(final ApiRequest request, final SuDataModelSuccess result) {
                        SuLog.log(false, fragmentLogTag, "*** onResultFailed[follow]");

                        hideLoading();
                        ToastUtil.showShortToast(getString(R.string.oops_went_wrong_try_again));
                        followButton.setOnClickListener(followClickListener);
                    }
                }, datas);
            }
        } else {
            SuLog.log(false, fragmentLogTag, "*** Empty list. Ignored.");
        }
    }

    /**
     * Passes the whole current list from friendsModel; followFriends drops anyone already
     * followed.
     */
    protected View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SuLog.log(false, fragmentLogTag, "mOnClickListenerFollow");
            followFriends(friendsModel.getFriends());
        }
    };

    // helpers

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The follow button gets its click listener only here and on the follow-failure path.
     */
    protected void showFriendsList() {
        friendsList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        followButton.setVisibility(View.VISIBLE);
        followButton.setOnClickListener(followClickListener);
    }

    /**
     * Leaves followButton and the loading view as they are; callers call hideLoading themselves.
     */
    protected void showEmptyView() {
        SuLog.log(false, fragmentLogTag, "showEmptyView");

        friendsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.ic__no_results);
    }

}
