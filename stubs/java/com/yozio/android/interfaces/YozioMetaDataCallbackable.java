// Stand-in for the Yozio SDK's callback interface for a new install's link meta data (the SDK cannot be had here).
package com.yozio.android.interfaces;

import android.content.Context;

import java.util.HashMap;

public interface YozioMetaDataCallbackable {
    void onCallback(Context context, String targetActivityClassName, HashMap<String, Object> metaData);
}
