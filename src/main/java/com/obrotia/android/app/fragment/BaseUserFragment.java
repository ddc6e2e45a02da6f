/*
 * Stores the user for a user page, passes it to a ModelPageProfile, then calls onUserSet.
 */
package com.obrotia.android.app.fragment;

import com.obrotia.android.app.model.ModelPageProfile;
import com.obrotia.api.objects.datamodel.SuUser;

/**
 * Basefragment class for usage with user based pages.
 */
public abstract class BaseUserFragment extends BaseFragment {
    protected ModelPageProfile profileModel = new ModelPageProfile();
    protected SuUser user;

    public abstract void onUserSet();

    public void setUser(SuUser user) {
        profileModel.setUser(user);
        this.user = user;

        // Called last, so both profileModel and user already hold the new user.
        onUserSet();
    }
}
