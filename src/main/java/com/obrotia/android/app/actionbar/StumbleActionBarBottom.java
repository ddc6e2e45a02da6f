/*
 * Bottom action bar fragment for the stumble page. It wires the stumble, share, like, dislike and
 * add-to-list buttons to itself as click and long-click listener, and keeps a ModelPageStumble
 * that bindUrl fills with the current page. Each tap first asks the optional ActionListener
 * whether the action is blocked. Like and dislike then toggle the rating locally, send the
 * matching request through Registry.api, and reselect the buttons from the stored likeStatus.
 * Share and add-to-list taps go to PopupMenuButton views backed by presenters, and views,
 * presenters and model are all created in setupViews, which bindUrl, refresh and the click
 * handlers rely on.
 */
package com.obrotia.android.app.actionbar;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelPageStumble;
import com.obrotia.android.app.model.StumbleUrlModel;
import com.obrotia.android.app.presenter.ActionBarPresenter;
import com.obrotia.android.app.presenter.SharePresenter;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.RequestUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.PopupMenuButton;
import com.obrotia.api.SuRequest;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

public class StumbleActionBarBottom extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

	private final static String TAG = StumbleActionBarBottom.class.getSimpleName();


	private ModelPageStumble model;
	private PopupMenuButton shareButton;
	private PopupMenuButton addToListButton;
	private View likeButton;
	private View dislikeButton;
	private View stumbleButton;
	/**
	 * Optional; while it is null, no action is ever blocked.
	 */
	private ActionListener listener;
	private ActionBarPresenter addToListPresenter;
	private SharePresenter sharePresenter;

	@Override
	public int getLayoutId() {
		return R.layout.stumble_actionbar_bottom2;
	}

	@Override
	public void setupViews() {
		// Binding comes first so the presenters exist, then initModel gives bindUrl and the rating
		// handlers a model to work on.
		bindViews();
		initModel();
	}

	public void bindViews() {
		stumbleButton = findView(R.id.button_stumble);
		shareButton = (PopupMenuButton) findView(R.id.button_share);
		likeButton = findView(R.id.button_like);
		dislikeButton = findView(R.id.button_dislike);
		addToListButton = (PopupMenuButton) findView(R.id.button_addtolist);
		// The presenters wrap the popup buttons, so they only exist once setupViews has run.
		addToListPresenter = new ActionBarPresenter(getActivity(), addToListButton);
		sharePresenter = new SharePresenter(getActivity(), shareButton);

		stumbleButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		dislikeButton.setOnClickListener(this);
		addToListButton.setOnClickListener(this);

		// The stumble button gets no long-click listener, so it has no tooltip.
		shareButton.setOnLongClickListener(this);
		likeButton.setOnLongClickListener(this);
		dislikeButton.setOnLongClickListener(this);
		addToListButton.setOnLongClickListener(this);
	}

	public void initModel() {
		model = new ModelPageStumble();
	}

    @Override
    public void refresh() {
        // Only the share presenter and the like/dislike selection are refreshed here; the
        // add-to-list presenter is updated through bindUrl.
        sharePresenter.refresh();
        updateButtonStates();
    }

    public void hideActionBar() {
        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        hostView.startAnimation(an);
        // INVISIBLE rather than GONE keeps the bar's layout space, so surrounding content does not
        // shift while it is hidden.
        hostView.setVisibility(View.INVISIBLE);
    }
    public void showActionBar() {
        Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        hostView.startAnimation(an);
        hostView.setVisibility(View.VISIBLE);
    }

	public void updateButtonStates() {
		// Both are cleared first so switching from like to dislike never leaves both selected;
		// with no URL details both stay cleared.
		likeButton.setSelected(false);
		dislikeButton.setSelected(false);

		if (model != null && model.getUrlDetails() != null) {
			// A likeStatus of 1 selects like, -1 selects dislike, and any other value leaves both
			// unselected.
			if (model.getUrlDetails().likeStatus == 1) {
				likeButton.setSelected(true);
			} else if (model.getUrlDetails().likeStatus == -1) {
				dislikeButton.setSelected(true);
			}
		}
	}

	public int onLikeClicked() {
		// The metric is sent on every tap, including taps that remove a like or come before any
		// URL is bound.
		SuMetrics.trackRating(model, LikeType.LIKE);
		int liked = 0;

		if (model.getUrlDetails() != null) {
			// Toggle: a liked page (1) becomes 0 and its rating is removed; any other status, such
			// as -1, becomes 1 and a like is submitted, so a disliked page goes straight to liked
			// without a separate removal request.
			liked = model.getUrlDetails().likeStatus == 1 ? 0 : 1;

			if (liked == 1) {
				AndroidUtil.showToast(getActivity(), R.string.toast_stumble_liked_url);
				submitLike(model.getUrlDetails().id, model.getUrlDetails().url);
			} else {
				removeLike(model.getUrlDetails().id);
			}

			// Local state changes at once, before the request answers, so the buttons reflect the
			// tap immediately.
			model.getUrlDetails().likeStatus = liked;
			model.setRating(liked);
		}

		updateButtonStates();
		// Returns the new status: 1 for liked, 0 for unrated, and also 0 when no URL is bound.
		return liked;
	}

	public int onDislikeClicked() {
		SuMetrics.trackRating(model, LikeType.DISLIKE);
		int disliked = 0;

		if (model.getUrlDetails() != null) {
			// Mirrors the like toggle: -1 becomes 0 with the rating removed, while 0 or 1 becomes
			// -1 with a dislike submitted.
			disliked = model.getUrlDetails().likeStatus == -1 ? 0 : -1;

			if (disliked == -1) {
				AndroidUtil.showToast(getActivity(), R.string.toast_stumble_disliked_url);
				submitDislike(model.getUrlDetails().id, model.getUrlDetails().url);
			} else {
				removeLike(model.getUrlDetails().id);
			}

			model.getUrlDetails().likeStatus = disliked;
			model.setRating(disliked);
		}

		updateButtonStates();
		return disliked;
	}

	/**
	 * On success the user's local like totals are adjusted; on failure the error is logged, and
	 * the likeStatus already set by the click handlers is not touched here.
	 */
	protected void handleResult(SuRequest request, SuUrl url, LikeType likeType) {
		if (RequestUtil.isSuccess(request)) {
			updateLikeCount(likeType, url);

			if (model.getUrlDetails() != null && model.getUrlDetails().id == null
			    && url != null && url.id != null) {
			}
		} else {
			RequestUtil.logError(TAG, request);
			SuLog.log(Log.DEBUG, TAG, "onError " + likeType.name());
		}
	}

	private void submitLike(String urlId, String url) {
		// Each request gets a new observer built around this fragment.
		Registry.api.likeUrl(new LikeObserver(this), urlId, url);
	}

	private void submitDislike(String urlId, String url) {
		Registry.api.dislikeUrl(new DislikeObserver(this), urlId, url);
	}

	private void removeLike(String urlId) {
		Registry.api.removeRating(new RemoveRatingObserver(this), urlId);
	}

	/**
	 * Any likeType other than LIKE counts as a decrement: a likeStats score of 10 becomes 11 for
	 * LIKE and 9 for any other type, and likeCount moves the same way.
	 */
	private void updateLikeCount(LikeType likeType, SuUrl url) {
		if (likeType == LikeType.LIKE) {
			// A failure while updating likeStats is logged but does not stop likeCount from
			// changing.
			try {
				if (Registry.api.user.likeStats != null) {
					final int score = Registry.api.user.likeStats.getScore();
					Registry.api.user.likeStats.setScore(score + 1);
					Registry.api.user.likeStats.setStatus((short) 0);
				}
			} catch (Exception e) {
				SuLog.logArgs(Log.ERROR, TAG, "onSuccess " + likeType.name(), e);
			}
			Registry.api.user.likeCount++;
		} else {
			try {
				if (Registry.api.user.likeStats != null) {
					final int score = Registry.api.user.likeStats.getScore();
					Registry.api.user.likeStats.setScore(score - 1);
					Registry.api.user.likeStats.setStatus((short) 0);
				}
			} catch (Exception e) {
				SuLog.logArgs(Log.ERROR, TAG, "onSuccess " + likeType.name(), e);
			}
			Registry.api.user.likeCount--;
		}
	}

	@Override
	public void onClick(View v) {
		// Every action first passes through isActionBlocked, which lets the listener veto it.
		switch (v.getId()) {
		case R.id.button_stumble:
			if (!isActionBlocked(ActionType.STUMBLE)) {
			}
			break;

		case R.id.button_share:
			if (!isActionBlocked(ActionType.SHARE)) {
				shareButton.onClick(v);
			}
			break;

		case R.id.button_like:
			if (!isActionBlocked(ActionType.LIKE)) {
				onLikeClicked();
			}
			break;

		case R.id.button_dislike:
			if (!isActionBlocked(ActionType.DISLIKE)) {
				onDislikeClicked();
			}
			break;

		case R.id.button_addtolist:
			if (!isActionBlocked(ActionType.ADD_TO_LIST)) {
				AddToListMetric.log(MetricEvent.TAP_ADD_TO_LIST);
				addToListButton.onClick(v);
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.button_share:
			if (!isLongActionBlocked(ActionType.SHARE)) {
				AndroidUtil.showToast(getActivity(), R.string.tooltip_share_stumble_page);
			}
			break;

		case R.id.button_like:
			if (!isLongActionBlocked(ActionType.LIKE)) {
				AndroidUtil.showToast(getActivity(), R.string.tooltip_like_stumble_page);
			}
			break;

		case R.id.button_dislike:
			if (!isLongActionBlocked(ActionType.DISLIKE)) {
				AndroidUtil.showToast(getActivity(), R.string.tooltip_dislike_stumble_page);
			}
			break;

		case R.id.button_addtolist:
			if (!isLongActionBlocked(ActionType.ADD_TO_LIST)) {
				AndroidUtil.showToast(getActivity(), R.string.tooltip_add_to_list_stumble_page);
			}
			break;
		}
		// Returning true consumes the long press, so Android does not also deliver a click for it.
		return true;
	}

	/**
	 * The listener answers true to block the action; without a listener the result is always
	 * false.
	 */
	private boolean isActionBlocked(ActionType button) {
		boolean result = false;

		if (listener != null) {
			result = listener.onActionClick(button);
		}

		return result;
	}

	private boolean isLongActionBlocked(ActionType button) {
		boolean result = false;

		if (listener != null) {
			result = listener.onActionLongClick(button);
		}

		return result;
	}


	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void bindUrl(SuUrl suUrl) {
        model.setUrlModel(new StumbleUrlModel(suUrl));
		addToListPresenter.bind(model.getUrlDetails());
        sharePresenter.bind(model.getUrlDetails());
	}

}
