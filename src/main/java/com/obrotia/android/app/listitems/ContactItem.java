/*
 * Binds a contact row: the name, a fixed check-mark identifier, a click target on the container,
 * and an avatar chosen by the contact's source. Two avatar views share one slot. Each handled case
 * shows one of them and hides the other: the circle view for a remote image, its default image or
 * a local photo, and the plain view for a fallback avatar built from the display name.
 */
package com.obrotia.android.app.listitems;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.util.BitmapUtils;
import com.obrotia.android.app.util.ConversationsUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.view.widget.CircleImageView;

public class ContactItem extends BaseListItem {
	private static final String TAG = ContactItem.class.getSimpleName();
	
	public class ContactItemHolder extends ListItemHolder {
		public TextView nameView;
		public CircleImageView avatarView;
		public ImageView defaultAvatarView;
		public ImageView identifierView;
		
		public int avatarState;
		
		public ContactItemHolder(final View view, final ModelBase model) {
			super(view, model);
			this.nameView = (TextView) view.findViewById(R.id.contact_name);
			this.avatarView = (CircleImageView) view.findViewById(R.id.contact_avatar_su);
			this.defaultAvatarView = (ImageView) view.findViewById(R.id.contact_avatar_default);
			this.identifierView = (ImageView) view.findViewById(R.id.contact_identifier);
			this.avatarState = -1;
		}
	}
	
	@Override
	public ListItemHolder getItem() {
		return new ContactItemHolder(this.view, this.model);
	}

	@Override
	public void execute() {
		ModelContact contact = (ModelContact) getModel();
		ContactItemHolder h = (ContactItemHolder) getHolder();
		
		setText(h.nameView, contact.getDisplayName());
		// Passing a null URL makes setImageRemote show ic_check_contacts, so the identifier is
		// always that fixed drawable.
		setImageRemote(h.identifierView, null, R.drawable.ic_check_contacts);
		
		setupClick(findView(R.id.container));
		setupAvatar();
		
	}	// execute()
	
	@Override
	public void onClick(final View v) {
		// Reads the holder tagged on the clicked container by setupClick, not the row's own
		// holder.
		this.listener.dispatchItemClick(getHolder(v));
	}

	private void setupAvatar() {
		ModelContact contact = (ModelContact) getModel();
		SuLog.infoIf(false, TAG, "setupAvatar - " + contact.getDisplayName() + ", type: " + contact.getSource().name());

	    // RECENT contacts with a user id take the remote-avatar path and those without take the
	    // local photo; STUMBLER always goes remote and EMAIL always goes local. Other sources
	    // change neither avatar view.
	    switch (contact.getSource()) {
	    case RECENT:
	    	if (contact.hasUserId()) {
	    		setDefaultAvatar();
	    	} else {
	    		setPhotoAvatar();
	    	}
	    	break;
	    	
	    case STUMBLER:
	    	setDefaultAvatar();
	    	break;
	    	
	    case EMAIL:
	    	setPhotoAvatar();
	    	break;
	    	
	    default:
	    	break;
	    }
	}
	
	private void setPhotoAvatar() {
		ModelContact contact = (ModelContact) getModel();
		ContactItemHolder h = (ContactItemHolder) getHolder();
		
		// The subtitle is treated as a photo URI string. When it is empty, a drawable from
		// ConversationsUtil for the display name is shown in the plain avatar view.
		String photoUriStr = contact.getSubtitle();
		if (TextUtils.isEmpty(photoUriStr)) {
	    	h.avatarView.setVisibility(View.GONE);
			h.defaultAvatarView.setImageDrawable(ConversationsUtil.getDefaultAvatar(contact.getDisplayName()));
			h.defaultAvatarView.setVisibility(View.VISIBLE);
			
		} else {
			h.defaultAvatarView.setVisibility(View.GONE);
			
			SuLog.verboseIf(false, TAG, "Photo URI: "+photoUriStr);
			// loadBitmap returns the bitmap directly, so the decode happens inside execute, before
			// the view is shown.
			Bitmap avatar  = BitmapUtils.loadBitmap(this.context, Uri.parse(contact.getSubtitle()));
			h.avatarView.setImageBitmap(avatar);
			h.avatarView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDefaultAvatar() {
		ModelContact contact = (ModelContact) getModel();
		ContactItemHolder h = (ContactItemHolder) getHolder();
		h.defaultAvatarView.setVisibility(View.GONE);
		h.avatarView.setVisibility(View.VISIBLE);
		// An empty photo URL falls back to the circle view's own default image.
		if (TextUtils.isEmpty(contact.getPhoto())) {
			h.avatarView.showDefaultImage();
		} else {
			h.avatarView.loadImage(contact.getPhoto());
		}
	}
	
	@Override
	public int getPosition() {
		return R.layout.list_item_conversation_contact;
	}

}
