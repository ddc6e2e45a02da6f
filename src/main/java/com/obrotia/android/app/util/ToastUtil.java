/*
 * Shows messages as toasts through the application context, and as snackbars built with the
 * SnackBar library or ConversationSnackbar. The resource-id and formatted variants resolve their
 * string and pass it to the short or long toast method, and both of those end in showToast. The
 * snackbar overloads fill in defaults (no action location, no drawable, color -1, no action) and
 * funnel into the seven-argument version, which maps a non-positive color to the default
 * notification color.
 */
package com.obrotia.android.app.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import android.view.View;
import com.github.mrengineer13.snackbar.SnackBar;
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

    private static void showToast(String msg, int duration) {
        try {
            // Any exception from building or showing the toast is logged under TAG and swallowed,
            // so a failed toast never reaches the caller.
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
        // getString applies the arguments to the resource's format string; a count or type
        // mismatch throws here, before showToast's catch is reached.
        String str = SUApp.getAppContext().getString(strResId, formatParams);
        showShortToast(str);
    }

    public static void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showRequestError(ApiRequest request) {
        if (request != null) {
            // Nothing is shown unless the request, its error and the error's message are all
            // present and the message is non-empty.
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

    public static void showStringResourceIfAny(int signupError) {
        // A zero result means the code has no string, since valid resource ids are nonzero, so
        // nothing is shown.
        int errorRes = SignupErrorUtil.getSignupErrorString(signupError);
        if (errorRes != 0) {
            showToastResource(errorRes);
        }
    }

    public static void showSnackbar(Activity activity, String message) {
        // A null drawable and color -1 select the default background color in the full overload.
        showSnackbar(activity, message, null, -1);
    }

    public static void showSnackbar(Activity activity, String message, Drawable drawable, int colorId) {
        showSnackbar(activity, message, drawable, colorId, null, null);
    }

    /**
     * A null action location shows the snackbar over the whole activity in the full overload.
     */
    public static void showSnackbar(Activity activity, String message, Drawable drawable, int colorId,
                                    String actionText, SnackBar.OnMessageClickListener actionListener) {
        showSnackbar(activity, null, message, drawable, colorId, actionText, actionListener);
    }

    /**
     * Message, style, the 3500 value and the location are always set; the remaining arguments are
     * applied only when present. The drawable is not shown: the SnackBar library takes no icon.
     */
    public static void showSnackbar(Activity activity, View actionLocation, String message,
                                    Drawable drawable, int colorId, String actionText, SnackBar.OnMessageClickListener actionListener) {
        // set defaults
        SnackBar.Builder builder = (actionLocation != null ? new SnackBar.Builder(activity, actionLocation) : new SnackBar.Builder(activity))
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withDuration(Short.valueOf((short)3500));

        // Only positive ids are taken as colors; -1 from the short overloads, 0 and any other
        // negative value all fall back to notification_color_default.
        if (colorId > 0) {
            builder = builder.withBackgroundColorId(colorId);
        } else {
            builder = builder.withBackgroundColorId(R.color.notification_color_default);
        }

        // A null or empty action text leaves the snackbar without an action label; a listener is
        // still attached on its own.
        if (!TextUtils.isEmpty(actionText)) {
            builder = builder.withActionMessage(actionText);
        }

        if (actionListener != null) {
            builder = builder.withOnClickListener(actionListener);
        }

        builder.show();
    }

    /**
     * Uses the same fixed defaults as showSnackbar, with the color
     * always the default.
     */
    public static void showCustomSnackbar(Activity activity, String fromUserName, String conversationId, String messageText, String userPictureUrl,
                                          SnackBar.OnMessageClickListener actionListener, SnackBar.OnVisibilityChangeListener cancelListener) {
        // The with-chain result is cast back to ConversationSnackbar.Builder so the conversation
        // setters on the next step can be called on it.
        ConversationSnackbar.Builder builder = (ConversationSnackbar.Builder) new ConversationSnackbar.Builder(activity)
                .withMessage(messageText)
                .withStyle(SnackBar.Style.DEFAULT)
                .withDuration(Short.valueOf((short) 3500))
                .withBackgroundColorId(R.color.notification_color_default);

        // Conversation id, sender name and avatar url are passed on even when null; only the two
        // listeners are optional.
        builder = builder.setConversationId(conversationId).setSenderName(fromUserName).setAvatarUrl(userPictureUrl);

        if (actionListener != null) {
            builder = (ConversationSnackbar.Builder) builder.withOnClickListener(actionListener);
        }

        if (cancelListener != null) {
            builder = (ConversationSnackbar.Builder) builder.withVisibilityChangeListener(cancelListener);
        }

        builder.show();
    }

}
