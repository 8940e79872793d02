/*
 * Collects serving and neighbouring cell-tower data from TelephonyManager and turns each Android
 * CellInfo or legacy CellLocation into a CellBase holder. Cells arrive three ways: a direct
 * getCells call, a PhoneStateListener registered by addListener, and, on Android 10 and up, a
 * CellInfoCallback answered after isReady requests a refresh. Every push path converts through
 * buildCellList, which puts the holders built from the CellInfo list ahead of the one built from
 * the legacy CellLocation. Non-empty results go to the single registered CellListener and to
 * EventHub. The push paths share lastUpdateTime, so a result arriving within 500 ms of the last
 * accepted one is dropped. The latest SignalStrength from the listener supplies the strength of
 * the legacy-location holder.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.icecream.gather.signal.holders.ApScanResult;
import com.amap.icecream.gather.signal.holders.BeaconScanResult;
import com.amap.icecream.gather.signal.holders.CellScanResult;
import com.amap.icecream.gather.signal.holders.GpsScanResult;
import com.amap.icecream.gather.signal.holders.SensorScanResult;
import com.amap.icecream.gather.signal.holders.WifiScanResult;
import com.amap.icecream.gather.signal.impl.helper.PermissionHelper;
import com.amap.icecream.gather.signal.impl.helper.SignalExecutor;
import com.amap.icecream.gather.signal.impl.helper.SystemServiceHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.task.Job;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.log.Logger;
import com.amap.location.support.util.LocationExecutor;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.ManufacturerUtil;
import com.amap.location.support.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现基站采集
 */
public class CellSignalCollector implements CellSource {

    /**
     * Fallback MCC and MNC that splitMccMnc returns when the operator string is empty or shorter
     * than four characters; the same array instance is returned each time, so writing into it
     * would change the fallback for every later call.
     */
    private final String[] defaultMccMnc = {"65535", "65535"};
    /**
     * Set by the constructor, possibly through a posted task, so it can still be null; while it is
     * null, addListener registers nothing and removeListener does nothing.
     */
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    /**
     * Elapsed-clock time in ms of the last accepted push update, shared by both listener callbacks
     * and notifyListener for the 500 ms throttle.
     */
    private long lastUpdateTime = 0;
    /**
     * Only one listener is held; each addListener call replaces the previous one, and every push
     * result is delivered to it.
     */
    private CellListener listener;
    /**
     * Latest value from onSignalStrengthsChanged, null until the first callback;
     * buildCellListFromLocation reads it to fill in the legacy cell's strength.
     */
    private SignalStrength signalStrength;

