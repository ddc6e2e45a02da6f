/*
 * Shows a transparent, optionally cancelable dialog holding an animated progress bar, using either
 * an immersive or a non-immersive theme. show and dismiss start and stop the bar after the window
 * call, and they log any Throwable instead of rethrowing it. tileBackground makes a bitmap
 * background repeat and is applied to the layout's container.
 */
package com.obrotia.android.app.dialog;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrotia.android.app.R;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.android.app.view.widget.RelativeLayoutStumbleProgressBar;

/**
 * Loading dialog that shows a progress bar while it is visible.
 */
public class LoadingDialog extends RequestTrackingDialog {
    private static final String TAG = "d";
    private final RelativeLayoutStumbleProgressBar  progressBar;

    public LoadingDialog(Context context) {
        // Defaults to cancelable with the immersive theme.
        this(context, true, true);
    }

    public LoadingDialog(Context context, boolean isCancelable, boolean closeImmersiveMode) {
        super(context, closeImmersiveMode ? R.style.LoadingDialogTheme : R.style.LoadingDialogThemeNoImmersive);
        // Alpha is zero, so the window itself draws nothing behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        setContentView(R.layout.progress_layout);
        this.progressBar = (RelativeLayoutStumbleProgressBar) findViewById(R.id.progress_bar);

        setCancelable(isCancelable);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        tileBackground(container);
    }

    /**
     * Sets a view's background to tile.
     */
    public static void tileBackground(final View v) {

        final Drawable bg = v.getBackground();

        if (bg != null && bg instanceof BitmapDrawable) {
            final BitmapDrawable back = (BitmapDrawable) bg;
            // mutate gives this view its own drawable state, so the tile mode does not spread to
            // other drawables loaded from the same resource.
            back.mutate();
            back.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    @Override
    public void show() {
        try {
            // If super.show throws, the bar is never started and the dialog stays hidden.
            super.show();
            progressBar.start();
        } catch (Throwable ex) {
            SuEventLog.logHandledException(ex);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            progressBar.stop();
        } catch (Throwable ex) {
            SuEventLog.logHandledException(ex);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        progressBar.stop();
    }

}
