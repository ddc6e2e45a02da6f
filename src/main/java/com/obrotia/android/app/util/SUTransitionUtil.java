/*
 * Builds an ACTION_VIEW intent aimed at one fixed web address, which is also exposed as a public
 * constant.
 */
package com.obrotia.android.app.util;

import android.content.Intent;
import android.net.Uri;

public class SUTransitionUtil {
    public static final Uri transitionUri = Uri.parse("https://www.service.example/transition");

    public static Intent createTransitionIntent() {
        return new Intent(Intent.ACTION_VIEW, transitionUri);
    }
}