    public CellSignalCollector() {
        telephonyManager = SystemServiceHelper.getTelephonyManager();
        connectivityManager = SystemServiceHelper.getConnectivityManager();
        // CellInfoCallback exists only from Android 10 (Q), so on older releases the field stays
        // null and isReady never passes it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> list) {
                    // The callback's list is merged with the legacy CellLocation; if reading the
                    // location throws, the cells come from the list alone.
                    CellLocation cell = null;
                    try {
                        cell = telephonyManager.getCellLocation();
                    } catch (Exception e) {
                    }
                    // Goes through notifyListener, so this path is throttled by the same
                    // lastUpdateTime as the PhoneStateListener callbacks.
                    notifyListener(buildCellList(list, cell));
                }
            };
        }
        // A PhoneStateListener built with the no-argument constructor delivers its callbacks on
        // the looper of the thread that creates it, so when the thread manager has no looper the
        // listener is built by a task posted to the main looper. Because that creation is posted,
        // phoneStateListener can still be null right after the constructor returns.
        if (AppHub.getThreadManager().getLooper() == null) {
            AppHub.getThreadManager().createHandler(AppHub.getMainLooper(), null).post(new Runnable() {
                @Override
                public void run() {
                    phoneStateListener = new CellStateListener();
                }
            });
        } else {
            phoneStateListener = new CellStateListener();
        }
    }

    @Override
    public List<CellBase> getCells() {
        // Without fine location permission an empty list is returned rather than null.
        if (!PermissionHelper.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            Logger.warn("syscellprd", "getCellList: no loc permission");
            return new ArrayList<>();
        }

        // Stays null, so any exception from the telephony calls makes getCells return null instead
        // of an empty list.
        List<CellBase> result = null;
        try {
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            CellLocation cell;
            cell = telephonyManager.getCellLocation();
            // Cells from getAllCellInfo come first, followed by the one built from the legacy
            // CellLocation.
            return buildCellList(cellInfos, cell);
        } catch (SecurityException e) {
            Logger.error("syscellprd", "", e);
        } catch (Exception e) {
            Logger.error("syscellprd", "", e);
        }
        return result;
    }

    @Override
    public boolean addListener(CellListener cellListener, Job mainLooperDelivery) {
        if (!PermissionHelper.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            Logger.warn("syscellprd", "addCellStatusListener: no loc permission");
            return false;
        }

        boolean result = false;
        // Stored before the registration attempt, so the listener is kept even when
        // phoneStateListener is null or listen throws and false is returned.
        listener = cellListener;

        // Cell location changes drive onCellLocationChanged, data connection changes reset the
        // listener, and signal strength changes refresh the shared SignalStrength.
        int listeners = PhoneStateListener.LISTEN_CELL_LOCATION |
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

        // LISTEN_CELL_INFO, which drives onCellInfoChanged, is requested only from API 17, the
        // same level buildCellListFromInfo requires.
        if (Build.VERSION.SDK_INT >= 17) {
            listeners = listeners | PhoneStateListener.LISTEN_CELL_INFO;
        }

        try {
            // If the listener has not been created yet, nothing is registered and false is
            // returned.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, listeners);
                result = true;
            }
        } catch (Exception e) {
            Logger.error("syscellprd", "", e);
        }
        return result;
    }

    @Override
    public boolean removeListener(CellListener cellListener) {
        // Unregistering requires only coarse location permission.
        if (!PermissionHelper.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
            Logger.warn("syscellprd", "removeCellStatusListener: no loc permission");
            return false;
        }

        try {
            if (phoneStateListener != null) {
                // LISTEN_NONE cancels every event registered by addListener; true is returned even
                // if this call throws.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            Logger.error("syscellprd", "", e);
        }
        return true;
    }

    @Override
    public boolean isReady() {
        if (!PermissionHelper.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            Logger.warn("syscellprd", "requestCellUpdate: no loc permission");
            return false;
        }

        boolean result = false;
        try {
            // On Android 10 and up this asks for fresh cell info, and true means only that the
            // request was sent. The answer arrives later in cellInfoCallback on
            // LocationExecutor.executor and reaches the listener through notifyListener. On older
            // releases false is returned and no request is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                telephonyManager.requestCellInfoUpdate(LocationExecutor.executor, cellInfoCallback);
                result = true;
            }
        } catch (Exception e) {
            Logger.error("syscellprd", "", e);
        }
        return result;
    }

    @Override
    public int getNetworkType() {
        // 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN, which is returned when the call throws.
        int networkType = 0;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            Logger.error("syscellprd", "", e);
        }
        return networkType;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getCellCount() {
        // Classifies the active network: 2 for Wi-Fi, 1 for mobile data, and 0 for no active
        // network, any other type, or an exception. getSignalLevel branches on these values.
        int result = 0;
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 1;
                }
            }
            return 0;
        } catch (Exception e) {
            Logger.error("syscellprd", "", e);
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int getSignalLevel() {
        // Starts at 10 and keeps that value when there is no active Wi-Fi or mobile network, when
        // the mobile type is not listed below, or when reading the type throws. Wi-Fi yields 20,
        // and mobile data yields 12 to 15 by radio technology; for example, active mobile data on
        // LTE gives 14.
        int result = 10;
        int count = getCellCount();
        if (count == 2) {
            result = 20;
        } else if (count == 1) {
            try {
                int networkType = telephonyManager.getNetworkType();
                switch (networkType) {
                    // GPRS, EDGE, GSM, iDEN and the CDMA 1x technologies map to 12.
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        result = 12;
                        break;
                    // EVDO, eHRPD, the HSPA variants, UMTS and TD-SCDMA map to 13.
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        result = 13;
                        break;
                    // LTE, IWLAN and type 19 map to 14, and NR maps to 15.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19: // LTE carrier aggregation, not public in the SDK
                        result = 14;
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        result = 15;
                        break;
                }
            } catch (Exception e) {
                Logger.error("syscellprd", "", e);
            }
        }
        return result;
    }


    //------------------------------internal class-------------------------------

    private class CellStateListener extends PhoneStateListener {

        @Override
        public void onCellLocationChanged(final CellLocation location) {
            // Drops events that arrive within 500 ms of the last accepted update. For example,
            // with lastUpdateTime at 1000, an event at 1400 is ignored and one at 1500 passes,
            // because 1500 - 1000 is not below 500.
            if (AppHub.getClock().elapsedMillis() - lastUpdateTime < 500) {
                return;
            }

            // The timestamp is set before the background work runs, so the throttle counts from
            // when an event is accepted, not from when it is delivered.
            lastUpdateTime = AppHub.getClock().elapsedMillis();
            // getAllCellInfo and the conversion run on SignalExecutor, off the listener's looper
            // thread.
            SignalExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<CellInfo> list = null;
                    try {
                        // Only SecurityException is caught here; with a null list, only the
                        // location passed to this callback is converted.
                        list = telephonyManager.getAllCellInfo();
                    } catch (SecurityException e) {
                        Logger.error("syscellprd", "", e);
                    }
                    List<CellBase> result = buildCellList(list, location);
                    // Empty results are not delivered, so a callback that yields no cells leaves
                    // the listener untouched.
                    if (result != null && result.size() > 0 && listener != null) {
                        listener.onCells(result);
                        // Each delivered list is also dispatched on EventHub with event id 2L.
                        EventHub.dispatch(2L, result);
                    }
                }
            });
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            if (listener != null) {
                // Any data connection state change resets the listener, whatever the state value.
                listener.reset();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signal) {
            // Stored even when no listener is registered, so later legacy-location holders can
            // carry a signal strength.
            signalStrength = signal;
            if (signal != null && listener != null) {
                // GSM ASU is converted to dBm with asuToDbm, and CDMA is already in dBm. LTE dBm
                // is read by reflection from the getLteDbm method only below API 29; otherwise, or
                // when reflection fails, lte stays 99.
                int gsm = asuToDbm(signal.getGsmSignalStrength());
                int cdma = signal.getCdmaDbm();
                int lte = 99;
                if (Build.VERSION.SDK_INT < 29) {
                    try {
                        Method getLteDbm = SignalStrength.class.getDeclaredMethod("getLteDbm");
                        lte = (int) getLteDbm.invoke(signal);
                    } catch (Exception e) {
                        Logger.reportError(e);
                    }
                }
                listener.onUpdate(gsm, cdma, lte);
            }
        }

        @Override
        public void onCellInfoChanged(final List<CellInfo> allCellInfo) {
            // Same 500 ms throttle as onCellLocationChanged, sharing lastUpdateTime.
            if (AppHub.getClock().elapsedMillis() - lastUpdateTime < 500) {
                return;
            }

            lastUpdateTime = AppHub.getClock().elapsedMillis();
            SignalExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Both exception kinds are logged, and the cells are then built from
                    // allCellInfo alone.
                    CellLocation cell = null;
                    try {
                        cell = telephonyManager.getCellLocation();
                    } catch (SecurityException e) {
                        Logger.error("syscellprd", "", e);
                    } catch (Exception e) {
                        Logger.error("syscellprd", "", e);
                    }

                    List<CellBase> result = buildCellList(allCellInfo, cell);
                    if (result != null && result.size() > 0 && listener != null) {
                        listener.onCells(result);
                        EventHub.dispatch(2L, result);
                    }
                }
            });
        }
    }

    /**
     * Set in the constructor only on Android 10 and up; isReady passes it to
     * requestCellInfoUpdate.
     */
    private TelephonyManager.CellInfoCallback cellInfoCallback;

    /**
     * Merges two sources into a new list: holders from the CellInfo list first, then the holder
     * from the legacy CellLocation. Either argument may be null; when neither yields a cell the
     * result is an empty list, never null.
     */
    private List<CellBase> buildCellList(List<CellInfo> list, CellLocation location) {
        List<CellBase> result = new ArrayList<>();

        if (list != null) {
            List<CellBase> retList = buildCellListFromInfo(list);
            if (retList != null) {
                result.addAll(retList);
            }
        }

        if (location != null) {
            List<CellBase> retList = buildCellListFromLocation(location, signalStrength);
            if (retList != null) {
                result.addAll(retList);
            }
        }
        return result;
    }

    private void notifyListener(List<CellBase> result) {
        // Same 500 ms throttle as the PhoneStateListener callbacks, but it runs on the calling
        // thread, which for the CellInfoCallback is LocationExecutor.executor.
        if (AppHub.getClock().elapsedMillis() - lastUpdateTime < 500) {
            return;
        }
        lastUpdateTime = AppHub.getClock().elapsedMillis();
        if (result != null && result.size() > 0 && listener != null) {
            listener.onCells(result);
            EventHub.dispatch(2L, result);
        }
    }

    /**
     * Converts a legacy CellLocation into at most one holder, taking MCC and MNC from the network
     * operator string because CellLocation carries neither. Any other CellLocation subtype, or any
     * Throwable, yields an empty list.
     */
    private List<CellBase> buildCellListFromLocation(CellLocation cellLocation, SignalStrength signalStrength) {
        List<CellBase> result = new ArrayList<>();
        try {
            String operator = getOperator();
            String[] mccAndMnc = splitMccMnc(operator);
            if (cellLocation instanceof GsmCellLocation) {
                CellScanResult sb = new CellScanResult(true, false);
                sb.mcc = mccAndMnc[0];
                sb.mnc = mccAndMnc[1];
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                sb.lac = gsmCellLocation.getLac();
                sb.cid = gsmCellLocation.getCid();
                // getPsc is available from API 9.
                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    sb.psc = gsmCellLocation.getPsc();
                }
                if (signalStrength != null) {
                    int asu = signalStrength.getGsmSignalStrength();
                    // An ASU of 99 means unknown, so it is stored as Integer.MAX_VALUE rather than
                    // converted; otherwise, for example, ASU 15 becomes 15 * 2 - 113 = -83 dBm.
                    sb.signalStrength = asu == 99 ? Integer.MAX_VALUE : asuToDbm(asu);
                }
                // Stamped with the clock's currentMillis at build time, because CellLocation has
                // no timestamp of its own.
                sb.lastUpdateSystemMills = AppHub.getClock().currentMillis();
                result.add(sb);
            } else if (cellLocation instanceof CdmaCellLocation) {
                // CDMA legacy locations go into a WifiScanResult, the same holder type
                // buildCellListFromInfo uses for CellInfoCdma.
                WifiScanResult sb = new WifiScanResult(true, false);
                sb.mcc = mccAndMnc[0];
                sb.mnc = mccAndMnc[1];

                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                sb.latitude = cdmaCellLocation.getBaseStationLatitude();
                sb.longitude = cdmaCellLocation.getBaseStationLongitude();
                sb.sid = cdmaCellLocation.getSystemId();
                sb.nid = cdmaCellLocation.getNetworkId();
                sb.bid = cdmaCellLocation.getBaseStationId();
                // The signal is the CDMA dBm from the shared SignalStrength and is left unset
                // until one has been received.
                if (signalStrength != null) {
                    sb.signalStrength = signalStrength.getCdmaDbm();
                }
                sb.lastUpdateSystemMills = AppHub.getClock().currentMillis();
                result.add(sb);
            }
        } catch (Throwable e) {
            Logger.error("syscellprd", "", e);
        }
        return result;
    }

    @SuppressLint("WrongConstant")
    private List<CellBase> buildCellListFromInfo(List<CellInfo> list) {
        List<CellBase> result = new ArrayList<>();
        try {
            // Returns null rather than an empty list below API 17, where CellInfo is not
            // available, and for a null or empty list; buildCellList skips a null result.
            if (Build.VERSION.SDK_INT < 17 || list == null || list.size() <= 0) {
                return null;
            }
            // Operator MCC and MNC are fetched once per call. Only the CDMA branch and the
            // TD-SCDMA fallback use them, because GSM, WCDMA and LTE identities supply their own
            // codes and NR falls back to "0".
            String operator = getOperator();
            String[] mccAndMnc = splitMccMnc(operator);

            // Each CellInfo maps to one holder type. Unmatched subtypes are skipped, as are WCDMA
            // below API 18 and TD-SCDMA or NR below API 29. A Throwable in any entry ends the loop
            // but keeps the holders already added.
            for (CellInfo ci : list) {
                CellBase sb = null;

                if (ci instanceof CellInfoCdma) {
                    CellInfoCdma cdma = (CellInfoCdma) ci;
                    CellIdentityCdma identity = cdma.getCellIdentity();
                    WifiScanResult cdmaSb = new WifiScanResult(cdma.isRegistered(), true);
                    cdmaSb.mcc = mccAndMnc[0];
                    cdmaSb.mnc = mccAndMnc[1];
                    cdmaSb.latitude = identity.getLatitude();
                    cdmaSb.longitude = identity.getLongitude();
                    cdmaSb.sid = identity.getSystemId();
                    cdmaSb.nid = identity.getNetworkId();
                    cdmaSb.bid = identity.getBasestationId();
                    // Signal and ASU come from the CDMA signal object. The timestamp uses
                    // getTimestampMillis from API 30 and getTimeStamp before it, and connection
                    // status is recorded only from API 28, the same pattern the branches below
                    // follow.
                    cdmaSb.signalStrength = cdma.getCellSignalStrength().getCdmaDbm();
                    cdmaSb.asuLevel = cdma.getCellSignalStrength().getAsuLevel();
                    if (Build.VERSION.SDK_INT >= 30) {
                        cdmaSb.timeMillis = cdma.getTimestampMillis();
                    } else {
                        cdmaSb.timeMillis = cdma.getTimeStamp();
                    }
                    if (Build.VERSION.SDK_INT >= 28) {
                        cdmaSb.limit = cdma.getCellConnectionStatus();
                    }
                    sb = cdmaSb;
                    result.add(sb);
                } else if (ci instanceof CellInfoGsm) {
                    CellInfoGsm gsm = (CellInfoGsm) ci;
                    CellIdentityGsm identity = gsm.getCellIdentity();
                    CellScanResult gsmSb = new CellScanResult(gsm.isRegistered(), true);
                    sb = gsmSb;
                    // getMcc and getMnc return ints, so String.valueOf drops any leading zero; for
                    // example, an MNC of 01 is stored as "1".
                    gsmSb.mcc = String.valueOf(identity.getMcc());
                    gsmSb.mnc = String.valueOf(identity.getMnc());
                    gsmSb.lac = identity.getLac();
                    gsmSb.cid = identity.getCid();
                    gsmSb.signalStrength = gsm.getCellSignalStrength().getDbm();
                    gsmSb.asuLevel = gsm.getCellSignalStrength().getAsuLevel();
                    // ARFCN and BSIC need API 24, and timing advance needs API 26.
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        gsmSb.arfcn = identity.getArfcn();
                        gsmSb.bsic = identity.getBsic();
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        gsmSb.timingAdvance = gsm.getCellSignalStrength().getTimingAdvance();
                    }
                    if (Build.VERSION.SDK_INT >= 30) {
                        gsmSb.timeMillis = gsm.getTimestampMillis();
                    } else {
                        gsmSb.timeMillis = gsm.getTimeStamp();
                    }
                    if (Build.VERSION.SDK_INT >= 28) {
                        gsmSb.limit = gsm.getCellConnectionStatus();
                    }
                    result.add(sb);
                } else if (Build.VERSION.SDK_INT >= 18 && ci instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) ci;
                    CellIdentityWcdma identity = wcdma.getCellIdentity();
                    // WCDMA cells go into a BeaconScanResult with LAC, CID and PSC, plus the
                    // UARFCN from API 24.
                    BeaconScanResult wcdmaSb = new BeaconScanResult(wcdma.isRegistered(), true);
                    sb = wcdmaSb;
                    wcdmaSb.mcc = String.valueOf(identity.getMcc());
                    wcdmaSb.mnc = String.valueOf(identity.getMnc());
                    wcdmaSb.lac = identity.getLac();
                    wcdmaSb.cid = identity.getCid();
                    wcdmaSb.psc = identity.getPsc();
                    wcdmaSb.signalStrength = wcdma.getCellSignalStrength().getDbm();
                    wcdmaSb.asuLevel = wcdma.getCellSignalStrength().getAsuLevel();
                    if (Build.VERSION.SDK_INT >= 24) {
                        wcdmaSb.uarfcn = identity.getUarfcn();
                    }
                    if (Build.VERSION.SDK_INT >= 30) {
                        wcdmaSb.timeMillis = wcdma.getTimestampMillis();
                    } else {
                        wcdmaSb.timeMillis = wcdma.getTimeStamp();
                    }
                    if (Build.VERSION.SDK_INT >= 28) {
                        wcdmaSb.limit = wcdma.getCellConnectionStatus();
                    }
                    result.add(sb);
                } else if (ci instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) ci;
                    CellIdentityLte identity = lte.getCellIdentity();
                    // LTE holders take TAC, CI and PCI; the EARFCN needs API 24.
                    GpsScanResult lteSb = new GpsScanResult(lte.isRegistered());
                    lteSb.mcc = String.valueOf(identity.getMcc());
                    lteSb.mnc = String.valueOf(identity.getMnc());
                    lteSb.tac = identity.getTac();
                    lteSb.ci = identity.getCi();
                    lteSb.pci = identity.getPci();
                    lteSb.signalStrength = lte.getCellSignalStrength().getDbm();
                    lteSb.asuLevel = lte.getCellSignalStrength().getAsuLevel();
                    if (Build.VERSION.SDK_INT >= 24) {
                        lteSb.earfcn = identity.getEarfcn();
                    }
                    if (Build.VERSION.SDK_INT >= 17) {
                        lteSb.timingAdvance = lte.getCellSignalStrength().getTimingAdvance();
                    }
                    if (Build.VERSION.SDK_INT >= 30) {
                        lteSb.timeMillis = lte.getTimestampMillis();
                    } else {
                        lteSb.timeMillis = lte.getTimeStamp();
                    }
                    if (Build.VERSION.SDK_INT >= 28) {
                        lteSb.limit = lte.getCellConnectionStatus();
                    }
                    sb = lteSb;
                    result.add(sb);
                } else if (Build.VERSION.SDK_INT >= 29 && ci instanceof CellInfoTdscdma) {
                    CellInfoTdscdma cdma = (CellInfoTdscdma) ci;
                    CellIdentityTdscdma identity = cdma.getCellIdentity();
                    CellSignalStrengthTdscdma signalStrengthTdscdma = cdma.getCellSignalStrength();
                    ApScanResult cdmaSb = new ApScanResult(cdma.isRegistered());
                    // When LocationFormatter.isEmpty reports the identity's MCC or MNC string as
                    // empty, the operator-derived value is used instead.
                    if (LocationFormatter.isEmpty(identity.getMccString())) {
                        cdmaSb.mcc = mccAndMnc[0];
                    } else {
                        cdmaSb.mcc = String.valueOf(identity.getMccString());
                    }
                    if (LocationFormatter.isEmpty(identity.getMncString())) {
                        cdmaSb.mnc = mccAndMnc[1];
                    } else {
                        cdmaSb.mnc = String.valueOf(identity.getMncString());
                    }
                    cdmaSb.cid = identity.getCid();
                    cdmaSb.cpid = identity.getCpid();
                    cdmaSb.lac = identity.getLac();
                    cdmaSb.uarfcn = identity.getUarfcn();
                    cdmaSb.asuLevel = signalStrengthTdscdma.getAsuLevel();
                    // RSCP is stored as the signal strength for TD-SCDMA.
                    cdmaSb.signalStrength = signalStrengthTdscdma.getRscp();
                    if (Build.VERSION.SDK_INT >= 30) {
                        cdmaSb.timeMillis = cdma.getTimestampMillis();
                    } else {
                        cdmaSb.timeMillis = cdma.getTimeStamp();
                    }
                    if (Build.VERSION.SDK_INT >= 28) {
                        cdmaSb.limit = cdma.getCellConnectionStatus();
                    }
                    sb = cdmaSb;
                    result.add(sb);
                } else if (Build.VERSION.SDK_INT >= 29
                        && ci instanceof CellInfoNr) {
                    CellInfoNr cdma = (CellInfoNr) ci;
                    // The casts narrow the generic CellIdentity and CellSignalStrength that
                    // CellInfoNr returns.
                    CellIdentityNr identity = (CellIdentityNr) cdma.getCellIdentity();
                    CellSignalStrengthNr signalStrengthTdscdma = (CellSignalStrengthNr) cdma.getCellSignalStrength();
                    SensorScanResult cdmaSb = new SensorScanResult(cdma.isRegistered());
                    // Unlike TD-SCDMA, a missing NR MCC or MNC becomes "0" rather than the
                    // operator-derived value.
                    if (LocationFormatter.isEmpty(identity.getMccString())) {
                        cdmaSb.mcc = "0";
                    } else {
                        cdmaSb.mcc = String.valueOf(identity.getMccString());
                    }
                    if (LocationFormatter.isEmpty(identity.getMncString())) {
                        cdmaSb.mnc = "0";
                    } else {
                        cdmaSb.mnc = String.valueOf(identity.getMncString());
                    }
                    cdmaSb.tac = identity.getTac();
                    // Integer.MAX_VALUE is Android's value for an unavailable TAC. On Huawei
                    // devices getNrTac then tries the vendor method, and the TAC stays
                    // Integer.MAX_VALUE if that fails.
                    if (cdmaSb.tac == Integer.MAX_VALUE && ManufacturerUtil.isHuawei()) {
                        cdmaSb.tac = getNrTac(identity);
                    }
                    cdmaSb.pci = identity.getPci();
                    cdmaSb.nci = identity.getNci();
                    // SS-RSRP is stored in ssRsrp, and signalStrength is not set for NR cells.
                    cdmaSb.ssRsrp = signalStrengthTdscdma.getSsRsrp();
                    cdmaSb.asuLevel = signalStrengthTdscdma.getAsuLevel();
                    cdmaSb.nrarfcn = identity.getNrarfcn();
                    if (Build.VERSION.SDK_INT >= 30) {
                        cdmaSb.timeMillis = cdma.getTimestampMillis();
                    } else {
                        cdmaSb.timeMillis = cdma.getTimeStamp();
                    }
                    if (Build.VERSION.SDK_INT >= 28) {
                        cdmaSb.limit = cdma.getCellConnectionStatus();
                    }
                    sb = cdmaSb;
                    result.add(sb);
                }

                // Overwrites lastUpdateSystemMills for every matched cell with getTimeStamp, which
                // is in nanoseconds since boot, divided down to milliseconds; for example,
                // 12,345,000,000 ns becomes 12,345 ms. The legacy-location holders are stamped
                // with currentMillis instead.
                if (sb != null) {
                    sb.lastUpdateSystemMills = ci.getTimeStamp() / 1000000;
                }
            }
        } catch (Throwable e) {
            Logger.error("syscellprd", "", e);
        }

        return result;
    }

    /**
     * Applies the GSM mapping dBm = 2 * ASU - 113; for example, ASU 0 gives -113 and ASU 31 gives
     * -51.
     */
    public int asuToDbm(int asu) {
        return asu * 2 - 113;
    }

    /**
     * The first three characters become the MCC and the rest the MNC, so "46001" gives ["460",
     * "01"], while a three-character string such as "123" gives the default pair.
     */
    private String[] splitMccMnc(String operator) {
        if (LocationFormatter.isEmpty(operator) || operator.length() < 4) {
            return defaultMccMnc;
        }
        return new String[]{operator.substring(0, 3), operator.substring(3)};
    }

    @Override
    public String getOperator() {
        // Returns TelephonyManager's network operator, MCC followed by MNC in one string, which is
        // the form splitMccMnc expects.
        return telephonyManager.getNetworkOperator();
    }

    /**
     * On Huawei devices, reads the TAC from the vendor getHwTac method by reflection. It returns
     * Integer.MAX_VALUE on other devices or when reflection fails, so the caller keeps its
     * unavailable value.
     */
    private int getNrTac(CellIdentityNr cellInfoNr) {
        if (ManufacturerUtil.isHuawei()) {
            try {
                return ReflectionUtil.invokeMethodInt(cellInfoNr, "getHwTac");
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }
        return Integer.MAX_VALUE;
    }
}
