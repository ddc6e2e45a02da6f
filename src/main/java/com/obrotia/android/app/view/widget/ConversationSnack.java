/*
 * Carries four public conversation strings alongside the values handed to the superclass, whose
 * constructor receives every argument unchanged; nothing in this class reads or sets the extra
 * fields.
 */
package com.obrotia.android.app.view.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public class ConversationSnack extends com.github.mrengineer13.snackbar.a {

    public String conversationId;
    public String senderName;
    public String avatarUrl;
    public String messageUrl;
    
    public ConversationSnack(String text, String subtext, int action, Parcelable actionData,
            short color, ColorStateList textColor, ColorStateList actionColor, int actionColorId,
            Drawable icon) {
        super(text, subtext, action, actionData, color, textColor, actionColor, actionColorId, icon);
    }

}
