/*
 * Holds one contact: a display name, subtitle, photo, user id, the source it came from, and a list
 * of distinct non-empty addresses. A contact is built empty as an email contact, built from an
 * SuUser as a known user, or copied as a recent entry. Equality uses user ids when both sides have
 * one and otherwise holds if any address is shared. A contact can also be compared with a
 * recipient chip from the chips library.
 */
package com.obrotia.android.app.model;

import android.text.TextUtils;

import com.obrotia.api.objects.datamodel.SuUser;

import java.util.ArrayList;
import java.util.List;

public class ModelContact extends ModelBase {
	/**
	 * The no-arg constructor sets EMAIL, the SuUser constructor sets STUMBLER, and copyAsRecent
	 * sets RECENT.
	 */
	public enum ContactSource {
		STUMBLER,
		EMAIL,
		RECENT;
	}

	private String displayName;
	private String subtitle;
	private String photo;
	private ContactSource source;
	private int userId;
	private List<String> addresses;

	public ModelContact() {
		// -1 marks a contact without a user id; hasUserId and matchesUserId treat any negative
		// value as none.
		userId = -1;
		source = ContactSource.EMAIL;
		addresses = new ArrayList<String>();
	}

	public ModelContact(SuUser o) {
		// Subtitle stays null on this path; the user's email becomes the first address only if it
		// is non-empty.
		source = ContactSource.STUMBLER;
		displayName = o.getDisplayName();
		userId = o.userId;
		photo = o.pictureLarge;
		addresses = new ArrayList<String>();
		addAddress(o.email);
	}

	public static ModelContact copyAsRecent(ModelContact o) {
		ModelContact item = new ModelContact();
		item.setSource(ContactSource.RECENT);
		item.setUserId(o.getUserId());
		item.setDisplayName(o.getDisplayName());
		item.setSubtitle(o.getSubtitle());
		item.setPhoto(o.getPhoto());
		// The address list is copied, so adding addresses to the recent copy leaves the source
		// contact's list unchanged.
		item.setAddresses(new ArrayList<String>(o.getAddresses()));
		return item;
	}

	public boolean hasUserId() {
		return userId > -1;
	}

	public void setUserId(int id) {
		userId = id;
	}

	public int getUserId() {
		return userId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setAddresses(List<String> addresses) {
		// Stores the caller's list itself, so later changes to that list show here; if null is
		// passed, addAddress later replaces it with an empty list.
		this.addresses = addresses;
	}

	public void addAddress(String address) {
		if (addresses == null) {
			addresses = new ArrayList<String>();
		}

		// Null or empty addresses are skipped and repeats are ignored, so each address is kept
		// once, in the order first added.
		if (!TextUtils.isEmpty(address)) {
			if (!addresses.contains(address)) {
				addresses.add(address);
			}
		}
	}

	public List<String> getAddresses() {
		return addresses;
	}

	public ContactSource getSource() {
		return source;
	}

	public void setSource(ContactSource source) {
		this.source = source;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String s) {
		subtitle = s;
	}

	public boolean matchesDisplayName(String s) {
		// Exact, case-sensitive comparison; an empty name on either side never matches.
		if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(s))
			return false;

		return displayName.equals(s);
	}

	public boolean hasAddress(String s) {
		if (TextUtils.isEmpty(s))
			return false;

		if (addresses == null || addresses.isEmpty()) {
			return false;
		}

		return addresses.contains(s);
	}

	public boolean matchesUserId(int id) {
		// A negative id on either side never matches, so two contacts without ids are not equal by
		// this test.
		if (id < 0 || userId < 0) {
			return false;
		}

		return userId == id;
	}

	@Override
	public boolean equals(Object o) {
		super.equals(o);

		if (o == null)
			return false;

		if (o instanceof ModelContact) {
			ModelContact item = (ModelContact) o;
			// A contact with a user id never equals one without, even if they share an address.
			if ((hasUserId() && !item.hasUserId())
					|| (!hasUserId() && item.hasUserId())) {
				return false;
			}

			if (hasUserId() && item.hasUserId()) {
				return getUserId() == item.getUserId();
			}

			// Neither side has a user id: they are equal when any address here is in the other's
			// list, e.g. [a, b] and [b, c] match on b.
			if (addresses != null && item.getAddresses() != null) {
				for (String s : addresses) {
					if (item.getAddresses().contains(s))
						return true;
				}
			}

		} else if (o instanceof com.android.ex.chips.recipientchip.DrawableRecipientChip) {
			com.android.ex.chips.recipientchip.DrawableRecipientChip chip = (com.android.ex.chips.recipientchip.DrawableRecipientChip) o;
			com.android.ex.chips.RecipientEntry data = chip.getEntry();

			// With a user id only the chip entry's user id is compared; without one, the chip's
			// destination must be one of this contact's addresses.
			if (hasUserId()) {
				return getUserId() == data.getUserId();
			}

			return addresses != null && addresses.contains(data.getDestination());

		} else {
			return false;
		}

		// Reached when neither contact has a user id and no address is shared, or when either
		// address list is null.
		return false;
	}

	// Constant, since contacts may be equal through any shared address.
	@Override
	public int hashCode() {
		return 0;
	}
}
