/*
 * Shows the users who liked one URL, with a header holding the URL's title and preview image, and
 * a card for the user who discovered it. newInstance stores the URL and discoverer id as
 * arguments, and onCreate reads them back. When the adapter reports a selection change,
 * onSelectionChanged requests the likers. It also loads the discoverer, first looking up the
 * discoverer id from the URL when that id is not yet known. Follow clicks on rows and on the
 * discoverer card both go through followUser. followUser shows the toasts and passes only a
 * success on to the caller, which then swaps the follow and unfollow buttons.
 */
package com.obrotia.android.app.fragment.list;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.adapters.UserListAdapter;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.OnListItemClickObserver;
import com.obrotia.android.app.listitems.UserListItem;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.CircleImageView;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;

public class StumbleLikersFragment extends BaseCollectionFragment<SuUser> {

    /**
     * The URL whose likers are listed. It is passed to both getUrlLikers and getUrlWithExtras.
     */
    private String sourceUrl;

    /**
     * Discoverer id. Required for the discoverer info request.
     */
    private int discovererId = -1;

    /**
     * The argument keys written here must match the ones onCreate reads. A discovererId below 1
     * makes onSelectionChanged look up the discoverer from the URL first.
     */
    public static StumbleLikersFragment newInstance(String sourceUrl, int discovererId) {
        StumbleLikersFragment f = new StumbleLikersFragment();

        // Supply parameters as an argument.
        Bundle args = new Bundle(1);
        args.putString("arg.su.url", sourceUrl);
        args.putInt("arg.su.discoverer_id", discovererId);

        f.setArguments(args);

        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stumble_likers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only non-null when the fragment was built through newInstance. A
        // missing int argument reads as 0, which onSelectionChanged treats as an unknown
        // discoverer.
        sourceUrl = getArguments().getString("arg.su.url");
        discovererId = getArguments().getInt("arg.su.discoverer_id");
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // The catch covers a null apiClient or a null loggedInUser, so with no logged-in user the
        // field becomes 0.
        try {
            userId = Registry.apiClient.loggedInUser.userId;
        } catch (NullPointerException e) {
            userId = 0;
        }

        findView(R.id.fragment_stumble_likers__close).setOnClickListener(closeClickListener);

        setupAnimatedAdapter();

        showProgress(false);
        removeItem(0);
    }

    // ======================================================================
    // Adapter
    // ======================================================================
    private void setupAnimatedAdapter() {
        // Registering this fragment as the adapter's selection listener is what routes the
        // adapter's selection changes to onSelectionChanged below.
        final UserListAdapter adapter = new UserListAdapter(activity);
        adapter.setSelectionListener(this);

        super.setAnimatedAdapter(adapter, true);

        gridView.setFastScrollEnabled(false);

        // There are two observers per row: a plain click opens the user's profile, and the
        // selection observer handles the follow button.
        adapter.setClickObserver(profileClickObserver);
        adapter.setSelectionObserver(followClickObserver);
    }

    // ======================================================================
    // Listeners
    // ======================================================================
    private OnListItemClickObserver<UserListItem.UserViewHolder> profileClickObserver = new OnListItemClickObserver<UserListItem.UserViewHolder>() {
        @Override
        public void onItemClick(final UserListItem.UserViewHolder holder) {
            ProfileActivity.startActivityForSuUser(getActivity(), holder.getUser());
        }
    };

