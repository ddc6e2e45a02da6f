/*
 * Binds a message sent by the current user. After the shared binding, it gives the last message of
 * a group the chat_bubble_blue background and a bottom margin. Every other message gets the
 * rectangle variant and no margin.
 */
package com.obrotia.android.app.listitems.conversations;

import android.widget.FrameLayout;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelConversationMessage;

public class ConversationMessageRightItem extends BaseConversationItem {

	private static final String TAG = ConversationMessageRightItem.class.getSimpleName();

	@Override
	public void execute() {
		super.execute();

		setRootListener();
	}

	private void setRootListener() {
		ConversationItemHolder holder = (ConversationItemHolder) getHolder();
		ModelConversationMessage model = (ModelConversationMessage) getModel();
		// Both branches set the background and the margin, so a recycled row takes on this
		// message's values.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemRoot.getLayoutParams();

		if (model.isLastInGroup()) {
			holder.messageRoot.setBackgroundResource(R.drawable.chat_bubble_blue);
			params.bottomMargin =
					(int) context.getResources().getDimension(R.dimen.conversations_chat_message_margin);
		} else {
			holder.messageRoot.setBackgroundResource(R.drawable.chat_bubble_blue_rectangle);
			params.bottomMargin = 0;
		}
	}

	@Override
	public int getPosition() {
		return R.layout.list_item_conversation_chat_right;
	}

}
