/*
 * Tracks network connectivity by registering a broadcast receiver for connectivity-change intents
 * and forwarding each derived state to the registered listeners. register must be called with a
 * context before any state arrives, and getCurrentState returns null until the first broadcast.
 * Listeners are kept in a set, so adding the same listener twice has no effect. Each listener is
 * called on every broadcast, not only when the state changes.
 */
package com.obrotia.android.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obrotia.android.app.util.SuLog;

import java.util.HashSet;

/*
 * Listen for the network connectivity changes. CONNECTED state - a network connection is available.
 * NOT_CONNECTED state - proposes that no access to the network has been found. UNKNOWN - the
 * network state is unknown.
 */
public class NetworkConnectivityListener {
  private static final String TAG = NetworkConnectivityListener.class.getSimpleName();

  private Context connectivityContext;
  /**
   * Because this is a HashSet, removeListener finds a listener only through consistent equals and
   * hashCode.
   */
  private HashSet<NetworkStateListener> listeners = new HashSet<NetworkStateListener>();

  private boolean registered;
  private ConnectivityReceiver receiver = new ConnectivityReceiver();
  private ConnectivityState currentState;

  public enum ConnectivityState {
    UNKNOWN, CONNECTED, NOT_CONNECTED
  }

  public interface NetworkStateListener {
    void onStateChanged(ConnectivityState state);
  }

  /**
   * Only the first call registers the receiver. Later calls, even with another context, are
   * ignored.
   */
  public synchronized void register(Context context) {
    if (!registered) {
      registered = true;

      connectivityContext = context;
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      connectivityContext.registerReceiver(receiver, filter);
    }
  }

  public void addListener(NetworkStateListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(NetworkStateListener listener) {
    listeners.remove(listener);
  }

  private class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (!registered || !ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        SuLog.info(TAG, "onReceive(Context, Intent): call skipped [intent = " + intent + "]");
        return;
      }

      // EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without it is reported as
      // CONNECTED. The UNKNOWN set first is replaced on both branches.
      currentState = ConnectivityState.UNKNOWN;
      final boolean noConnectivity = intent.getBooleanExtra(
          ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      if (noConnectivity) {
        currentState = ConnectivityState.NOT_CONNECTED;
      } else {
        currentState = ConnectivityState.CONNECTED;
      }

      SuLog.verbose(TAG, "onReceive(Context, Intent): notification of network state changed listeners started");
      // Iterate over a copy, so a listener may add or remove listeners from inside
      // onStateChanged.
      for (NetworkStateListener listener : new HashSet<NetworkStateListener>(listeners)) {
        listener.onStateChanged(currentState);
      }
      SuLog.verbose(TAG, "onReceive(Context, Intent): notification of network state changed listeners finished");
    }
  }

  public ConnectivityState getCurrentState() {
    return currentState;
  }
}
