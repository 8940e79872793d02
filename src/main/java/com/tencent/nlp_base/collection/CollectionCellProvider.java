/*
 * Watches the phone's cell state and turns each report into a CellEvent posted to the shared
 * AppContext. startUp registers a PhoneStateListener for cell-location, cell-info and
 * signal-strength changes from a task posted to the given Handler. shutDown unregisters it, and
 * the started flag makes a repeated call to either method a no-op. Signal-strength reports are
 * only remembered, and the latest one is attached to the next cell-location event; cell-info
 * events are built from the info list alone.
 */
package com.tencent.nlp_base.collection;

import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.CellEvent;
import com.tencent.nlp_base.log.LogFacade;

import java.util.List;

public final class CollectionCellProvider {
    private boolean started;
    AppContext owner;
    /**
     * Created on the handler's thread by startUp; shutDown passes this same instance back to the
     * TelephonyManager to unregister it.
     */
    CollectionPhoneStateListener phoneStateListener;

    public CollectionCellProvider(final AppContext locator) {
        this.owner = locator;
    }

    public final void startUp(final Handler handler) {
        if (started) {
            return;
        }

        started = true;
        // The listener is constructed inside the posted task, so Android delivers its callbacks on
        // the looper of the handler's thread rather than the caller's.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    phoneStateListener = new CollectionPhoneStateListener();
                    owner.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_CELL_INFO
                            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                    final String logMsg = "CollectionCellProvider -> startUpLocked";

                    LogFacade.infoWithCode("CollectionCellProvider", logMsg, -1, false);
                } catch (SecurityException e) {
                    // Reached when a needed permission is missing; started stays true, so a later
                    // startUp returns early until shutDown clears it.
                    LogFacade.errorWithThrowable("CollectionCellProvider", "CollectionCellProvider -> startUpLocked -> permission are not granted.", e);
                }
            }
        });
    }

    public final void shutDown() {
        if (!started) {
            return;
        }
        started = false;
        try {
            // LISTEN_NONE drops every event registration held for this listener.
            owner.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            LogFacade.infoWithCode("CollectionCellProvider", "CollectionCellProvider -> shutDownLocked", -1, false);
        } catch (Exception e) {
            LogFacade.errorWithThrowable("CollectionCellProvider", "CollectionCellProvider -> shutDownLocked -> permission are not granted.", e);
        }
    }

    final class CollectionPhoneStateListener extends PhoneStateListener {
        /**
         * Latest strength from onSignalStrengthsChanged, read by onCellLocationChanged; it stays
         * null until the first report arrives.
         */
        private SignalStrength signalStrength;

        @Override
        public final void onCellInfoChanged(final List<CellInfo> cellInfos) {
            CellEvent ci = CellEvent.fromCellInfos(owner, cellInfos);
            // fromCellInfos may return null, so both null and invalid events are dropped.
            if (ci == null || !ci.valid) {

                LogFacade.infoWithCode("CollectionCellProvider", "CollectionCellProvider&CollectionPhoneStateListener -> onCellInfoChanged -> cellInfos is invalid", -1, false);
                return;
            }
            owner.postEvent(ci);
        }

        @Override
        public final void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);

            LogFacade.infoWithCode("CollectionCellProvider", "LocationCellProvider&TxPhoneStateImpl -> CellLocationThreadName = " + Thread.currentThread().getName(), -1, false);
            // Pairs the new location with whatever strength was last reported, so the strength can
            // be older than the location.
            CellEvent ci = CellEvent.fromCellLocation(owner, location, signalStrength);

            if (ci.valid) {
                owner.postEvent(ci);
            } else {
                LogFacade.infoWithCode("CollectionCellProvider", "CollectionCellProvider&CollectionPhoneStateListener -> onCellLocationChanged -> cellInfos is invalid", -1, false);
            }
        }

        @Override
        public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            this.signalStrength = signalStrength;
        }
    }

}
