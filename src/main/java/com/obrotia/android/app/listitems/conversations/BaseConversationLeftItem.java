/*
 * Adds the author avatar shown beside messages from other users, on top of the shared conversation
 * row binding. execute runs the base binding first and then picks the avatar image. getItem
 * supplies a holder that also finds the avatar views, which the cast in the avatar step relies on.
 */
package com.obrotia.android.app.listitems.conversations;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obrotia.android.app.R;
import com.obrotia.android.app.listitems.BaseListItem;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelConversationMessage;
import com.obrotia.android.app.util.ConversationsUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;

public abstract class BaseConversationLeftItem extends BaseConversationItem {

	@Override
	public ListItemHolder getItem() {
		return new ConversationLeftItemHolder(this.view, this.model);
	}

	@Override
	public void execute() {
		super.execute();
		// This calls this class's private method, not the base class's private method of the same
		// name, which super.execute has already run.
		setRootListener();
	}

	private void setRootListener() {
		ConversationLeftItemHolder holder = (ConversationLeftItemHolder) getHolder();
		ModelConversationMessage messageModel = (ModelConversationMessage) getModel();

		String authorAvatar = messageModel.getAuthorAvatar();
		String authorDisplayName = messageModel.getAuthorDisplayName();
		String authorName = messageModel.getAuthorName();

		// The avatar falls through three cases. A non-empty avatar URL is loaded remotely.
		// Otherwise a non-empty display name yields a drawable generated from the author name,
		// sized to the chat avatar height. Otherwise the no_image drawable is used. Example: an
		// empty avatar with a display name present gives the generated drawable.
		if (!TextUtils.isEmpty(authorAvatar)) {
			holder.avatar.loadImage(authorAvatar);
		} else if (!TextUtils.isEmpty(authorDisplayName)) {
			holder.avatar.setImageDrawable(ConversationsUtil.createAvatarDrawable(
					context, authorName, context.getResources().getDimension(R.dimen.conversations_chat_avatar_height)));
		} else {
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.no_image));
		}
	}

	public class ConversationLeftItemHolder extends ConversationItemHolder {

		public ViewGroup avatarRoot;
		public ImageViewRemote avatar;

		public ConversationLeftItemHolder(View view, ModelBase model) {
			super(view, model);

			this.avatarRoot = (ViewGroup) view.findViewById(R.id.conversation_avatar_root);
			this.avatar = (ImageViewRemote) view.findViewById(R.id.conversation_avatar_image);
		}
	}
}
