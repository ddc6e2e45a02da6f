package com.obrotia.android.app.model;

import com.obrotia.api.objects.datamodel.FriendsResult;
import com.obrotia.api.objects.datamodel.SuUserEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts with an empty list of friends; each find-friends result replaces it.
 */
public class ModelFriends extends ModelBase {

	private List<ModelFriend> friends;

	public ModelFriends() {
		friends = new ArrayList<ModelFriend>();
	}

	/**
	 * A null result leaves the list empty.
	 */
	public void setResult(FriendsResult result) {
		List<ModelFriend> found = new ArrayList<ModelFriend>();
		if (result != null) {
			for (SuUserEntry entry : result.friends) {
				found.add(new ModelFriend(entry));
			}
		}
		friends = found;
	}

	public List<ModelFriend> getFriends() {
		return friends;
	}
}
