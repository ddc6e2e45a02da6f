/*
 * Full-screen error shown while there is no network connection, which closes itself once the
 * connection is back. The static isShowing flag stops launch from stacking copies: launch sets it
 * and only onDestroy clears it. Connectivity is checked on resume and on each state change, and
 * ConnectivityChecker reads the state again after retryDelayMs before finishing.
 */
package com.obrotia.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.network.NetworkConnectivityListener;

public class NoNetworkConnectionErrorActivity extends BaseActivity {
    private ConnectivityChecker connectivityChecker = new ConnectivityChecker();

    /**
     * Gap between seeing CONNECTED and the recheck in run; a connection that drops again within it
     * does not close the screen.
     */
    static long retryDelayMs = 1000; // 1 second
    static boolean isShowing = false;

    public static void launch(Context context) {
        if (isShowing == false) {
            isShowing = true;
            context.startActivity(new Intent(context, NoNetworkConnectionErrorActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    @Override
    public void onStateChanged(NetworkConnectivityListener.ConnectivityState currentState) {
        connectivityChecker.scheduleIfConnected(currentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        connectivityChecker.scheduleIfConnected(SUApp.getInstance().getConnectivityListener().getCurrentState());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_no_network_connection;
    }

    class ConnectivityChecker implements Runnable {
        private Handler handler = new Handler();
        private boolean isScheduled = false;

        void scheduleIfConnected(NetworkConnectivityListener.ConnectivityState currentState) {
            // isScheduled allows at most one pending run, so further CONNECTED updates during the
            // delay are ignored and other states schedule nothing.
            if (isScheduled == false && currentState == NetworkConnectivityListener.ConnectivityState.CONNECTED) {
                isScheduled = true;
                handler.postDelayed(this, retryDelayMs);
            }
        }

        @Override
        public void run() {
            if (SUApp.getInstance().getConnectivityListener().getCurrentState()
                    == NetworkConnectivityListener.ConnectivityState.CONNECTED) {
                // Only a state still CONNECTED after the delay finishes the activity; otherwise
                // the flag is cleared and the next CONNECTED update or resume schedules a new
                // check.
                finish();
            }
            isScheduled = false;
        }
    }
}