    /**
     * The observer keeps the holder that was clicked, so a successful follow changes the button
     * visibility in that same row view.
     */
    private OnListItemClickObserver<UserListItem.UserViewHolder> followClickObserver = new OnListItemClickObserver<UserListItem.UserViewHolder>() {
        @Override
        public void onItemClick(final UserListItem.UserViewHolder holder) {
            // Only the success path swaps the buttons. followUser already shows the error toast
            // and never calls this observer's onFailure, so that method stays empty.
            followUser(holder.getUser(), new SuRequestObserverResultAndroid<SuDataModelSuccess>() {
                @Override
                public void onSuccess(ApiRequest request, SuDataModelSuccess result) {
                    // Hide "follow" button
                    holder.followButton.setVisibility(View.GONE);

                    // Show "unfollow" button
                    holder.unfollowButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModelSuccess result) {

                }
            });
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getFragmentManager() is only usable while the fragment is attached, so the close
            // click does nothing once the fragment has been detached.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(StumbleLikersFragment.this).commit();
            }
        }
    };

    // ======================================================================
    // Request / Response
    // ======================================================================
    private void followUser(final SuUser user, final SuRequestObserverResultAndroid<SuDataModelSuccess> observer) {
        // The observer passed in is wrapped here. On success, a toast with the user's display name
        // is shown before the caller's onSuccess runs. On failure, only the request error toast is
        // shown and the caller hears nothing. The third argument to the model call is passed as
        // null.
        ModelCurrentUser.getInstance()
                .followUser(new SuRequestObserverResultAndroid<SuDataModelSuccess>() {
                    @Override
                    public void onSuccess(ApiRequest request, SuDataModelSuccess result) {
                        ToastUtil.showFormattedToast(R.string.notification_follow_success, new Object[]{user.getDisplayName()});

                        observer.onSuccess(request, result);
                    }

                    @Override
                    public void onFailure(ApiRequest request, SuDataModelSuccess result) {
                        ToastUtil.showRequestError(request);
                    }
                }, user, null);
    }

    @Override
    public void onSelectionChanged(int userId) {
        // The method parameter userId shadows the field, so the id from the adapter's callback is
        // what gets sent. The likers request goes out on every call, alongside the discoverer
        // lookup, and the two responses may arrive in either order.
        Registry.apiClient.getUrlLikers(new SuRequestObserverAndroid<UrlModel>() {
            @Override
            public void onResult(final ApiRequest request, final UrlModel urlModel) {
                onLikersResult(request, urlModel);
            }
        }, sourceUrl, userId);

        // Example: a fragment created with discoverer id 0 first calls getUrlWithExtras, stores
        // the id it gets back, and then loads that user. Once an id of 1 or more has been stored,
        // later calls go straight to loadDiscoverer.
        if (discovererId < 1) {
            // Discoverer id is unknown, request it first.
            Registry.apiClient.getUrlWithExtras(new SuRequestObserverAndroid<UrlModel>() {
                @Override
                public void onResult(final ApiRequest request, final UrlModel urlModel) {
                    // An incomplete request or a null model leaves the discoverer card as it was
                    // and skips the user request.
                    if (!request.isCompleted() || urlModel == null) {
                        return;
                    }

                    // Update discoverer id
                    discovererId = urlModel.discovererId;

                    // Load discoverer
                    loadDiscoverer();
                }
            }, sourceUrl);
        } else {
            // Load discoverer info
            loadDiscoverer();
        }
    }

    /**
     * The header and the list data are only set when the request completed, but onDataLoaded runs
     * in both cases.
     */
    private void onLikersResult(ApiRequest request, UrlModel urlModel) {
        if (request.isCompleted()) {
            showHeader(urlModel);
            setDataSource(urlModel.likers);
        }

        onDataLoaded();
    }

    // ======================================================================
    // Discoverer Details
    // ======================================================================
    private void loadDiscoverer() {
        // discovererId is read when this request is built, so it must already hold the resolved
        // id.
        Registry.apiClient.getUser(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(final ApiRequest request, final SuUser user) {
                showDiscoverer(request, user);
            }
        }, discovererId);
    }

    /**
     * The card is only filled for a completed request with a non-null user; otherwise no view is
     * touched. Each call replaces the earlier click listeners, because setOnClickListener keeps
     * only one listener per view.
     */
    private void showDiscoverer(final ApiRequest request, final SuUser user) {
        if (request.isCompleted() && user != null) {
            // Show discoverer container
            findView(R.id.fragment_stumble_likers__discoverer_container).setVisibility(View.VISIBLE);

            // Set listener
            findView(R.id.fragment_stumble_likers__discoverer_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        ProfileActivity.startActivityForSuUser(getActivity(), user);
                    }
                }
            });

            // Set follow button click listener.
            findView(R.id.fragment_stumble_likers__discoverer_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(user, new SuRequestObserverResultAndroid<SuDataModelSuccess>() {
                        @Override
                        public void onSuccess(ApiRequest request, SuDataModelSuccess result) {
                            findView(R.id.fragment_stumble_likers__discoverer_follow).setVisibility(View.GONE);
                            findView(R.id.fragment_stumble_likers__discoverer_unfollow).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(ApiRequest request, SuDataModelSuccess result) {

                        }
                    });
                }
            });

            // Set user fields
            ((TextView) findView(R.id.fragment_stumble_likers__discoverer_name)).setText(user.getDisplayName());
            ((CircleImageView) findView(R.id.fragment_stumble_likers__discoverer_avatar)).loadImage(user.pictureSmall);

            // The starting button state mirrors whether the current user already follows the
            // discoverer. After that, only a successful follow click changes it.
            final View followButton = findView(R.id.fragment_stumble_likers__discoverer_follow);
            final View unfollowButton = findView(R.id.fragment_stumble_likers__discoverer_unfollow);
            if (ModelCurrentUser.getInstance().isFollowing(user)) {
                followButton.setVisibility(View.GONE);
                unfollowButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from the likers response, using the URL's title and its narrow picture.
     */
    private void showHeader(UrlModel urlModel) {
        ((TextView) findView(R.id.fragment_stumble_likers__title)).setText(urlModel.title);
        ((ImageViewRemote) findView(R.id.fragment_stumble_likers__preview)).loadImage(urlModel.pictureNarrow);
    }
}
