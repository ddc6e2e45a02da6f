/*
 * Helpers for signup responses: a completion check on a request, and a mapping from a numeric
 * signup error to the string resource shown for it.
 */
package com.obrotia.android.app.util;

import com.obrotia.android.app.R;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.callback.marker.RequestStatusMarker;

public class SignupErrorUtil {

    public static boolean isCompleted(ApiRequest request) {
        // A null request never counts as completed. Only status 5 counts.
        return request != null && request.status == RequestStatusMarker.SuRequestStatusCompleted;
    }

    /**
     * Each listed code has its own message; any other value, including 0 or a negative number,
     * maps to the general signup error string.
     */
    public static int getSignupErrorString(int error) {
        switch(error) {
            case 13110:
                return R.string.signup_error_email_invalid;
            case 13140:
                return R.string.signup_error_email_in_use;
            case 13210:
                return R.string.signup_error_username_invalid;
            case 13230:
                return R.string.signup_error_username_in_use;
            case 13410:
                return R.string.signup_error_password_too_short;
            case 13420:
                return R.string.signup_error_password_too_long;
            case 13450:
                return R.string.signup_error_password_weak;
            default:
                return R.string.signup_error_general;
        }
    }
}
