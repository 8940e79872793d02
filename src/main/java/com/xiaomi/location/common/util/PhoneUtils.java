/*
 * Keeps one TelephonyManager, set by init and used by every method except getSimStates and
 * isScreenOn, so init must run before them. listen, getNetworkType, getAllCellInfo, getImei and
 * getImsi log failures and absorb them. The SIM and operator reads and isScreenOn call the
 * platform directly.
 */
package com.xiaomi.location.common.util;

import android.content.Context;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.location.common.log.Logger;

import java.util.List;

/**
 * TelephonyManager wrapper. Calls that the platform refuses (missing permission, no radio) give
 * null, an empty value or an unknown state instead of throwing.
 */
public class PhoneUtils {
    private static final String TAG = "PhoneUtils";
    /**
     * Static and shared by all callers; a later init replaces it.
     */
    private static TelephonyManager telephonyManager;

    public static void init(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static void listen(PhoneStateListener listener, int events) {
        try {
            telephonyManager.listen(listener, events);
        } catch (Exception e) {
            Logger.error(TAG, "listen: " + e);
        }
    }

    /**
     * Unlike the wrapped calls, the SIM count, SIM state and operator reads pass on whatever the
     * platform throws.
     */
    public static int getSimState() {
        return telephonyManager.getSimState();
    }

    public static int getSimCount() {
        return telephonyManager.getSimCount();
    }

    public static int getSimStateForSlot(int slot) {
        // slot is a SIM slot index.
        return telephonyManager.getSimState(slot);
    }

    /**
     * One state name per slot, as the gsm.sim.state property lists them, e.g. "READY,ABSENT".
     * Empty when the property is unset.
     */
    public static String[] getSimStates() {
        String states = SystemPropertyUtils.get("gsm.sim.state", "");
        // "READY,ABSENT" gives {"READY", "ABSENT"}. An empty property gives an empty array rather
        // than an array holding one empty name.
        return TextUtils.isEmpty(states) ? new String[0] : states.split(",");
    }

    public static String getNetworkOperator() {
        return telephonyManager.getNetworkOperator();
    }

    public static int getNetworkType() {
        try {
            return telephonyManager.getNetworkType();
        } catch (Exception e) {
            Logger.error(TAG, "network type: " + e);
            // A failure reads as NETWORK_TYPE_UNKNOWN, the same value the platform gives for a
            // network type it cannot identify.
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    public static List<CellInfo> getAllCellInfo() {
        try {
            // The platform may return null itself, so callers see null both on failure and when no
            // cell info is available.
            return telephonyManager.getAllCellInfo();
        } catch (Exception e) {
            Logger.error(TAG, "cell info: " + e);
            return null;
        }
    }

    public static String getImei() {
        try {
            return telephonyManager.getImei();
        } catch (Exception e) {
            Logger.error(TAG, "imei: " + e);
            return null;
        }
    }

    public static String getImsi() {
        try {
            return telephonyManager.getSubscriberId();
        } catch (Exception e) {
            Logger.error(TAG, "imsi: " + e);
            return null;
        }
    }

    /**
     * The platform has no OAID provider, so there is none to give.
     */
    public static String getOaid(Context context) {
        return null;
    }

    public static boolean isScreenOn(Context context) {
        // isInteractive reports whether the device is awake for interaction, which this method
        // treats as the screen being on.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
}
