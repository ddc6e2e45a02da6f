/*
 * Binds the line that says who invited whom into a conversation. It joins the invited
 * participants' names into one string, which is placed into the invited text resource together
 * with the author name. execute does not call super.execute, so this row gets no click listener
 * and no timestamp binding.
 */
package com.obrotia.android.app.listitems.conversations;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelConversationMessage;

import java.util.List;

public class ConversationInviteItem extends BaseConversationItem {

	@Override
	public void execute() {
		ConversationItemHolder holder = (ConversationItemHolder) getHolder();
		ModelConversationMessage model = (ModelConversationMessage) getModel();

		String authorDisplayName = model.getAuthorName();
		List<String> participants = model.getMentions();
		// With no mentions the message is set empty instead of formatting the invited text.
		if (participants == null || participants.isEmpty()) {
			setText(holder.message, "");
		} else {
			String participantsString;
			int participantsCount = participants.size();
			StringBuilder builder = new StringBuilder();
			if (participantsCount == 1) {
				participantsString = model.getParticipantName(participants.get(0));
			} else if (participantsCount == 2) {
				participantsString = model.getParticipantName(participants.get(0))
						+ context.getString(R.string.conversation_chat_and)
						+ model.getParticipantName(participants.get(1));
			} else {
				// With three or more names, each name but the last is followed by a comma, and the
				// last is preceded by the and text without spaces. Example: A, B, C gives A,
				// comma, B, comma, and, C.
				for (int i = 0; i < participantsCount; i++) {
					if (i == (participantsCount - 1)) {
						builder.append(context.getString(R.string.conversation_chat_and_without_spaces));
						builder.append(model.getParticipantName(participants.get(i)));
					} else {
						builder.append(model.getParticipantName(participants.get(i)));
						builder.append(context.getString(R.string.conversation_chat_comma));
					}
				}
				participantsString = builder.toString();
			}
			setText(holder.message,
					context.getString(R.string.conversation_chat_invited, authorDisplayName, participantsString));
		}
	}

	@Override
	public int getPosition() {
		return R.layout.list_item_conversation_chat_invite;
	}
}
