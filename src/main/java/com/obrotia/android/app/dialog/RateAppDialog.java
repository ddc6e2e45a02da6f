/*
 * Asks the user to rate the app through three buttons, each of which writes launch-tracking
 * preferences and then dismisses. All three set date_firstlaunch to now and launch_count to 0; No
 * and Yes also set dontshowagain, while Remind leaves it alone. Yes first opens the store listing.
 */
package com.obrotia.android.app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;

public class RateAppDialog extends RequestTrackingDialog {
    
    public static void display(Context context) {
        RateAppDialog dialog = new RateAppDialog(context);
        dialog.show();
    }

    public RateAppDialog(Context context) {
        super(context, R.style.DialogNoTitle);
        setContentView(R.layout.dialog_rate_app);
        // Outside touches are ignored, but the back key still closes the dialog without writing
        // any preference.
        setCanceledOnTouchOutside(false);
        initialize();
    }
    
    private void initialize() {
        // One editor is shared by the three listeners, and each commit writes its values
        // synchronously. If the editor is null, the buttons only dismiss.
        final SharedPreferences.Editor editor = Registry.preferences.edit();
        
        findViewById(R.id.dialog_rate_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    // Zeroing the count and stamping the current time start both values over from
                    // this click.
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                dismiss();
            }
        });
        
        findViewById(R.id.dialog_rate_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                dismiss();
            }
        });
        
        findViewById(R.id.dialog_rate_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the link, the exception is dropped and the preferences
                    // below are still written, so the prompt is turned off either way.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrotia.android.app")));
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles the store link.
                }
                
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                
                dismiss();
            }
        });        
    }
    
}
