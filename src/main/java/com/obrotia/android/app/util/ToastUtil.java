package com.obrotia.android.app.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.mrengineer13.snackbar.b.a;
import com.github.mrengineer13.snackbar.b.b_2;
import com.github.mrengineer13.snackbar.b.c;
import com.github.mrengineer13.snackbar.b.d;
import com.github.mrengineer13.snackbar.b.e;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.view.widget.ConversationSnackbar;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.exceptions.SuException;

/**
 * Shows in-app notification messages as toasts or snackbars.
 */


public class ToastUtil {
    private static final String TAG = ToastUtil.class.getSimpleName();

    /**
     * Failures such as calling from a thread without a Looper are logged and not rethrown, so
     * callers never see an exception.
     */
    private static void showToast(String msg, int duration) {
        try {
            Toast toast = Toast.makeText(SUApp.getAppContext(), msg, duration);
            toast.show();
        } catch (Exception ex) {
            Log.e(TAG, "ToastUtil Exception: " + ex.getMessage());
        }
    }

    public static void showToastResource(int strResId) {
        String str = SUApp.getAppContext().getString(strResId);
        showShortToast(str);
    }

    public static void showFormattedToast(int strResId, Object... formatParams) {
        String str = SUApp.getAppContext().getString(strResId, formatParams);
        showShortToast(str);
    }

    public static void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a toast only when the request, its error and a non-empty message are all present;
     * otherwise nothing happens.
     */
    public static void showRequestError(ApiRequest request) {
        if (request != null) {
            SuException exception = request.error;
            if (exception != null) {
                String errorMsg = exception.message;
                if (!TextUtils.isEmpty(errorMsg)) {
                    showLongToast(errorMsg);
                }
            }
        }
    }

    public static void showLongToastResource(int strResId) {
        String str = SUApp.getAppContext().getString(strResId);
        showLongToast(str);
    }

    public static void showLongFormattedToast(int strResId, Object... formatParams) {
        String str = SUApp.getAppContext().getString(strResId, formatParams);            
        showLongToast(str);
    }

    public static void showLongToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * A resource id of 0 means the code has no message, and nothing is shown.
     */
    public static void showStringResourceIfAny(int signupError) {
        int errorRes = SignupErrorUtil.getSignupErrorString(signupError);
        if (errorRes != 0) {
            showToastResource(errorRes);
        }
    }

    /**
     * Passes no drawable and colorId -1, which falls through to the default notification color.
     */
    public static void showSnackbar(Activity activity, String message) {
        showSnackbar(activity, message, null, -1);
    }

    public static void showSnackbar(Activity activity, String message, Drawable drawable, int colorId) {
        showSnackbar(activity, message, drawable, colorId, null, null);
    }

    /**
     * A null action location is replaced with b_2.TOP in the full overload.
     */
    public static void showSnackbar(Activity activity, String message, Drawable drawable, int colorId,
                                    String actionText, c actionListener) {
        showSnackbar(activity, null, message, drawable, colorId, actionText, actionListener);
    }

    /**
     * Message, style, the 3500 value and the location are always set; the remaining arguments are
     * applied only when present.
     */
    public static void showSnackbar(Activity activity, b_2 actionLocation, String message,
                                    Drawable drawable, int colorId, String actionText, c actionListener) {
        // set defaults
        a builder = new a(activity)
                .a(message)
                .a(e.DEFAULT)
                .a(Short.valueOf((short)3500))
                .a(actionLocation != null ? actionLocation : b_2.TOP);

        if (drawable != null) {
            builder = builder.a(drawable);
        }

        // Only a positive colorId is used. Zero or a negative value selects
        // R.color.notification_color_default.
        if (colorId > 0) {
            builder = builder.a(colorId);
        } else {
            builder = builder.a(R.color.notification_color_default);
        }

        // An empty or null action text adds no action.
        if (!TextUtils.isEmpty(actionText)) {
            builder = builder.b(actionText);
        }

        if (actionListener != null) {
            builder = builder.a(actionListener);
        }

        builder.a();
    }

    /**
     * Uses the same fixed defaults as showSnackbar, with the location always TOP and the color
     * always the default.
     */
    public static void showCustomSnackbar(Activity activity, String fromUserName, String conversationId, String messageText, String userPictureUrl,
                                          c actionListener, d cancelListener) {
        // The casts restore the ConversationSnackbar.Builder type after inherited calls, so its
        // setters stay reachable in the chain.
        ConversationSnackbar.Builder builder = (ConversationSnackbar.Builder) new ConversationSnackbar.Builder(activity)
                .a(e.DEFAULT)
                .a(b_2.TOP)
                .a(Short.valueOf((short) 3500))
                .a(R.color.notification_color_default);

        builder = builder.setConversationId(conversationId).setFromUserName(fromUserName).setMessageText(messageText).setUserPictureUrl(userPictureUrl);

        if (actionListener != null) {
            builder = (ConversationSnackbar.Builder) builder.a(actionListener);
        }

        if (cancelListener != null) {
            builder = (ConversationSnackbar.Builder) builder.a(cancelListener);
        }

        builder.a();
    }

}
