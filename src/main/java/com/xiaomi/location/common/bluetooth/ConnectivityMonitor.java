/*
 * Tracks whether the device has an active network, and whether it is Wi-Fi or mobile, and passes
 * connect and disconnect events to registered listeners. The constructor seeds three volatile
 * flags from the active network. After registerReceiver, each connectivity broadcast updates those
 * flags and posts a message to ConnectivityHandler. The handler then calls every listener on the
 * handler's looper. The query methods return a flag that is already true straight away; otherwise
 * they ask the ConnectivityManager again, so they can turn a flag true but never false.
 */
package com.xiaomi.location.common.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor {

    /**
     * ConnectivityHandler calls these callbacks on the looper of the thread that ran init, while
     * it holds the lock on the listener list.
     */
    public interface ConnectivityListener {
        /**
         * called when network is available.
         *
         * @param networkInfo the network status info.
         */
        void onNetworkConnected(NetworkInfo networkInfo);

        /**
         * called when network is unavailable.
         *
         * @param networkInfo the network status info;
         */
        void onNetworkDisconnected(NetworkInfo networkInfo);
    }

    private static final String TAG = "ConnectivityMonitor";

    /**
     * These two codes are the only message types the handler acts on; any other value is logged as
     * an error.
     */
    private static final int MSG_NETWORK_CONNECTED = 200;

    private static final int MSG_NETWORK_DISCONNECTED = 201;

    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static ConnectivityMonitor instance;

    public static ConnectivityMonitor getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the monitor; later calls ignore their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor(context);
        }
    }

    private Context context;

    private Handler handler;

    private BroadcastReceiver receiver;

    private ConnectivityManager connectivityManager;

    private final List<ConnectivityListener> listeners;

    /**
     * Ensures registerReceiver registers the receiver at most once.
     */
    private boolean receiverRegistered = false;

    /**
     * The three flags are volatile because the receiver writes them while callers may read them
     * from other threads.
     */
    private volatile boolean connected;

    private volatile boolean mobileConnected;

    private volatile boolean wifiConnected;

    private ConnectivityMonitor(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        // The no-argument Handler binds to the current thread's Looper, so init must run on a
        // thread that has one.
        handler = new ConnectivityHandler();
        connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeds the flags so queries made before the first broadcast still have values.
        updateNetworkState();
    }

    public void registerReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            receiver = new ConnectivityReceiver();
            IntentFilter intentFilter =
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // On Android 13 and later the receiver is flagged as not exported, so other apps
            // cannot send to it; system connectivity broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    public void addListener(ConnectivityListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Once true, this returns true without querying until the receiver or updateNetworkState
     * clears the flag. While false, it re-reads the active network and sets the flag only when
     * that network's type is mobile.
     */
    public boolean isMobileConnected() {
        if (!mobileConnected) {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) this.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(
                    context, connectivityManager);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileConnected = true;
            }
        }
        return mobileConnected;
    }

    public boolean isWifiConnected() {
        if (!wifiConnected) {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) this.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(
                    context, connectivityManager);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiConnected = true;
            }
        }
        return wifiConnected;
    }

    /**
     * A non-null NetworkInfo overwrites the flag with isAvailable(), not isConnected(); with a
     * null result the flag stays false.
     */
    public boolean isConnected() {
        if (!connected) {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) this.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(
                    context, connectivityManager);
            if (networkInfo != null) {
                connected = networkInfo.isAvailable();
            }
        }
        return connected;
    }

    /**
     * Returns true only when the active network reports NET_CAPABILITY_VALIDATED, and false when
     * no capabilities object comes back.
     */
    public boolean hasInternetCapability() {
        if  (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Worked cases: connected Wi-Fi gives wifi true and mobile false. Connected mobile gives the
     * reverse. A connected network of another type sets connected but leaves both type flags as
     * they were. A non-null network that is not connected sets connected false and keeps the type
     * flags. A null result clears all three.
     */
    private void updateNetworkState() {
        if (connectivityManager == null) {
            connectivityManager =
                    (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context, connectivityManager);
        if (networkInfo != null) {
            connected = networkInfo.isConnected();
            if (networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                mobileConnected = false;
                wifiConnected = true;
            } else if (networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileConnected = true;
                wifiConnected = false;
            }
        } else {
            connected = false;
            mobileConnected = false;
            wifiConnected = false;
        }
    }

    /**
     * Runs for each connectivity broadcast, updates the flags and queues a listener message.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo =
                        intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    // Follows every broadcast, so intermediate states such as CONNECTING also set
                    // connected to false.
                    ConnectivityMonitor.this.connected = networkInfo.isConnected();
                    if (networkInfo.isConnected()) {
                        Logger.debug(TAG, "network connected");
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mobileConnected = true;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = true;
                        }
                        // Posting to the handler moves listener calls out of onReceive and into
                        // the handler's message queue.
                        handler.obtainMessage(MSG_NETWORK_CONNECTED, networkInfo).sendToTarget();
                    } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        Logger.debug(TAG, "network disconnected");
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mobileConnected = false;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = false;
                        }
                        handler.obtainMessage(MSG_NETWORK_DISCONNECTED, networkInfo)
                                .sendToTarget();
                    }
                } else {
                    ConnectivityMonitor.this.connected = false;
                    ConnectivityMonitor.this.mobileConnected = false;
                    ConnectivityMonitor.this.wifiConnected = false;
                }
            }
        }
    }

    private class ConnectivityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_CONNECTED:
                    synchronized (listeners) {
                        for (ConnectivityListener listener : listeners) {
                            // msg.obj is the NetworkInfo taken from the broadcast that queued this
                            // message.
                            listener.onNetworkConnected((NetworkInfo) msg.obj);
                        }
                    }
                    break;
                case MSG_NETWORK_DISCONNECTED:
                    synchronized (listeners) {
                        for (ConnectivityListener listener : listeners) {
                            listener.onNetworkDisconnected((NetworkInfo) msg.obj);
                        }
                    }
                    break;
                default:
                    Logger.error(TAG, "unknown message type: " + msg.what);
                    break;
            }
        }
    }
}
