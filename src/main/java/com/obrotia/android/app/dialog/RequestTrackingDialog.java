/*
 * Dialog that acts as a RequestHost, collecting attached API requests and cancelling them when it
 * is dismissed. It registers itself as its own dismiss listener through super. Its
 * setOnDismissListener override instead stores a caller's listener, which is called after the
 * cancellations. Once dismissed it reports destroyed and ignores later dismiss calls.
 */
package com.obrotia.android.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obrotia.android.api.RequestHost;
import com.obrotia.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/*
 * Dialog that tracks the API requests attached to it and cancels them once it is dismissed.
 */
public class RequestTrackingDialog extends Dialog implements DialogInterface.OnDismissListener, RequestHost {

    private boolean destroyed;
    /**
     * Nothing here removes entries; every request attached is cancelled on dismiss.
     */
    private List<ApiRequest> pendingRequests;
    private DialogInterface.OnDismissListener userDismissListener;

    public RequestTrackingDialog(Context context) {
        super(context);
        initialize();
    }

    public RequestTrackingDialog(Context context, int theme) {
        super(context, theme);
        initialize();
    }
    
    private void initialize() {
        pendingRequests = new ArrayList<ApiRequest>();
        // Calls super because this class's own override only stores the caller's listener.
        super.setOnDismissListener(this);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void attachRequest(ApiRequest request) {
        pendingRequests.add(request);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Holds one caller listener; each call replaces the last.
        userDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancel any ongoing request(s)
        destroyed = true;
        for(ApiRequest request : pendingRequests) {
            request.cancel();
        }
        if(userDismissListener != null) {
            userDismissListener.onDismiss(dialog);
        }
    }
    
    /*
     * Ignores further dismiss calls once the dialog has been dismissed
     */
    @Override
    public void dismiss() {
        // The destroyed flag is set in onDismiss, so only the first dismiss reaches super.
        if(isDestroyed()) {
            return;
        }
        super.dismiss();
    }
}
