/*
 * Inherits all binding from UserListItem and changes only the inflated layout.
 */
package com.obrotia.android.app.listitems;

import com.obrotia.android.app.R;

public class StumblerGridItem extends UserListItem {

	@Override
	public int getPosition() {
		return R.layout.list_item_stumbler;
	}

}
