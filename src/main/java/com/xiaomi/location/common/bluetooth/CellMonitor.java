/*
 * Tracks the device's serving and neighbouring cell towers and keeps them in a shared LocationInfo
 * cell status that other code reads. Telephony callbacks from CellStateListener are posted as
 * numbered messages to MonitorHandler on a dedicated "cellmonitor" thread, which refreshes the
 * towers, SIM state or signal strength there. Public getters either return the cached serving cell
 * while it is within the SDK's validity interval or trigger a fresh read through readCell and
 * buildCells. Each read rebuilds the serving cell and a key-to-tower map of neighbours from the
 * legacy CellLocation and from getAllCellInfo, then stores both with a timestamp. init must run
 * before getInstance returns anything other than null, and startListening must run before
 * callbacks arrive.
 */
package com.xiaomi.location.common.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CellMonitor {
    /**
     * Set once by init and returned by getInstance; stays null until init runs.
     */
    private static CellMonitor instance;

    private Context context;
    private LocationInfo locationInfo;
    private List<CellListener> listeners;
    private boolean started;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * elapsedRealtime of the last signal-strength write onto the current cell, used to throttle
     * handleSignalStrength to one write every 3000 ms.
     */
    private long lastSignalTime = 0;

    public PhoneStateListener phoneListener;
    /**
     * Written by isSimReady from the SIM state and by onServiceState from the service state, so
     * its value reflects whichever of them ran last.
     */
    public boolean simReady;

    public interface CellListener {
        void onCellChanged(CellTower cellTower);
    }

    /**
     * Clears the cached serving cell and its timestamp so the first fetchCurrentCell finds
     * currentCell null and reads fresh, then starts the handler thread whose looper runs every
     * telephony message.
     */
    private CellMonitor(Context context, LocationInfo locationInfo) {
        this.context = context;
        this.locationInfo = locationInfo;
        this.listeners = new ArrayList();
        this.locationInfo.cellStatus.currentCell = null;
        this.locationInfo.cellStatus.updateTime = 0L;
        this.simReady = false;
        this.phoneListener = new CellStateListener();
        handlerThread = new HandlerThread("cellmonitor");
        handlerThread.start();
        handler = new MonitorHandler(handlerThread.getLooper());
    }

    public static CellMonitor getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the monitor; later calls keep the existing instance and ignore
     * their arguments.
     */
    public static void init(Context context, LocationInfo locationInfo) {
        if (instance == null) {
            instance = new CellMonitor(context, locationInfo);
        }
    }

    public void clearCache() {
        this.locationInfo.cellStatus.reset();
    }

    /**
     * The started flag makes repeat calls no-ops, so the listener is registered once for service
     * state, cell location and signal strength; simReady is seeded here only when the SIM is
     * already ready.
     */
    public synchronized void startListening() {
        if (started) {
            return;
        }
        started = true;
        PhoneUtils.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE |
                PhoneStateListener.LISTEN_CELL_LOCATION |
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (PhoneUtils.getSimState() == TelephonyManager.SIM_STATE_READY) {
            this.simReady = true;
        }
    }

    public boolean isAvailable() {
        return isSimReady() && DeviceUtils.canReadCells(this.context);
    }

    /**
     * readCell runs first so the neighbour map copied next comes from the same fresh read, and the
     * serving cell is appended last. Example: one registered LTE cell and two neighbours give a
     * list of three with the LTE cell at the end. Without cell read permission the list is empty
     * and both cached fields are cleared.
     */
    public List<CellTower> getVisibleCells() {
        List<CellTower> cells = new ArrayList<>();
        if (DeviceUtils.canReadCells(this.context)) {
            // Passing null skips the legacy CellLocation branch, so only getAllCellInfo data is
            // used.
            CellTower current = readCell(null);
            cells = DeviceUtils.listValues(this.locationInfo.cellStatus.copyNeighbors());
            if (current != null) {
                cells.add(current.copy());
            }
        } else {
            Logger.warn("CellMonitor", "cannot getVisibleCells");
            this.locationInfo.cellStatus.currentCell = null;
            this.locationInfo.cellStatus.neighborCells = null;
        }
        return cells;
    }

    /**
     * elapsedRealtime in milliseconds of the last buildCells call, including calls that found no
     * cell.
     */
    public long getCacheTime() {
        return this.locationInfo.cellStatus.updateTime;
    }

    /**
     * Example: with a 30000 ms interval, a cache written 10000 ms ago is valid and one written
     * 40000 ms ago is not.
     */
    public boolean isCurrentCellValid() {
        long validInterval = LocationSdk.getCellValidIntervalMs();
        return isRecent(getCacheTime(), validInterval);
    }

    public CellTower getCurrentCell() {
        return fetchCurrentCell(false);
    }

    /**
     * Reads fresh when forced, when nothing is cached or when the cache is stale, and then returns
     * a copy; otherwise it returns the cached CellTower object itself, so changes to that result
     * reach the shared cache. Returns null when no readable cell is found or reading is not
     * allowed.
     */
    public CellTower fetchCurrentCell(boolean force) {
        CellTower cell = null;
        if (DeviceUtils.canReadCells(this.context)) {
            boolean valid = isCurrentCellValid();
            if (force || this.locationInfo.cellStatus.currentCell == null || !valid) {
                CellTower current = readCell(null);
                if (current != null) {
                    cell = current.copy();
                }
            } else {
                cell = this.locationInfo.cellStatus.currentCell;
            }
        } else {
            Logger.warn("CellMonitor", "cannot getCurrentCell");
            this.locationInfo.cellStatus.currentCell = null;
            this.locationInfo.cellStatus.neighborCells = null;
        }
        return cell;
    }

    /**
     * Refreshes simReady from the current SIM state on every call, overwriting whatever
     * onServiceState stored.
     */
    public boolean isSimReady() {
        if (PhoneUtils.getSimState() == TelephonyManager.SIM_STATE_READY) {
            this.simReady = true;
        } else {
            this.simReady = false;
        }
        return this.simReady;
    }

    private int getSimCount() {
        return PhoneUtils.getSimCount();
    }

    /**
     * Maps SIM state names to TelephonyManager constants; any other string, null included, becomes
     * SIM_STATE_UNKNOWN.
     */
    private int parseSimState(String state) {
        if ("ABSENT".equals(state)) {
            return TelephonyManager.SIM_STATE_ABSENT;
        } else if ("PIN_REQUIRED".equals(state)) {
            return TelephonyManager.SIM_STATE_PIN_REQUIRED;
        } else if ("PUK_REQUIRED".equals(state)) {
            return TelephonyManager.SIM_STATE_PUK_REQUIRED;
        } else if ("NETWORK_LOCKED".equals(state)) {
            return TelephonyManager.SIM_STATE_NETWORK_LOCKED;
        } else {
            if ("READY".equals(state)) {
                return TelephonyManager.SIM_STATE_READY;
            }
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    /**
     * Prefers the string states from PhoneUtils; when that array is null or empty it asks each
     * slot in turn, from 0 up to getSimCount.
     */
    private int[] getSimStates() {
        int i = 0;
        String[] states = PhoneUtils.getSimStates();
        int[] simState;
        if (states == null || states.length <= 0) {
            int count = getSimCount();
            simState = new int[count];
            while (i < count) {
                simState[i] = PhoneUtils.getSimStateForSlot(i);
                i++;
            }
        } else {
            simState = new int[states.length];
            while (i < states.length) {
                simState[i] = parseSimState(states[i]);
                i++;
            }
        }
        return simState;
    }

    /**
     * Example: states {READY, ABSENT} give 1.
     */
    public int countReadySims() {
        int count = 0;
        int[] simStates = getSimStates();
        if (simStates != null) {
            for (int state : simStates) {
                if (state == TelephonyManager.SIM_STATE_READY) {
                    count++;
                }
            }
            return count;
        }
        return count;
    }

    /**
     * Synchronized on the monitor so a read from the handler thread and one from a caller's thread
     * do not interleave their updates to the shared cell status.
     */
    private synchronized CellTower readCell(CellLocation location) {
        return buildCells(location, PhoneUtils.getNetworkOperator(), PhoneUtils.getNetworkType());
    }

    /**
     * Builds a candidate from the legacy CellLocation, then walks getAllCellInfo: the first
     * registered parsed cell becomes the serving cell and every other parsed cell goes into the
     * neighbour map keyed by getCellKey, so a repeated key keeps the last tower. The serving cell
     * wins over the legacy one, and setCurrentCell stores the result even when it is null.
     */
    private CellTower buildCells(CellLocation loc, String operator, int networkType) {
        CellTower pcell = null;
        CellTower scell = null;
        // Example: "46000" gives mcc 460 and mnc 0; a missing or malformed operator gives 65535
        // for both.
        int[] mcc_mnc = parseMccMnc(operator);
        int mcc = mcc_mnc[0];
        int mnc = mcc_mnc[1];
        Map<String, CellTower> cells = new ConcurrentHashMap();
        List<CellInfo> l = new ArrayList();
        if (loc != null) {
            if (loc instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) loc;
                int lac = gsm.getLac();
                int cid = gsm.getCid();
                int psc = gsm.getPsc();
                if (isValidLacCid(lac, cid)) {
                    String radioType = networkTypeName(networkType);
                    int type = networkTypeCode(networkType);
                    // The legacy-location cell gets its type from networkTypeCode and a third
                    // constructor argument of 1; cells parsed from CellInfo use 2.
                    pcell = new CellTower(type, true, 1);
                    pcell.radio = radioType;
                    pcell.mcc = mcc;
                    pcell.mnc = mnc;
                    pcell.lac = lac;
                    pcell.cid = cid;
                    pcell.networkType = networkType;
                    pcell.psc = psc;
                }
            } else if (loc instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) loc;
                int systemId = cdma.getSystemId();
                int networkId = cdma.getNetworkId();
                int baseStationId = cdma.getBaseStationId();
                // base station coordinates are given in quarter seconds
                double longitude = (((double) cdma.getBaseStationLongitude()) * 180.0d) / 2592000.0d;
                double latitude = (((double) cdma.getBaseStationLatitude()) * 90.0d) / 1296000.0d;
                // Coordinates are computed before this check but stored only when the ids pass.
                if (isValidCdmaIds(systemId, networkId, baseStationId)) {
                    pcell = new CellTower(2, true, 1);
                    pcell.radio = "CDMA";
                    pcell.sid = systemId;
                    pcell.mcc = mcc;
                    pcell.mnc = mnc;
                    pcell.lac = networkId;
                    pcell.cid = baseStationId;
                    pcell.networkType = networkType;
                    pcell.lon = longitude;
                    pcell.lat = latitude;
                }
            }
        }
        // getAllCellInfo is only queried on API 18 and above; below that the result can come only
        // from the legacy location.
        if (Build.VERSION.SDK_INT >= 18) {
            l = PhoneUtils.getAllCellInfo();
            if (l != null && l.size() > 0) {
                int i;
                int count = l.size();
                boolean foundRegisteredCell = false;
                for (i = 0; i < count; i++) {
                    CellInfo cellInfo = (CellInfo) l.get(i);
                    if (cellInfo != null) {
                        boolean isRegistered = cellInfo.isRegistered();
                        CellTower ncell = null;
                        if (cellInfo instanceof CellInfoGsm) {
                            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                            if (gsm != null) {
                                ncell = parseGsm(gsm, isRegistered);
                                if (ncell != null) {
                                    ncell.networkType = networkType;
                                    ncell.radio = "GSM";
                                }
                            }
                        } else if (cellInfo instanceof CellInfoCdma) {
                            CellInfoCdma cdma2 = (CellInfoCdma) cellInfo;
                            if (cdma2 != null) {
                                ncell = parseCdma(cdma2, isRegistered);
                                if (ncell != null) {
                                    ncell.networkType = networkType;
                                    // CellInfoCdma carries no MCC or MNC here, so they come from
                                    // the network operator string; the other radio types take them
                                    // from their own identity.
                                    ncell.mcc = mcc;
                                    ncell.mnc = mnc;
                                    ncell.radio = "CDMA";
                                }
                            }
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                            if (wcdma != null) {
                                ncell = parseWcdma(wcdma, isRegistered);
                                if (ncell != null) {
                                    ncell.networkType = networkType;
                                    ncell.radio = "UMTS";
                                }
                            }
                        } else if (cellInfo instanceof CellInfoLte) {
                            ncell = parseLte((CellInfoLte) cellInfo, isRegistered);
                            if (ncell != null) {
                                ncell.networkType = networkType;
                                ncell.radio = "LTE";
                            }
                        } else if (android.os.Build.VERSION.SDK_INT >= 29 && (cellInfo instanceof CellInfoNr)) {
                            Logger.debug("CellMonitor", "cellInfo instanceof CellInfoNr");
                            ncell = parseNr((CellInfoNr) cellInfo, isRegistered);
                            if (ncell != null) {
                                Logger.debug("CellMonitor", "infoCell != null");
                                ncell.networkType = networkType;
                                ncell.radio = "NR";
                            }
                        }
                        if (ncell != null) {
                            // Only the first registered cell becomes the serving cell; a later
                            // registered cell, for example from a second SIM, is stored as a
                            // neighbour.
                            if (isRegistered && !foundRegisteredCell) {
                                foundRegisteredCell = true;
                                scell = ncell;
                                // The legacy cell is kept as a neighbour only when a registered
                                // CellInfo cell exists and has a different key; with the same key
                                // it is dropped, and with no registered cell it becomes the result
                                // instead.
                                if (pcell != null && !pcell.getCellKey().equals(ncell.getCellKey())) {
                                    cells.put(pcell.getCellKey(), pcell);
                                }
                            } else {
                                cells.put(ncell.getCellKey(), ncell);
                            }
                        }
                    }
                }
            }
        }
        CellTower result;
        if (scell != null) {
            result = scell;
        } else {
            result = pcell;
        }
        setCurrentCell(result, cells);
        return result;
    }

    @SuppressLint({"NewApi"})
    private CellTower parseGsm(CellInfoGsm cellInfo, boolean isRegistered) {
        CellTower scell = null;
        CellIdentityGsm gsm = cellInfo.getCellIdentity();
        CellSignalStrengthGsm signal = cellInfo.getCellSignalStrength();
        int lac = gsm.getLac();
        int cid = gsm.getCid();
        if (isValidLacCid(lac, cid)) {
            scell = new CellTower(1, isRegistered, 2);
            scell.mcc = gsm.getMcc();
            scell.mnc = gsm.getMnc();
            scell.lac = lac;
            scell.cid = cid;
            scell.psc = gsm.getPsc();
            scell.dbm = signal.getDbm();
        }
        return scell;
    }

    @SuppressLint("NewApi")
    private CellTower parseCdma(CellInfoCdma cellInfo, boolean isRegistered) {
        CellTower scell = null;
        CellIdentityCdma cdma = cellInfo.getCellIdentity();
        CellSignalStrengthCdma signal = cellInfo.getCellSignalStrength();
        int systemId = cdma.getSystemId();
        int networkId = cdma.getNetworkId();
        int baseStationId = cdma.getBasestationId();
        double longitude = (((double) cdma.getLongitude()) * 180.0d) / 2592000.0d;
        double latitude = (((double) cdma.getLatitude()) * 90.0d) / 1296000.0d;
        if (isValidCdmaIds(systemId, networkId, baseStationId)) {
            scell = new CellTower(2, isRegistered, 2);
            scell.sid = systemId;
            scell.lac = networkId;
            scell.cid = baseStationId;
            scell.lon = longitude;
            scell.lat = latitude;
            scell.dbm = signal.getDbm();
        }
        return scell;
    }

    @SuppressLint({"NewApi"})
    private CellTower parseWcdma(CellInfoWcdma cellInfo, boolean isRegistered) {
        CellTower scell = null;
        CellIdentityWcdma wcdma = cellInfo.getCellIdentity();
        CellSignalStrengthWcdma signalWcdma = cellInfo.getCellSignalStrength();
        int lac = wcdma.getLac();
        int cid = wcdma.getCid();
        if (isValidLacCid(lac, cid)) {
            scell = new CellTower(4, isRegistered, 2);
            scell.mcc = wcdma.getMcc();
            scell.mnc = wcdma.getMnc();
            scell.lac = lac;
            scell.cid = cid;
            scell.psc = wcdma.getPsc();
            scell.dbm = signalWcdma.getDbm();
        }
        return scell;
    }

    @SuppressLint({"NewApi"})
    private CellTower parseLte(CellInfoLte cellInfo, boolean isRegistered) {
        CellTower scell = null;
        CellIdentityLte lte = cellInfo.getCellIdentity();
        CellSignalStrengthLte signalLte = cellInfo.getCellSignalStrength();
        int lac = lte.getTac();
        int cid = lte.getCi();
        int pci = lte.getPci();
        if (isValidLacCid(lac, cid)) {
            scell = new CellTower(3, isRegistered, 2);
            scell.mcc = lte.getMcc();
            scell.mnc = lte.getMnc();
            scell.lac = lac;
            scell.cid = cid;
            scell.pci = pci;
            scell.dbm = signalLte.getDbm();
        }
        return scell;
    }

    /**
     * Returns null below API 29, for a null info, or when identity or signal is missing; validity
     * depends only on the NR-ARFCN and NCI, not on the tracking area code.
     */
    private CellTower parseNr(CellInfoNr cellInfo, boolean isRegistered) {
        CellTower scell = null;
        if (Build.VERSION.SDK_INT >= 29) {
            if (cellInfo == null) {
                return null;
            }

            CellIdentityNr nr = (CellIdentityNr)cellInfo.getCellIdentity();
            CellSignalStrengthNr signalNr = (CellSignalStrengthNr)cellInfo.getCellSignalStrength();
            if (null != nr && null != signalNr) {
                int lac = nr.getTac();
                int nrarfcn = nr.getNrarfcn();
                long nci = nr.getNci();
                int pci = nr.getPci();
                if (isValidNrIds(nrarfcn, nci)) {
                    scell = new CellTower(5, isRegistered, 2);
                    String mcc = nr.getMccString();
                    // The MCC and MNC strings are parsed only when present; otherwise the tower
                    // keeps its default values.
                    if (mcc != null) {
                        scell.mcc = Integer.parseInt(mcc);
                    }

                    String mnc = nr.getMncString();
                    if (mnc != null) {
                        scell.mnc = Integer.parseInt(mnc);
                    }

                    scell.lac = lac;
                    scell.nci = nci;
                    // The cell key is built from cid, so it carries the NCI's low 32 bits.
                    scell.cid = (int) nci;
                    scell.pci = pci;
                    scell.nrarfcn = nrarfcn;
                    scell.dbm = signalNr.getDbm();
                }
            }
        }
        return scell;
    }

    /**
     * Message codes: 1 is a cell location change, 2 a service state, 3 a request to send the
     * current cell to one listener, 4 a signal strength; all run on the "cellmonitor" thread.
     */
    private class MonitorHandler extends Handler {
        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CellMonitor.this.handleCellLocation((CellLocation) msg.obj);
                    return;
                case 2:
                    CellMonitor.this.onServiceState((ServiceState) msg.obj);
                    return;
                case 3:
                    CellMonitor.this.notifyListenerOfCurrentCell((CellListener) msg.obj);
                    return;
                case 4:
                    CellMonitor.this.handleSignalStrength((SignalStrength) msg.obj);
                    return;
                default:
                    Logger.warn("CellMonitor", "unknown message: " + msg.what);
                    return;
            }
        }
    }

    /**
     * Every read replaces the serving cell, the neighbour map and the timestamp together;
     * cellEnabled is recomputed here, which also refreshes simReady.
     */
    private void setCurrentCell(CellTower cellTower, Map<String, CellTower> cells) {
        this.locationInfo.cellStatus.updateTime = SystemClock.elapsedRealtime();
        this.locationInfo.cellStatus.currentCell = cellTower;
        this.locationInfo.cellStatus.cellEnabled = isAvailable();
        this.locationInfo.cellStatus.neighborCells = cells;
    }

    /**
     * The absolute difference means a timestamp ahead of the clock still counts as recent while
     * within timeOut.
     */
    private boolean isRecent(long bornTime, long timeOut) {
        long currentTime = SystemClock.elapsedRealtime();
        if (Math.abs(currentTime - bornTime) <= timeOut) {
            return true;
        }
        return false;
    }

    /**
     * Holds the listener list's lock while calling back, and passes the same object that is stored
     * as the current cell rather than a copy.
     */
    private void notifyCellListeners(CellTower cellTower) {
        synchronized (this.listeners) {
            for (CellListener listener : this.listeners) {
                listener.onCellChanged(cellTower);
            }
        }
    }

    /**
     * Sends a copy, unlike notifyCellListeners, and does nothing without a ready SIM or a cached
     * cell.
     */
    private void notifyListenerOfCurrentCell(CellListener listener) {
        if (listener != null && isSimReady() && this.locationInfo.cellStatus.currentCell != null) {
            listener.onCellChanged(this.locationInfo.cellStatus.currentCell.copy());
        }
    }

    /**
     * A service state of 0 is STATE_IN_SERVICE; any other state marks the SIM as not ready.
     */
    private void onServiceState(ServiceState state) {
        if (state.getState() == 0) {
            this.simReady = true;
        } else {
            this.simReady = false;
        }
    }

    /**
     * Only this path passes a real CellLocation to readCell, so it is the only one that can
     * produce a cell from the legacy location branch.
     */
    private void handleCellLocation(CellLocation loc) {
        if (DeviceUtils.canReadCells(this.context)) {
            if (DeviceUtils.shouldUpdateCells(this.context)) {
                Logger.debug("CellMonitor", "handleCellLocationChange updateCellInfo");
                CellTower scell = readCell(loc);
                if (scell != null) {
                    notifyCellListeners(scell);
                }
            }
        }
    }

    /**
     * Example: after a write at 10000 ms, a callback at 12000 ms is skipped and one at 13000 ms is
     * applied. The dBm value is written onto the cached cell object in place, and lastSignalTime
     * advances only when a current cell exists.
     */
    private void handleSignalStrength(SignalStrength signalStrength) {
        if (isSimReady()) {
            if (SystemClock.elapsedRealtime() - this.lastSignalTime >= 3000) {
                int dbm = 0;
                try {
                    // getDbm is called through reflection. If the call throws, the current cell
                    // keeps its stored value.
                    dbm = ((Integer) SignalStrength.class.getMethod("getDbm").invoke(signalStrength, new Object[0])).intValue();
                } catch (Exception e) {
                    Logger.error("CellMonitor", "onSignalStrengthsChanged", e);
                    return;
                }
                if (this.locationInfo.cellStatus.currentCell != null) {
                    this.locationInfo.cellStatus.currentCell.dbm = dbm;
                    this.lastSignalTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    /**
     * Each callback only posts a message; all handling happens on the handler thread, off the
     * telephony callback thread.
     */
    private class CellStateListener extends PhoneStateListener {
        public CellStateListener() {
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            if (CellMonitor.this.handler != null) {
                Message msg = CellMonitor.this.handler.obtainMessage(1, location);
                CellMonitor.this.handler.sendMessage(msg);
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (CellMonitor.this.handler != null) {
                Message msg = CellMonitor.this.handler.obtainMessage(4, signalStrength);
                CellMonitor.this.handler.sendMessage(msg);
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            if (CellMonitor.this.handler != null) {
                Message msg = CellMonitor.this.handler.obtainMessage(2, state);
                CellMonitor.this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Splits the operator string after its third character. Example: "460" leaves an empty MNC,
     * parseInt throws, and both become 65535; "00000" parses to 0 and 0, which is also replaced by
     * 65535.
     */
    private static int[] parseMccMnc(String op) {
        int[] mccmnc = new int[2];
        if (op == null || op.length() < 3 || op == null) {
            mccmnc[0] = 65535;
            mccmnc[1] = 65535;
        } else {
            try {
                mccmnc[0] = Integer.parseInt(op.substring(0, 3));
                mccmnc[1] = Integer.parseInt(op.substring(3));
            } catch (Exception e) {
                mccmnc[0] = 65535;
                mccmnc[1] = 65535;
            }
            if (mccmnc[0] == 0 && mccmnc[1] == 0) {
                mccmnc[0] = 65535;
                mccmnc[1] = 65535;
            }
        }
        return mccmnc;
    }

    private boolean isValidLacCid(int lac, int cid) {
        return isValidLac(lac) && isValidCid(cid);
    }

    private static boolean isValidCdmaIds(int systemId, int networkId, int baseStationId) {
        return isValidSystemId(systemId) && isValidNetworkId(networkId)
                && isValidBaseStationId(baseStationId);
    }

    private boolean isValidNrIds(int nrarfcn, long nci) {
        return isValidArfcn(nrarfcn) && isValidNci(nci);
    }

    private boolean isValidNci(long mInitialCi) {
        return mInitialCi >= (long)0 && mInitialCi <= (long)68719476735L;
    }

    /**
     * Example: NETWORK_TYPE_HSPA gives "UMTS", NETWORK_TYPE_EVDO_A gives "CDMA", and
     * NETWORK_TYPE_EDGE falls through to "GSM".
     */
    private String networkTypeName(int networkType) {
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return "LTE";
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UMTS ||
                networkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                networkType == TelephonyManager.NETWORK_TYPE_HSUPA ||
                networkType == TelephonyManager.NETWORK_TYPE_HSPA ||
                networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
            return "UMTS";
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_CDMA ||
                networkType == TelephonyManager.NETWORK_TYPE_1xRTT ||
                networkType == TelephonyManager.NETWORK_TYPE_EHRPD ||
                networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                networkType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
            return "CDMA";
        }
        // TelephonyManager.NETWORK_TYPE_NR == 20
        if (networkType == 20) return "NR";

        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return "UNKNOWN";
        }
        // Every type not matched above, other than NETWORK_TYPE_UNKNOWN and 20, is reported as GSM.
        return "GSM";
    }

    /**
     * Returns the same type codes the parsers pass to CellTower: 3 for LTE, 4 for the UMTS family,
     * 2 for CDMA and 1 for other known types; 0 is returned only for NETWORK_TYPE_UNKNOWN, and 5
     * is never returned.
     */
    private int networkTypeCode(int networkType) {
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return 3;
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UMTS ||
                networkType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                networkType == TelephonyManager.NETWORK_TYPE_HSUPA ||
                networkType == TelephonyManager.NETWORK_TYPE_HSPA ||
                networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
            return 4;
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_CDMA ||
                networkType == TelephonyManager.NETWORK_TYPE_1xRTT ||
                networkType == TelephonyManager.NETWORK_TYPE_EHRPD ||
                networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                networkType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
            return 2;
        }
        if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return 1;
        }
        return 0;
    }

    /**
     * Example: 65535 and 0 are rejected, while 12345 passes.
     */
    private boolean isValidCid(int cell) {
        return cell > 0 && cell != 65535 && cell < 268435455;
    }

    /**
     * Example: 0 and 65536 are rejected, while 1 and 65535 pass.
     */
    private boolean isValidLac(int lac) {
        return lac > 0 && lac <= 65535;
    }

    /**
     * A system id must be positive, unlike the network and base station ids, which also accept 0.
     */
    private static boolean isValidSystemId(int systemId) {
        return systemId > 0 && systemId <= 32767;
    }

    private static boolean isValidNetworkId(int networkId) {
        return networkId >= 0 && networkId <= 65535;
    }

    private static boolean isValidBaseStationId(int baseStationId) {
        return baseStationId >= 0 && baseStationId <= 65535;
    }

    private boolean isValidArfcn(int arfcn) {
        return arfcn >= 0 && arfcn <= 3279165;
    }
}
