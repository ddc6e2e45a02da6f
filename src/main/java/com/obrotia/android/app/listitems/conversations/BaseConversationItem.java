/*
 * Binds one chat row of a conversation list. ConversationItemType picks which kind of row a
 * message model needs, and execute fills the parts every conversation row shares. getItem builds
 * the view holder that execute later reads back through getHolder, so subclasses that need extra
 * views override getItem with a holder subclass. Every subclass here except the invite row calls
 * super.execute first and then binds its own views.
 */
package com.obrotia.android.app.listitems.conversations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelConversationMessage;
import com.obrotia.android.app.util.TimeUtil;
import com.obrotia.android.app.util.ViewUtil;

public abstract class BaseConversationItem extends BaseListItem {

	public enum ConversationItemType {
		INVITE, CREATED_LEFT, CREATED_RIGHT, MESSAGE_LEFT, MESSAGE_RIGHT;

		/**
		 * Creation messages and plain messages split by author: the current user's go right and
		 * others' go left. An INVITE looks the same for everyone, and any other message type falls
		 * to the default branch as a plain message. Example: a CREATE message from another user
		 * gives CREATED_LEFT.
		 */
		public static ConversationItemType fromModel(ModelConversationMessage model) {
			switch (model.getMessageType()) {
				case CREATE:
					if (model.isFromCurrentUser()) {
						return CREATED_RIGHT;
					}
					return CREATED_LEFT;
				case INVITE:
					return INVITE;
				default:
					if (model.isFromCurrentUser()) {
						return MESSAGE_RIGHT;
					}
					return MESSAGE_LEFT;
			}
		}
	}

	@Override
	public ListItemHolder getItem() {
		// The holder is built from this item's view and model. The casts to ConversationItemHolder
		// in this class hold only while subclasses return this type or a subclass of it.
		return new ConversationItemHolder(this.view, this.model);
	}

	@Override
	public void execute() {
		setRootListener();
		bindMessage();
		bindCreatedTime();
	}

	private void setRootListener() {
		// This item itself is the click listener for the message root.
		ViewUtil.setOnClickListenerSafe(findView(R.id.conversation_message_root), this);
	}

	private void bindMessage() {
		ConversationItemHolder holder = (ConversationItemHolder) getHolder();
		String message = ((ModelConversationMessage) getModel()).getOtherText();
		// A null text is bound as an empty string, so the message view is always overwritten.
		setText(holder.message, message == null ? "" : message);
	}

	private void bindCreatedTime() {
		ConversationItemHolder holder = (ConversationItemHolder) getHolder();
		ModelConversationMessage model = (ModelConversationMessage) getModel();
		// The time is shown only when ten minutes or more lie between the previous message and this
		// one; otherwise the view is hidden.
		if (model.hasTimeGapToPrevious()) {
			setText(holder.createdTime, TimeUtil.formatDateTime(model.getTimestamp()));
		} else {
			setHidden(holder.createdTime, true);
		}
	}

	public class ConversationItemHolder extends ListItemHolder {

		public ViewGroup itemRoot;
		public ViewGroup messageRoot;
		public TextView message;
		public TextView createdTime;

		public ConversationItemHolder(View view, ModelBase model) {
			super(view, model);
			this.itemRoot = (ViewGroup) view.findViewById(R.id.conversation_item_root);
			this.messageRoot = (ViewGroup) view.findViewById(R.id.conversation_message_root);
			this.message = (TextView) view.findViewById(R.id.conversation_message);
			this.createdTime = (TextView) view.findViewById(R.id.conversation_created_time);
		}

	}
}
