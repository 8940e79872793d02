/*
 * Static helpers that read cell-network state from TelephonyManager and turn failures into log
 * entries and fallback values. getCellLocation fetches the current cell and, when the SIM is
 * ready, sets the shared permissionDenied flag using isZeroCid, getCid2 and isInAirplaneMode. The
 * other helpers return the full cell list, test a CellEvent's ids against fixed ranges, split the
 * operator code into country and network numbers, and check SIM readiness.
 */
package com.tencent.nlp_base.location.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.CellEvent;
import com.tencent.nlp_base.log.LogFacade;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public final class CellUtils {

    /**
     * Shared, unsynchronized state written by getCellLocation; when the SIM is not ready it keeps
     * the value from an earlier call.
     */
    public static boolean permissionDenied;
    private static final String TAG = "CellUtils";

    /**
     * Reads the airplane-mode setting from the global table on API 17 and later, from the system
     * table before; any failure is logged and treated as not in airplane mode.
     */
    @SuppressLint("NewApi")
    private static boolean isInAirplaneMode(Context context) {
        boolean b = false;
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            try {
                int isAirPlaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
                b = isAirPlaneMode == 1;
                LogFacade.infoWithCode(TAG, "CellUtils -> AIRPLANE_MODE_ON : " + b, -1, false);
                return b;
            }catch (Exception e){
                LogFacade.errorWithThrowable(TAG, "CellUtils -> isInAirPlaneMode -> exception", e);
            }catch (Error e){
                LogFacade.errorWithThrowable(TAG, "CellUtils -> isInAirPlaneMode -> error", e);
            }
        }else{
            try {
                int isAirPlaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
                b = isAirPlaneMode == 1;
                LogFacade.infoWithCode(TAG, "CellUtils -> AIRPLANE_MODE_ON2 : " + b, -1, false);
                return b;
            }catch (Exception e){
                LogFacade.errorWithThrowable(TAG, e.toString(), e);
            }
        }
        return b;
    }

    /**
     * Returns the platform's cell list, or the immutable Collections.EMPTY_LIST when there is no
     * manager, the platform returns null, or the call throws.
     */
    @SuppressLint("NewApi")
    public static List<CellInfo> getAllCellInfos(AppContext context) {
        try {
            if (context.telephonyManager != null) {
                List<CellInfo> cellInfos = context.telephonyManager.getAllCellInfo();
                if (cellInfos != null) {
                    LogFacade.infoWithCode(TAG, "CellUtils -> getAllCellInfo : " + cellInfos.size(), -1, false);
                    return cellInfos;
                }
            }
        } catch (Throwable e){
            LogFacade.errorWithThrowable(TAG, "CellUtils -> getCellInfosQuietly -> cannot get cell location", e);
        }
        return (List<CellInfo>) Collections.EMPTY_LIST;
    }

    /**
     * Falls back to CellLocation.getEmpty() when there is no manager or the query throws; a throw
     * also sets permissionDenied.
     */
    public static CellLocation getCellLocation(AppContext context) {
        TelephonyManager telephonyManager = context.telephonyManager;
        if (telephonyManager == null) {
            return CellLocation.getEmpty();
        }
        try {
            CellLocation location = telephonyManager.getCellLocation();
            LogFacade.infoWithCode(TAG, "CellUtils -> getCellLocation : " + location, -1, false);
            boolean simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            LogFacade.infoWithCode(TAG, "CellUtils -> SIM_STATE_READY : " + simReady, -1, false);
            if (simReady) {
                // Not denied when the location is non-null, is not a GSM cell with cid and lac
                // both 0, and has a cid of at least 0, or when airplane mode is on. Example: a GSM
                // cell with cid 0 and lac 0 counts as denied unless airplane mode is on.
                permissionDenied = !((location != null && !isZeroCid(location) && getCid2(location) >= 0) || isInAirplaneMode(context.context));
            }
            if (permissionDenied) {
                LogFacade.error(TAG, "CellUtils -> getCellLocationQuietly -> location permission denied!");
            }
            return location;
        }catch (Exception e){
            LogFacade.errorWithThrowable(TAG, "CellUtils -> getCellLocationQuietly -> cannot get cell location", e);
            permissionDenied = true;
        }
        return CellLocation.getEmpty();
    }

    /**
     * Gives the CDMA base station id, else the GSM cid; any other type fails the cast and gives
     * -1.
     */
    private static int getCid2(CellLocation location) {
        if (location instanceof CdmaCellLocation) {
            int cid = ((CdmaCellLocation) location).getBaseStationId();
            LogFacade.infoWithCode(TAG, "CellUtils -> CdmaCellLocation cid: " + cid, -1, false);
            return cid;
        }
        try {
            int cid = ((GsmCellLocation) location).getCid();
            LogFacade.infoWithCode(TAG, "CellUtils -> GsmCellLocation cid: " + cid, -1, false);
            return cid;
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * True only for a GSM location whose cid and lac are both 0; other types fail the cast and
     * give false.
     */
    private static boolean isZeroCid(CellLocation loc) {
        try {
            GsmCellLocation gsmLocation = ((GsmCellLocation) loc);
            LogFacade.infoWithCode(TAG, "CellUtils -> GsmCellLocation : " + gsmLocation.getCid() + "," + gsmLocation.getLac(), -1, false);
            if (gsmLocation.getCid() == 0 && gsmLocation.getLac() == 0) {
                return true;
            }
        } catch (ClassCastException e) {
            LogFacade.errorWithThrowable(TAG, "CellUtils -> isZeroCid -> exception", e);
        }
        return false;
    }

    /**
     * CellEvent types are matched by ordinal, and every non-CDMA type follows the second rule.
     */
    public static boolean isValidCell(CellEvent de) {
        if (de == null) {
            return false;
        }
        boolean isCDMA = de.type.ordinal() == CellEvent.CellType.CDMA.ordinal();

        if (isCDMA) {
            // Example: mcc 460, mnc 3, lac 100, cid 200 passes; the same with mnc 0 fails.
            return de.mcc >= 0 && de.mnc >= 0
                    && de.lac > 0  && de.lac < 65535
                    && de.cid > 0 && de.cid < 65535
                    && de.mnc != 0;
        } else {
            // Example: lac 4000 with cid 65535 fails, while cid 12345 passes when mcc and mnc are
            // non-negative.
            return de.mcc >= 0 && de.mnc >= 0
                    && de.lac > 0 && de.lac != 2147483647
                    && de.cid != 268435455 && de.cid != 2147483647 && de.cid != Long.MAX_VALUE && de.cid != 50594049
                    && de.cid != 65535 && de.cid > 0
                    && de.cid != 65535 && de.cid > 0;
        }
    }

    /**
     * buff needs at least two slots. Example: "46001" gives 460 and 1; a six-digit code keeps only
     * its first two network digits. A null or short string, or a parse failure, gives 460 and 0.
     */
    public static void getMccMnc(@NonNull TelephonyManager tm, @NonNull int[] buff) {
        //mcc+mnc
        String operator = tm.getNetworkOperator();
        if (operator != null && operator.length() >= 5) {
            try {
                buff[0] = Integer.parseInt(operator.substring(0, 3));
                buff[1] = Integer.parseInt(operator.substring(3, 5));
                return;
            } catch (Throwable e) {
                LogFacade.errorWithThrowable(TAG, "CellUtils -> getMccMnc: ", e);
            }
        }
        buff[0] = 460;
        buff[1] = 0;
    }

    /**
     * Reads SIM state through the system service; a missing service or any exception gives false.
     */
    public static boolean isSimReady(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }
}
