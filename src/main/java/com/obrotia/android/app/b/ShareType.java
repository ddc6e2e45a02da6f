/*
 * Share types selected by ordinal. fromIndex throws ArrayIndexOutOfBoundsException for any index
 * outside 0 to 6.
 */
package com.obrotia.android.app.b;

public enum ShareType {
    SHARE_TYPE_ANOTHER_STUMBLER,
    SHARE_TYPE_CONVERSATION,
    SHARE_TYPE_FACEBOOK,
    SHARE_TYPE_TWITTER,
    SHARE_TYPE_OTHER,
    SHARE_TYPE_EMAIL,
    SHARE_TYPE_SMS,
    ;

    public static ShareType fromIndex(int index){
        return ShareType.values()[index];
    }
}
