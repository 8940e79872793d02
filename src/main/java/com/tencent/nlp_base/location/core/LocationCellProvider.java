/*
 * Tracks the phone's serving cell and publishes it to appContext as a CellEvent. Three sources
 * feed it: the TxPhoneStateListener callbacks, a repeating poll timer on the handler's looper,
 * and, on Android Q and later, requestCellInfoUpdate backed by a 200 ms fallback check. The
 * listener, the handler and the executor callback all share a set of caches (txCellInfo,
 * cellInfoCache, cellLocationCache, signalStrength) and the lastCellInfoTime stamp, and they write
 * them from different threads. startUpLocked must run before anything else works. The started flag
 * gates every path, and shutDownLocked clears the caches and stops the timers.
 */
package com.tencent.nlp_base.location.core;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.CellEvent;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.location.wifi.CellUtils;
import com.tencent.wifi.base.android.util.HandlerUtils;

import java.util.List;

final class LocationCellProvider {

    /**
     * Assigned in the static block: 45 s on API 28 and above, 15 s below. It is both the freshness
     * window for cached cells and the lowest period of the timers.
     */
    public static final long CELL_EXPIRATION_MS;
    private static final String TAG = "LocationCellProvider";
    // Message ids handled by CellUpdateHandler
    private static final int MSG_ID_TIMER_CHECK_CELLINFO = 10001;
    /**
     * Scheduled only on Q and above, and it re-posts itself until the handler is stopped.
     */
    private static final int MSG_ID_TIMER_REQUEST_CELL_UPDATE = 10002;
    /**
     * One-shot fallback, sent 200 ms after start-up or right away when the update request reports
     * an error.
     */
    private static final int MSG_ID_FIRST_CHECK = 10003;
    /**
     * The flags are OR-ed so that one listen call subscribes to all three events; LISTEN_NONE in
     * shutDownLocked cancels them together.
     */
    private static final int TELEPHONY_LISTEN_FLAG = PhoneStateListener.LISTEN_CELL_LOCATION
            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO;

    /**
     * Volatile because it is read from the handler, listener and executor threads.
     */
    private volatile boolean started;
    final AppContext appContext;
    /**
     * The last cell actually posted; getTxCellInfo returns it first while it is fresh.
     */
    private CellEvent txCellInfo = null;
    private SignalStrength signalStrength;
    private CellEvent cellInfoCache = null;
    private CellEvent cellLocationCache = null;
    private TxPhoneStateListener phoneStateListener;
    private CellUpdateHandler cellUpdateHandler;
    private long updateIntervalMs;
    private int state = -1;
    /**
     * Wall-clock ms of the last cell-info arrival. The value 0 means none has arrived, so "now -
     * lastCellInfoTime" exceeds the expiry and the fallback paths fire.
     */
    long lastCellInfoTime = 0;

    LocationCellProvider(AppContext appContext1) {
        appContext = appContext1;
        state = 1;
    }

