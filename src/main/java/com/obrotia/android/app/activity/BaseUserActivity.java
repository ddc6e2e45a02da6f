package com.obrotia.android.app.activity;

import android.app.Fragment;

import com.obrotia.android.app.fragment.BaseUserFragment;
import com.obrotia.api.objects.datamodel.SuUser;

/**
 * Base for screens about one user. setUser hands the user to every attached BaseUserFragment, so
 * the fragments of the layout (buttons, recent likes) show that user.
 */
public abstract class BaseUserActivity extends BaseActivity {

    public void setUser(SuUser user) {
        for (Fragment fragment : getFragments()) {
            if (fragment instanceof BaseUserFragment) {
                ((BaseUserFragment) fragment).setUser(user);
            }
        }
    }
}
