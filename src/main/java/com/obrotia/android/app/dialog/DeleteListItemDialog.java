/*
 * Confirms removal of one item from a list. The confirmation is an AlertDialog built in the
 * constructor, and show displays that inner dialog. The message names the item by title, or by URL
 * when the title is empty. OK calls the callback's onReset, asks the API to remove the item, then
 * reports whether the request completed through onToggle. Cancel only closes the dialog.
 */
package com.obrotia.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ToggleListener;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModelSuccess;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuListItem;

public class DeleteListItemDialog extends RequestTrackingDialog {

    private static final String TAG = "c";

    private ToggleListener callback = ToggleListener.NO_OP;
    
    
    private SuList list;
    private SuListItem item;
    
    private AlertDialog alertDialog;
    private Context context;

    public DeleteListItemDialog(Context context, SuList list, SuListItem listItem, ToggleListener callback) {
        super(context);
        this.context = context;
        this.list = list;
        this.item = listItem;
        this.callback = callback;
        // Built in the constructor, so item and its details must be non-null here, because
        // buildMessage reads them.
        buildDialog();
    }

    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside taps do not close it; only the buttons do.
        builder.setCancelable(false);
        builder.setTitle(context.getResources().getString(R.string.list_delete_item_title));
        builder.setMessage(buildMessage());
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
         
         @Override
            public void onClick(DialogInterface dialog, int which) {
                 SuLog.infoIf(false, TAG, "onNegativeClicked");
                dialog.cancel();
            } 
        });
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
         
         @Override
             public void onClick(DialogInterface dialog, int which) {
                 SuLog.infoIf(false, TAG, "onPositiveClicked");
                 // With a null list, OK does nothing and no callback fires.
                 if(list != null) {
                     // onReset fires before the request, and onToggle fires with the completion
                     // flag once it returns.
                     callback.onReset();
                     Registry.apiClient.removeItemFromList(new SuRequestObserverAndroid<SuDataModelSuccess>() {

                         @Override
                         public void onResult(ApiRequest request, SuDataModelSuccess requestResult) {
                             SuLog.infoIf(false, TAG, "*** onResult");
                             callback.onToggle(request.isCompleted());
                         }
                     }, item, list);
                 }
             }
        });
        alertDialog = builder.create();
    }
    
    /**
     * Shows the built AlertDialog rather than this Dialog's own window.
     */
    @Override
    public void show() {
        alertDialog.show();
    }
    
    private String buildMessage() {
        String userEntity = item.details.title;
        // Null or empty titles fall back to the item's URL.
        if(TextUtils.isEmpty(userEntity)) {
            userEntity = item.details.url;
        }
        String origMessage = context.getResources().getString(R.string.list_delete_item_message);
        return String.format(origMessage, userEntity);
    }
}
