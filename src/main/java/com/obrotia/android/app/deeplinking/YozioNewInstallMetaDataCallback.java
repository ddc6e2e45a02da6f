package com.obrotia.android.app.deeplinking;

import android.content.Context;

import com.obrotia.android.app.util.SuLog;
import com.yozio.android.Yozio;
import com.yozio.android.interfaces.YozioMetaDataCallbackable;

import java.util.HashMap;

public class YozioNewInstallMetaDataCallback implements YozioMetaDataCallbackable {
	
	private static final String TAG = YozioNewInstallMetaDataCallback.class.getSimpleName();

	/**
	 * Passes a non-null stumbleId and its meta data on to Yozio.
	 */
	@Override
	public void onCallback(Context context, String stumbleId, HashMap<String, Object> metaData) {
        SuLog.infoIf(false, TAG, "onCallback: " + stumbleId);
        // The null check keeps metaData.toString() from throwing.
        if(metaData != null) {
            SuLog.infoIf(false, TAG, "*** metaData: " + metaData.toString());
        }
		// Yozio.startActivityWithMetaData is called only for a non-null stumbleId; metaData is passed as is, even when
		// null.
		if(stumbleId != null) {
			Yozio.startActivityWithMetaData(context, stumbleId, metaData);
	    }
	}
}
