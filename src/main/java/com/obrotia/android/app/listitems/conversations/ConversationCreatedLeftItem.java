package com.obrotia.android.app.listitems.conversations;

import com.obrotia.android.app.R;
import com.obrotia.android.app.item.PreviewHeaderItem;
import com.obrotia.android.app.model.ModelConversationMessage;

public class ConversationCreatedLeftItem extends BaseConversationLeftItem {

	private PreviewHeaderItem previewHeader;

	@Override
	public void execute() {
		super.execute();
		ConversationItemHolder holder = (ConversationItemHolder) getHolder();
		ModelConversationMessage model = (ModelConversationMessage) getModel();

		// The header is made on the first execute and bound again on each, for the row's view and
		// model.
		if (this.previewHeader == null) {
			this.previewHeader = new PreviewHeaderItem();
		}
		this.previewHeader.bindModel(context, holder.view, model);
	}

	@Override
	public int getPosition() {
		// Layout resource that this item inflates.
		return R.layout.list_item_conversation_chat_created_left;
	}
}