    @SuppressLint("NewApi")
    final void startUpLocked(Handler handler, long updateInterval) {
        if (started) return;
        started = true;
        // Reset so that after a restart the first checks treat cell info as stale.
        lastCellInfoTime = 0;
        cellUpdateHandler = new CellUpdateHandler(handler.getLooper());
        updateIntervalMs = updateInterval;
        Runnable phoneListenerInit = new Runnable() {
            @Override
            public final void run() {
                phoneStateListener = new TxPhoneStateListener();
            }
        };

        // TelephonyManager.requestCellInfoUpdate exists only from API 29, so the request timer and
        // its fallback are scheduled only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            HandlerUtils.sendEmptyDelayed(cellUpdateHandler, MSG_ID_TIMER_REQUEST_CELL_UPDATE, 0);
            HandlerUtils.sendEmptyDelayed(cellUpdateHandler, MSG_ID_FIRST_CHECK, 200);
        }
        HandlerUtils.sendEmptyDelayed(cellUpdateHandler, MSG_ID_TIMER_CHECK_CELLINFO, 0);
        HandlerUtils.postDelayed(cellUpdateHandler, phoneListenerInit, 1000);
        LogFacade.infoWithCode(TAG, "LocationCellProvider -> startUpLocked", -1, false);
    }

    /**
     * The listener is unsubscribed but kept, and the next start creates a new one. Clearing the
     * queue together with stopped keeps any timer message already running from re-posting itself.
     */
    final void shutDownLocked() {
        if (!started) return;
        started = false;
        lastCellInfoTime = 0;
        txCellInfo = null;
        cellInfoCache = null;
        cellLocationCache = null;
        if (phoneStateListener != null) {
            phoneStateListener.listenCellState(PhoneStateListener.LISTEN_NONE);
        }
        if (cellUpdateHandler != null) {
            cellUpdateHandler.stopped = true;
            cellUpdateHandler.fromSelfQuery = false;
            cellUpdateHandler.removeCallbacksAndMessages(null);
            HandlerUtils.removeAll(cellUpdateHandler);
            cellUpdateHandler = null;
        }
        signalStrength = null;
        LogFacade.infoWithCode(TAG, "LocationCellProvider -> shutDownLocked", -1, false);
    }

    /**
     * Stores the cell in txCellInfo before posting, so later getTxCellInfo calls can serve it.
     */
    private void notifyListeners(CellEvent cell) {
        LogFacade.infoWithCode(TAG, "LocationCellProvider -> notifyListenersNew", -1, false);
        if (!started || cell == null || appContext == null) {
            LogFacade.error(TAG, "LocationCellProvider -> notifyListenersNew failed");
            return;
        }
        txCellInfo = cell;
        appContext.postEvent(cell);

    }

    /**
     * Falls back in order: the last posted cell if fresh (src 1); the cached cell-info result if
     * fresh (2); a live getAllCellInfos query, cached when valid (3); the cached CellLocation
     * result if fresh (4); a live CellLocation paired with the last signal strength, cached when
     * valid (5); otherwise null (6). It returns null at once when not started.
     */
    public final CellEvent getTxCellInfo() {
        if (!started) {
            LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> already shutdown ", -1, false);
            return null;
        }
        if (txCellInfo != null && txCellInfo.isFresh(CELL_EXPIRATION_MS)) {
            LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> src 1 ", 161, false);
            return txCellInfo;
        }
        if (cellInfoCache != null && cellInfoCache.isFresh(CELL_EXPIRATION_MS)) {
            LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> src 2", -1, false);
            return cellInfoCache;
        }
        List<CellInfo> cellInfos = CellUtils.getAllCellInfos(appContext);
        CellEvent cellFromInfo = CellEvent.fromCellInfos(appContext, cellInfos);
        if (cellFromInfo != null && cellFromInfo.valid) {
            cellInfoCache = cellFromInfo;
            LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> src 3", 161, false);
            return cellFromInfo;
        }
        if (cellLocationCache != null && cellLocationCache.isFresh(CELL_EXPIRATION_MS)) {
            LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> src 4", 161, false);
            return cellLocationCache;
        }
        CellLocation cellLocation = CellUtils.getCellLocation(appContext);
        CellEvent cellFromLocation = CellEvent.fromCellLocation(appContext, cellLocation, signalStrength);
        boolean useCell = cellFromLocation.valid;
        if (useCell) {
            cellLocationCache = cellFromLocation;
            LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> src 5", 161, false);
            return cellFromLocation;
        }
        LogFacade.infoWithCode(TAG, "LocationCellProvider&getTxCellInfo -> src 6", 161, false);
        return null;
    }

    /**
     * src tags the origin in the log: 1 is the update callback, 2 the poll timer, 3 the listener,
     * 4 the fallback check. When the caller's thread name matches the main thread's, notification
     * is posted to cellUpdateHandler instead of run inline. A null or invalid cell is dropped
     * either way, but it is logged only on the inline path.
     */
    private synchronized void dispatchCell(final CellEvent cell, int src) {

        LogFacade.infoWithCode(TAG, "cell src = " + src, 161, false);
        if (Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName())) {
            Runnable r = new Runnable() {
                @Override
                public final void run() {
                    if (cell != null && cell.valid) {
                        notifyListeners(cell);
                    }
                }
            };
            HandlerUtils.postDelayed(cellUpdateHandler, r, 0);
        } else if (cell != null && cell.valid) {
            notifyListeners(cell);
        } else {
            LogFacade.error(TAG, "LocationCellProvider -> " + "txCellInfo=null | !txCellInfo.isValid, src=" + src);
        }

    }

    static {
        // With this, a cell stays fresh for 45 s on P and later and for 15 s before P.
        CELL_EXPIRATION_MS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 45 * 1000L : 15 * 1000L;
    }

    /**
     * Subscribes itself in its constructor; its callbacks refresh the caches and dispatch
     * cell-info changes.
     */
    final class TxPhoneStateListener extends PhoneStateListener {

        TxPhoneStateListener() {
            listenCellState(TELEPHONY_LISTEN_FLAG);
        }

        /**
         * Any Throwable from listen is logged and not propagated, so start-up and shutdown carry
         * on without the subscription.
         */
        final void listenCellState(int flag) {
            try {
                appContext.telephonyManager.listen(this, flag);
            } catch (Throwable t) {
                LogFacade.errorWithThrowable(TAG, "LocationCellProvider&TxPhoneStateImpl -> listenCellState: failed! flags=" + flag, t);
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength1) {
            super.onSignalStrengthsChanged(signalStrength1);
            // Kept so that later CellLocation conversions, here and in getTxCellInfo, can pair a
            // location with the latest strength.
            signalStrength = signalStrength1;
            LogFacade.infoWithCode(TAG, "LocationCellProvider&TxPhoneStateImpl -> onSignalStrengthsChanged-> " + signalStrength1.toString(), -1, false);
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            LogFacade.infoWithCode(TAG, "LocationCellProvider&TxPhoneStateImpl -> onCellLocationChanged , " + Thread.currentThread().getName(), -1, false);
            // Location changes only refresh cellLocationCache; they reach listeners only through
            // getTxCellInfo.
            CellEvent cellEvent = CellEvent.fromCellLocation(appContext, location,
                    signalStrength);
            if (cellEvent.valid) {
                cellLocationCache = cellEvent;
                LogFacade.infoWithCode(TAG, "LocationCellProvider&TxPhoneStateImpl -> onCellLocationChanged, mCellLocationCellInfo = " + cellLocationCache.toString(), -1, false);
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);
            if (cellInfo != null && !cellInfo.isEmpty()) {
                LogFacade.infoWithCode(TAG, "LocationCellProvider&TxPhoneStateImpl -> onCellInfoChanged" + ", CellLocationThreadName = " + Thread.currentThread().getName() + ", cellInfo = " + cellInfo.get(0), -1, false);
            }
            // Stamped even for a null or empty list, which still postpones the Q timer dispatch
            // and the fallback check.
            lastCellInfoTime = System.currentTimeMillis();
            CellEvent cellNew = CellEvent.fromCellInfos(appContext, cellInfo);
            // Passed on whether valid or not; dispatchCell does the filtering.
            dispatchCell(cellNew, 3);
        }

    }

    /**
     * Runs on the looper of the handler given to startUpLocked. A Throwable thrown while handling
     * a message is swallowed, so one bad message does not stop the later ones.
     */
    final class CellUpdateHandler extends Handler {
        /**
         * stopped is set only by shutDownLocked. fromSelfQuery turns true once the fallback check
         * has dispatched a cell itself, and only then may the Q-level poll timer dispatch.
         */
        boolean stopped;
        boolean fromSelfQuery = false;

        CellUpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages still queued when shutdown happens are ignored.
            if (!started) {
                return;
            }
            try {
                switch (msg.what) {
                    case MSG_ID_TIMER_REQUEST_CELL_UPDATE: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage(MSG_ID_TIMER_REQUEST_CELL_UPDATE) -> CellLocationThreadName = " + Thread.currentThread().getName(), -1, false);
                                // The callback runs on an AsyncTask pool thread, so dispatchCell
                                // is reached off the handler thread here.
                                appContext.telephonyManager.requestCellInfoUpdate(AsyncTask.THREAD_POOL_EXECUTOR, new TelephonyManager.CellInfoCallback() {
                                    @Override
                                    public final void onCellInfo(List<CellInfo> cellInfo) {
                                        if (cellInfo != null && !cellInfo.isEmpty()) {
                                            LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage(MSG_ID_TIMER_REQUEST_CELL_UPDATE) -> CellLocationThreadName = " + Thread.currentThread().getName() + ", cellInfo = " + cellInfo.get(0), -1, false);
                                        }
                                        CellEvent cellEvent = CellEvent.fromCellInfos(appContext, cellInfo);
                                        if (cellEvent != null && cellEvent.valid) {
                                            // Stamped only for valid results, unlike the listener
                                            // path.
                                            lastCellInfoTime = System.currentTimeMillis();
                                            LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage(MSG_ID_TIMER_REQUEST_CELL_UPDATE) ->  callback cellinfo, " + cellEvent.toString(), -1, false);
                                            dispatchCell(cellEvent, 1);
                                        }
                                    }

                                    @Override
                                    public final void onError(int errorCode, Throwable detail) {
                                        LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage(MSG_ID_TIMER_REQUEST_CELL_UPDATE) -> onError -> errorcode = " + errorCode, 161, false);
                                        // On error the fallback check runs now instead of waiting
                                        // for its 200 ms message; that handler removes any pending
                                        // duplicate.
                                        sendEmptyMessage(MSG_ID_FIRST_CHECK);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                        if (!stopped) {
                            // Example on P+: with updateIntervalMs 5000 the next request comes in
                            // max(5000, 45000) = 45000 ms; with 60000 it comes in 60000 ms.
                            long delay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? CELL_EXPIRATION_MS : (15 * 1000L);
                            HandlerUtils.sendEmptyDelayed(cellUpdateHandler, MSG_ID_TIMER_REQUEST_CELL_UPDATE, Math.max(updateIntervalMs, delay));
                        }
                        break;
                    }
                    case MSG_ID_TIMER_CHECK_CELLINFO:
                        // True when nothing has been posted yet or the posted cell has expired.
                        boolean isniff = txCellInfo == null || !txCellInfo.isFresh(CELL_EXPIRATION_MS);
                        LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage -> timer notify, level: " + Build.VERSION.SDK_INT + ",latest txCell isvalid: " + isniff + ",cell EXPIRATION: " + CELL_EXPIRATION_MS, -1, false);

                        if (isniff) {
                            if (appContext.telephonyManager != null) {
                                List<CellInfo> cellInfos = CellUtils.getAllCellInfos(appContext);
                                CellEvent cellNew = CellEvent.fromCellInfos(appContext, cellInfos);
                                if (cellNew != null && cellNew.valid) {
                                    // Cached even when not dispatched, so getTxCellInfo source 2
                                    // can serve it.
                                    cellInfoCache = cellNew;
                                    LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage -> timer notify,getCellInfos, " + cellNew, -1, false);
                                    // Below Q this poll is the main source and always dispatches.
                                    // On Q and above it dispatches only when no cell info came
                                    // within the expiry and the fallback has already self-queried.
                                    // Example: last info 50 s ago, expiry 45 s, fromSelfQuery
                                    // true, so it dispatches.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || (System.currentTimeMillis() - lastCellInfoTime > CELL_EXPIRATION_MS && fromSelfQuery)) {
                                        dispatchCell(cellNew, 2);
                                    }
                                }
                            } else {
                                LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage -> telmanager null", -1, false);
                            }
                        } else {
                            LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage -> mTencentCellinfo is not null && is fresh", -1, false);
                        }
                        if (!stopped) {
                            sendEmptyMessageDelayed(MSG_ID_TIMER_CHECK_CELLINFO, Math.max(updateIntervalMs, ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ? (15 * 1000L) : CELL_EXPIRATION_MS)));
                        }
                        break;
                    case MSG_ID_FIRST_CHECK:
                        // Drops any still-queued copy, such as the 200 ms message after onError
                        // triggered an early run.
                        removeMessages(MSG_ID_FIRST_CHECK);
                        LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage(MSG_ID_FIRST_CHECK)", -1, false);
                        // Example: a callback 100 ms after start makes the difference small, so
                        // this is skipped. With no callback lastCellInfoTime is still 0, so the
                        // difference is huge and a direct query follows.
                        if (System.currentTimeMillis() - lastCellInfoTime > CELL_EXPIRATION_MS) {
                            // This may return the already posted txCellInfo, which is then
                            // dispatched again.
                            CellEvent cellNew = getTxCellInfo();
                            if (cellNew != null && cellNew.valid) {
                                fromSelfQuery = true;
                                LogFacade.infoWithCode(TAG, "LocationCellProvider&CellUpdateTimer -> handleMessage(MSG_ID_FIRST_CHECK) ->  cell request update not callback in 200ms, selfly get" + cellNew.toString(), -1, false);
                                dispatchCell(cellNew, 4);
                            }
                        }
                        break;
                    default:
                }
            } catch (Throwable throwable) {

            }
        }
    }

}
