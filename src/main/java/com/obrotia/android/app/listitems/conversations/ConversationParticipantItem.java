/*
 * Binds one row of a conversation's participant list and handles its two tap targets. execute
 * fills in the name and thumbnail. Then updateStatus sorts the participant into a
 * ParticipantStatus, which applyStatus turns into the status label's text, color and visibility. A
 * tap on the row opens the participant's profile. A tap on a label showing the follow text fetches
 * the user, follows them as the current user and relabels the row, reporting progress through the
 * ActionEventListener set by setListener.
 */
package com.obrotia.android.app.listitems.conversations;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.ProfileActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ActionEventListener;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ParticipantModel;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuUser;

public class ConversationParticipantItem extends BaseListItem {

	private static final String TAG = ConversationParticipantItem.class.getSimpleName();
	/**
	 * Starts as NO_OP so the follow flow can report events before any listener is set. Passing
	 * null to setListener would make those calls throw.
	 */
	private ActionEventListener actionEventListener = ActionEventListener.NO_OP;

	public enum ParticipantStatus {
		NON_SU_USER,
		OWNER,
		FOLLOWING,
		UNFOLLOWED
	}

	public class ParticipantHolder extends ListItemHolder {
		public TextView name;
		public TextView status;
		public ImageViewRemote thumbnail;
		public View participantRow;

		public ParticipantHolder(View view, ModelBase model) {
			super(view, model);
			this.name = (TextView) view.findViewById(R.id.participant_name);
			this.status = (TextView) view.findViewById(R.id.status);
			this.thumbnail = (ImageViewRemote) view.findViewById(R.id.thumbnail);
			this.participantRow = view.findViewById(R.id.participant_list_item);
		}
	}

	@Override
	public ListItemHolder getItem() {
		return new ParticipantHolder(this.view, this.model);
	}

	@Override
	public void execute() {
		ParticipantModel item = (ParticipantModel) getModel();
		ParticipantHolder holder = (ParticipantHolder) getHolder();

		setText(holder.name, item.getDisplayName());
		setupClick(holder.status);
		setupClick(holder.participantRow);
		// An empty thumbnail shows the default image.
		if (!TextUtils.isEmpty(item.getThumbnail())) {
			holder.thumbnail.loadImage(item.getThumbnail());
		} else {
			holder.thumbnail.showDefaultImage();
		}

		updateStatus();
	}

	private void updateStatus() {
		SuLog.infoIf(false, TAG, "updateParticipantStatus");
		ParticipantModel model = (ParticipantModel) getModel();
		ParticipantHolder holder = (ParticipantHolder) getHolder();

		// The checks run in this order, so an invalid id wins over every other case, and the
		// current user is labeled as owner before follow state is read.
		if (!model.hasValidId()) {
			applyStatus(holder, ParticipantStatus.NON_SU_USER);
		} else if (model.isCurrentUser()) {
			applyStatus(holder, ParticipantStatus.OWNER);
		} else if (model.isFollowedByCurrentUser()) {
			applyStatus(holder, ParticipantStatus.FOLLOWING);
		} else {
			applyStatus(holder, ParticipantStatus.UNFOLLOWED);
		}
	}

	/**
	 * The status view is reset to visible first, so a row recycled from a NON_SU_USER participant
	 * shows its label again. Only that case hides it.
	 */
	private void applyStatus(ParticipantHolder holder, ParticipantStatus status) {
		SuLog.infoIf(false, TAG, "updateStatusByType: " + status.name());
		// Visible by default.
		holder.status.setVisibility(View.VISIBLE);
		switch (status) {
			case NON_SU_USER:
				holder.status.setVisibility(View.GONE);
				break;
			case OWNER:
				holder.status.setText(getString(R.string.conversation_participant_you));
				holder.status.setTextColor(context.getResources().getColor(R.color.conversations_participant_gray));
				break;
			case FOLLOWING:
				holder.status.setText(getString(R.string.conversation_participant_following));
				holder.status.setTextColor(context.getResources().getColor(R.color.conversations_participant_gray));
				break;
			case UNFOLLOWED:
				holder.status.setText(getString(R.string.conversation_participant_follow));
				holder.status.setTextColor(context.getResources().getColor(R.color.conversations_participant_blue));
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.status:
				TextView statusTextView = (TextView) view;
				if (TextUtils.isEmpty(statusTextView.getText().toString())) {
					return;
				}
				// The label text is the only state checked. Only the follow text starts a follow,
				// so taps on the owner or following labels do nothing.
				if (statusTextView.getText().toString().equals(getString(R.string.conversation_participant_follow))) {
					followParticipant(view);
				}
				break;
			case R.id.participant_list_item:
				openProfile(view);
				break;
		}
	}

	private void openProfile(View view) {
		// The clicked view's tag must hold this row's ParticipantHolder, and the participant is
		// taken from that holder's model.
		ParticipantHolder holder = (ParticipantHolder) view.getTag();
		ParticipantModel participant = (ParticipantModel) holder.model;
		ProfileActivity.startActivityForUserId(context, participant.getUserId(), participant.getDisplayName());
	}

	@Override
	public int getPosition() {
		return R.layout.list_item_participants;
	}

	private void followParticipant(View view) {
		final ParticipantHolder holder = (ParticipantHolder) view.getTag();
		// Every path below ends by sending ACTION_FINISHED, so each STARTED is paired with one
		// FINISHED once the requests answer.
		actionEventListener.onActionEvent(ActionEventListener.ActionEvent.ACTION_STARTED);

		ParticipantModel participant = (ParticipantModel) holder.model;
		if (participant.hasValidId()) {
			// The follow step needs the fetched SuUser, so the user is loaded by id first.
			Registry.apiClient.getUser(new SuRequestObserverAndroid<SuUser>() {
				@Override
				public void onResult(ApiRequest request, SuUser result) {
					if (request.isCompleted()) {
						ModelCurrentUser.getInstance().followUser(new SuRequestObserverAndroid<SuDataModelSuccess>() {
							@Override
							public void onResult(ApiRequest request, SuDataModelSuccess result) {
								// When the host is destroyed the label is left alone, but FINISHED
								// is still sent.
								if (!isHostDestroyed()) {
									if (request.isCompleted()) {
										// The row is relabeled through the holder captured at tap
										// time; the model is not read again.
										applyStatus(holder, ParticipantStatus.FOLLOWING);
									}
								}
								actionEventListener.onActionEvent(ActionEventListener.ActionEvent.ACTION_FINISHED);
							}
						}, result, null);
					} else {
						// A failed fetch ends the action too, so the progress does not stay up.
						actionEventListener.onActionEvent(ActionEventListener.ActionEvent.ACTION_FINISHED);
					}
				}
			}, participant.getUserId());
		} else {
			actionEventListener.onActionEvent(ActionEventListener.ActionEvent.ACTION_FINISHED);
		}
	}

	public void setListener(ActionEventListener listener) {
		this.actionEventListener = listener;
	}

}
