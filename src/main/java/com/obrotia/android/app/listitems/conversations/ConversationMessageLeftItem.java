/*
 * Binds a message from another user, adding the author name and group styling to the avatar row.
 * execute runs the shared and avatar binding, sets the author name, and then applies styling from
 * the model's first-in-group and last-in-group flags.
 */
package com.obrotia.android.app.listitems.conversations;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelConversationMessage;

public class ConversationMessageLeftItem extends BaseConversationLeftItem {

	public class ConversationMessageLeftHolder extends ConversationLeftItemHolder {

		public TextView createdBy;

		public ConversationMessageLeftHolder(View view, ModelBase model) {
			super(view, model);
			this.createdBy = (TextView) view.findViewById(R.id.conversations_created_by);
		}

	}

	private static final String TAG = ConversationMessageLeftItem.class.getSimpleName();

	@Override
	public void execute() {
		super.execute();
		ConversationMessageLeftHolder holder = (ConversationMessageLeftHolder) getHolder();
		ModelConversationMessage model = (ModelConversationMessage) getModel();

		setText(holder.createdBy, model.getAuthorName());

		setRootListener();
	}

	private void setRootListener() {
		ConversationMessageLeftHolder holder = (ConversationMessageLeftHolder) getHolder();
		ModelConversationMessage model = (ModelConversationMessage) getModel();
		// This cast holds only while the item root sits in a FrameLayout. The margin is changed on
		// the root's own params object.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemRoot.getLayoutParams();

		// Each branch sets every property it touches, so a recycled row never keeps the previous
		// message's visibility, background or margin.
		if (model.isFirstInGroup()) {
			holder.createdBy.setVisibility(View.VISIBLE);
		} else {
			holder.createdBy.setVisibility(View.GONE);
		}

		if (model.isLastInGroup()) {
			holder.avatarRoot.setVisibility(View.VISIBLE);
			holder.messageRoot.setBackgroundResource(R.drawable.chat_bubble_grey);
			params.bottomMargin =
					(int) context.getResources().getDimension(R.dimen.conversations_chat_message_margin);
		} else {
			// INVISIBLE rather than GONE keeps the avatar's space, so the bubbles in a group stay
			// aligned with the last one.
			holder.avatarRoot.setVisibility(View.INVISIBLE);
			holder.messageRoot.setBackgroundResource(R.drawable.chat_bubble_grey_rectangle);
			params.bottomMargin = 0;
		}
	}

	@Override
	public ListItemHolder getItem() {
		// Returning this holder subclass is what lets execute cast to
		// ConversationMessageLeftHolder.
		return new ConversationMessageLeftHolder(this.view, this.model);
	}

	@Override
	public int getPosition() {
		return R.layout.list_item_conversation_chat_left;
	}

}
