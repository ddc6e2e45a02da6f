package com.obrotia.android.app.social;

import android.app.Activity;

import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.SignOutDialog;
import com.obrotia.api.objects.datamodel.SuContactUser;

/** Switching the signed-in user inside one test, the way the app's sign-out dialog does it. */
final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /** Signs the current user out through SignOutDialog (clearing the app's per-user caches), then signs in as name. */
    static SuContactUser switchTo(Activity host, String name) throws Exception {
        final boolean[] done = new boolean[1];
        SignOutDialog dialog = new SignOutDialog(host);
        dialog.setCallback(() -> done[0] = true);
        dialog.show();
        dialog.findViewById(R.id.dialog_yes).performClick();
        TestSupport.waitFor(() -> done[0] && Registry.apiClient.loggedInUser == null);
        return TestSupport.signIn(name, "Stumble-2024");
    }
}
