/*
 * Collects nearby cell-tower readings from the Android telephony service and hands them to one
 * registered CellListener. Readings arrive three ways: PhoneStateListener callbacks after
 * addListener, the one-shot CellInfoCallback that isReady requests on Android Q and later, and
 * direct polling through getCells. Each path merges a CellInfo list and an optional legacy
 * CellLocation in buildCellList, with fetchCellLocation deciding whether the legacy location is
 * needed. The cell callbacks share lastUpdateTime, so bursts within 500 ms produce one delivery,
 * and the last SignalStrength seen is kept for parsing the legacy location. The class also reports
 * network type, the kind of active connection and a coarse signal level.
 */
package com.amap.location.signal.impl.bluetooth;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.signal.impl.util.SignalUtils;
import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.location.signal.impl.util.ThreadHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.CloudConfig;
import com.amap.location.support.util.LocationExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CellInfoMonitor implements CellSource {
    private static final String LOG_TAG = "syscellprd";

    /**
     * Created in the constructor, possibly later on the worker thread, so it can still be null
     * when addListener or removeListener runs; both skip it while it is null.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Built only on Android Q and later; isReady passes it to requestCellInfoUpdate, so on older
     * releases it stays null and is never used.
     */
    private TelephonyManager.CellInfoCallback cellInfoCallback;
    /**
     * The single consumer of results; addListener replaces it, and every delivery path checks it
     * for null before calling it.
     */
    private CellListener cellListener;
    /**
     * Latest value from onSignalStrengthsChanged, possibly null, handed to the legacy location
     * parser in buildCellList.
     */
    private SignalStrength signalStrength;
    /**
     * Clock time of the last accepted cell callback, shared by onCellInfo, onCellLocationChanged
     * and onCellInfoChanged, so a burst mixing any of them within 500 ms yields a single delivery.
     */
    private long lastUpdateTime = 0;
    /**
     * Defaults to true and can be overridden from cloud config; when true, fetchCellLocation skips
     * the legacy location if any CellInfo entry is registered.
     */
    private boolean preferNewApi = true;//whether priority use new api type

    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    /**
     * Order matters: services are fetched first because every callback built here uses
     * telephonyManager, and the cloud flag is read last, so a failure there only leaves
     * preferNewApi at true.
     */
    public CellInfoMonitor() {
        telephonyManager = SystemServiceHelper.getTelephonyManager();
        connectivityManager = SystemServiceHelper.getConnectivityManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfoList) {
                    //1.protect quick change callback
                    if (AppHub.getClock().now() - lastUpdateTime < 500) {
                        return;
                    }
                    // The stamp is taken before the list is built, so the window starts at
                    // acceptance; for example, accepted at t=1000, a callback at t=1400 is dropped
                    // and one at t=1500 passes, since 500 is not below 500.
                    lastUpdateTime = AppHub.getClock().now();
                    //2.fetch cell
                    CellLocation cell = fetchCellLocation(cellInfoList);
                    // Runs directly on the executor that isReady gave to requestCellInfoUpdate, so
                    // no further thread hop is made here.
                    List<CellBase> cells = buildCellList(cellInfoList, cell);
                    //3.deliver result
                    if (cells != null && cells.size() > 0 && cellListener != null) {
                        cellListener.onCells(cells);
                        // The same list also goes out through EventHub, matching the other two
                        // delivery paths.
                        EventHub.dispatch(2L, cells);
                    }
                }
            };
        }
        // the listener needs a looper, create it on the worker thread if the current thread has none
        if (AppHub.getThreadManager().getContext() == null) {
            // The Runnable runs later on the worker thread, so phoneStateListener stays null until
            // it has executed.
            AppHub.getThreadManager().createHandler(AppHub.getWorkerThread(), null).submit(new Runnable() {
                @Override
                public void run() {
                    phoneStateListener = new PhoneCellListener();
                }
            });
        } else {
            phoneStateListener = new PhoneCellListener();
        }
        try {
            JSONObject jsonObject = CloudConfig.getBasicConfig();
            if (jsonObject != null) {
                // A missing "sys_priorityNewApi" key keeps the current value; any parsing
                // exception is reported and leaves the default.
                preferNewApi = jsonObject.optBoolean("sys_priorityNewApi", preferNewApi);
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    /**
     * Receives the telephony events that addListener subscribes to; the two cell callbacks are
     * throttled and move list building onto ThreadHelper's executor.
     */
    private class PhoneCellListener extends PhoneStateListener {

        @Override
        public void onCellLocationChanged(CellLocation location) {
            //1.protect quick change callback
            if (AppHub.getClock().now() - lastUpdateTime < 500) {
                return;
            }
            lastUpdateTime = AppHub.getClock().now();
            //2.get cellinfo from cell location and telephony manager
            ThreadHelper.getExecutor().execute(new Runnable() {//need to run it async
                @Override
                public void run() {
                    List<CellInfo> cellInfos = null;
                    try {
                        // getAllCellInfo can throw without permission; cellInfos then stays null
                        // and only the location passed to the callback is parsed.
                        cellInfos = telephonyManager.getAllCellInfo();
                    } catch (SecurityException e) {
                        Logger.verboseWithThrowable(LOG_TAG, "", e);
                    } catch (Exception e) {
                        Logger.verboseWithThrowable(LOG_TAG, "", e);
                    }
                    // Uses the callback's own location instead of fetchCellLocation, so
                    // preferNewApi has no effect on this path.
                    List<CellBase> cells = buildCellList(cellInfos, location);
                    //3.deliver result
                    if (cells != null && cells.size() > 0 && cellListener != null) {
                        cellListener.onCells(cells);
                        EventHub.dispatch(2L, cells);
                    }
                }
            });
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            // A data connection change only resets the listener's state; no cells are delivered
            // here.
            if (cellListener != null) {
                cellListener.reset();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength sss) {
            // use signal strength in updating cell info
            signalStrength = sss;

            // The field is assigned before this check, so a null reading also clears the strength
            // used for later legacy parsing.
            if (sss == null) {
                return;
            }
            try {

                if (cellListener != null) {
                    // GSM strength arrives in ASU and is converted to dBm; the CDMA value is
                    // already in dBm.
                    int gsmSignal = SignalUtils.asuToDbm(sss.getGsmSignalStrength());
                    int cdmaSignal = sss.getCdmaDbm();

                    // 99 stays in place on Q and later, where reflection is not attempted, and
                    // whenever the reflective call fails.
                    int lteSignal = 99;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//hidden method, read it by reflection
                        try {
                            Method method = SignalStrength.class.getDeclaredMethod("getLteDbm");
                            // If the hidden method returns null, unboxing throws inside this try,
                            // so lteSignal keeps 99.
                            lteSignal = (Integer) method.invoke(sss);
                        } catch (Exception e) {
                            Logger.reportError(e);
                        }
                    }
                    cellListener.onUpdate(gsmSignal, cdmaSignal, lteSignal);
                }
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfos) {
            //1.protect quick change callback
            if (AppHub.getClock().now() - lastUpdateTime < 500) {
                return;
            }
            lastUpdateTime = AppHub.getClock().now();
            //2.get cellinfo from cell location and telephony manager
            ThreadHelper.getExecutor().execute(new Runnable() {//need to run it async
                @Override
                public void run() {
                    //fetch cell
                    CellLocation cell = fetchCellLocation(cellInfos);
                    List<CellBase> cells = buildCellList(cellInfos, cell);
                    //3.deliver result
                    if (cells != null && cells.size() > 0 && cellListener != null) {
                        cellListener.onCells(cells);
                        EventHub.dispatch(2L, cells);
                    }
                }
            });
        }

    }

    /**
     * Returns the legacy CellLocation only when it adds something: with preferNewApi on and a
     * non-empty list, only if no entry is registered; otherwise it always asks telephony. Example:
     * one registered LTE cell with the flag on gives null, so only CellInfo is used; the same list
     * with the flag off gives both. Missing fine-location permission or an exception gives null.
     */
    private CellLocation fetchCellLocation(List<CellInfo> cellInfoList) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug(LOG_TAG, "getCellLocation: no loc permission");
            return null;
        }
        try {
            if (preferNewApi && cellInfoList != null && cellInfoList.size() > 0) {
                boolean hasConnected = false;
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo != null && cellInfo.isRegistered()) {
                        hasConnected = true;
                        break;
                    }
                }
                if (!hasConnected) {
                    return telephonyManager.getCellLocation();
                }
            } else {
                return telephonyManager.getCellLocation();
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        }
        // Also reached when a registered entry was found, meaning the CellInfo list alone is used.
        return null;
    }

    @Override
    public List<CellBase> getCells() {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug(LOG_TAG, "getCellList: no loc permission");
            return new ArrayList<CellBase>();
        }
        try {
            List<CellInfo> cellinfos = telephonyManager.getAllCellInfo();
            CellLocation cell = fetchCellLocation(cellinfos);
            return buildCellList(cellinfos, cell);
        } catch (SecurityException e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        }
        return null;
    }

    @Override
    public boolean addListener(CellListener cellListener, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug(LOG_TAG, "addCellStatusListener: no loc permission");
            return false;
        }
        this.cellListener = cellListener;
        boolean isSuccess = false;
        try {
            int level = PhoneStateListener.LISTEN_CELL_INFO
                    | PhoneStateListener.LISTEN_CELL_LOCATION
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                level = PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                        | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && !PermissionUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    Logger.debug(LOG_TAG, "no phone state");
                    level = PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
                }
            }
            // False while the worker thread has not yet created the phone listener, which makes
            // addListener return false.
            if (null != phoneStateListener) {
                telephonyManager.listen(phoneStateListener, level);
                isSuccess = true;
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        }
        return isSuccess;
    }

    @Override
    public boolean removeListener(CellListener cellListener) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger.debug(LOG_TAG, "removeCellStatusListener: no loc permission");
            return false;
        }

        try {
            if (null != phoneStateListener) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        }
        return true;
    }

    @Override
    public boolean isReady() {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug(LOG_TAG, "requestCellUpdate: no loc permission");
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                telephonyManager.requestCellInfoUpdate(LocationExecutor.executor, cellInfoCallback);
                return true;
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        }
        return false;
    }

    @Override
    public int getNetworkType() {
        try {
            return telephonyManager.getNetworkType();
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return 0;
    }
    @Override
    public int getCellCount() {
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 2;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 1;
                }
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOG_TAG, "", e);
        }
        return 0;
    }

    @Override
    public int getSignalLevel() {
        int cellNum = getCellCount();
        if (cellNum == 2) {
            return 20;
        } else if (cellNum == 1) {
            try {
                switch (getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:

                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return 12;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:

                    case TelephonyManager.NETWORK_TYPE_HSUPA:

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case 17:
                        return 13;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case 18:
                    case 19:
                        return 14;
                    case 20:
                        return 15;
                    default:
                        return 17;
                }

            } catch (Exception e) {
                Logger.verboseWithThrowable(LOG_TAG, "", e);
                // Only an exception inside the switch lands here; getNetworkType catches its own
                // failures.
                return 10;
            }

        }
        //没有网络，但是CellLocation不一定取不到，信号不能确定
        return 10;
    }

    /**
     * parse cell info and cell location into cell list, with receipt signal strength
     */
    private List<CellBase> buildCellList(List<CellInfo> cellInfos, CellLocation cellLocation) {
        // CellInfo-derived entries come first and legacy-location entries after; the two lists are
        // concatenated without merging, and the result is never null, empty when both inputs are
        // null.
        List<CellBase> cellBases = new ArrayList<>();

        if (null != cellInfos) {
            List<CellBase> fetchCells = SignalUtils.getCellsFromInfo(cellInfos, getOperator());
            if (null != fetchCells) {
                cellBases.addAll(fetchCells);
            }
        }

        if (null != cellLocation) {
            List<CellBase> fetchCells = SignalUtils.getCellsFromLocation(
                    cellLocation,
                    signalStrength,
                    getOperator());
            if (null != fetchCells) {
                cellBases.addAll(fetchCells);
            }
        }

        return cellBases;
    }

    @Override
    public String getOperator() {

        // Queried afresh on each call, so buildCellList may read the operator twice for one list.
        return telephonyManager.getNetworkOperator();
    }

}
