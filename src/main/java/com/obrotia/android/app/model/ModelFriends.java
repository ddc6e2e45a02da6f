package com.obrotia.android.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts with an empty list of untyped friend entries.
 */
public class ModelFriends extends ModelBase {

	private List<Object> friends;

	public ModelFriends() {
		friends = new ArrayList<Object>();
	}
}
