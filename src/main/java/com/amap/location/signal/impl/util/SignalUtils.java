/*
 * Converts Android cell and Wi-Fi readings into the location support models: a legacy CellLocation
 * plus SignalStrength yields at most one serving cell, a CellInfo list yields one CellBase per
 * recognised radio type, and ScanResult or WifiInfo entries become WifiInfo2 items. Operator codes
 * come from splitMccMnc when the platform identity has none, and timestamps from CellInfo pass
 * through convertTimestamp to reach the clock's time base. The cell methods catch any Throwable
 * and log it, so a failure part-way through returns a shorter list instead of throwing.
 */
package com.amap.location.signal.impl.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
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
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.cell.NrCell;
import com.amap.location.support.model.cell.TdscdmaCell;
import com.amap.location.support.model.cell.WcdmaCell;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.ManufacturerUtil;
import com.amap.location.support.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

public class SignalUtils {

    /**
     * Returned by splitMccMnc for short or empty input; the same array instance is handed out on
     * every such call, so callers must only read it.
     */
    private static final String[] DEFAULT_MCC_MNC = {"65535", "65535"};

    /**
     * Reads the NR tracking area code through a reflective getHwTac call, only on Huawei devices;
     * elsewhere, or when the reflection throws, it returns Integer.MAX_VALUE, the platform's
     * unavailable value.
     */
    private static int getNrTac(CellIdentityNr nr) {
        if (ManufacturerUtil.isHuawei()) {
            try {
                return ReflectionUtil.invokeMethodInt(nr, "getHwTac");
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Builds the serving cell from the legacy CellLocation API; any other subtype or null gives an
     * empty list, and after a Throwable the list is returned as filled so far. The time is read
     * from the clock as now, not taken from the radio.
     */
    public static List<CellBase> getCellsFromLocation(CellLocation cellLocation, SignalStrength signalStrength,
                                                      String mccMnc) {
        List<CellBase> result = new ArrayList<>();
        try {
            // CellLocation carries no operator codes, so they come from the mccMnc string, e.g.
            // "46001" gives mcc "460" and mnc "01".
            String[] mcc_mnc = splitMccMnc(mccMnc);
            if (cellLocation instanceof GsmCellLocation) {
                // The first constructor argument takes the registration flag, as in
                // getCellsFromInfo, so the legacy cell is marked as registered.
                GsmCell gsmCell = new GsmCell(true, false);
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                gsmCell.mcc = mcc_mnc[0];
                gsmCell.mnc = mcc_mnc[1];
                gsmCell.lac = gsmCellLocation.getLac();
                gsmCell.cid = gsmCellLocation.getCid();
                if (Build.VERSION.SDK_INT >= 9) {
                    gsmCell.psc = gsmCellLocation.getPsc();
                }
                if (signalStrength != null) {
                    int asu = signalStrength.getGsmSignalStrength();
                    // 99 is the GSM code for an unknown strength and maps to Integer.MAX_VALUE;
                    // otherwise asu 20 becomes 20 * 2 - 113 = -73 dBm.
                    gsmCell.signalStrength = (asu == 99 ? Integer.MAX_VALUE : asuToDbm(asu));
                }
                gsmCell.lastUpdateSystemMills = AppHub.getClock().elapsedRealtime();
                result.add(gsmCell);
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCell cdmaCell = new CdmaCell(true, false);
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                cdmaCell.mcc = mcc_mnc[0];
                cdmaCell.mnc = mcc_mnc[1];
                cdmaCell.latitude = cdmaCellLocation.getBaseStationLatitude();
                cdmaCell.longitude = cdmaCellLocation.getBaseStationLongitude();
                cdmaCell.sid = cdmaCellLocation.getSystemId();
                cdmaCell.nid = cdmaCellLocation.getNetworkId();
                cdmaCell.bid = cdmaCellLocation.getBaseStationId();
                if (signalStrength != null) {
                    cdmaCell.signalStrength = signalStrength.getCdmaDbm();
                }
                cdmaCell.lastUpdateSystemMills = AppHub.getClock().elapsedRealtime();
                result.add(cdmaCell);
            }
        } catch (Throwable e) {
            Logger.error("FPSUtils", Logger.stackTraceOf(e));
        }
        return result;
    }

    /**
     * Turns each CellInfo into the matching CellBase subtype and skips unrecognised types. It
     * returns null, not an empty list, below API 17 or for a null or empty input, so callers must
     * handle both. Each branch both adds its cell and assigns cellBase, which the shared timestamp
     * step after the type checks relies on.
     */
    public static List<CellBase> getCellsFromInfo(List<CellInfo> cellInfoList, String mccMnc) {
        List<CellBase> result = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT < 17 || cellInfoList == null || cellInfoList.size() <= 0) {
                return null;
            }

            String[] mcc_mnc = splitMccMnc(mccMnc);
            for (CellInfo cellInfo : cellInfoList) {
                CellBase cellBase = null;
                // The CDMA identity has no MCC or MNC, so the operator codes from mccMnc are used.
                if (cellInfo instanceof CellInfoCdma) {
                    CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
                    cellBase = new CdmaCell(((CellInfoCdma) cellInfo).isRegistered(), true);
                    CdmaCell cdmaCell = (CdmaCell) cellBase;
                    cdmaCell.mcc = mcc_mnc[0];
                    cdmaCell.mnc = mcc_mnc[1];
                    cdmaCell.latitude = cellIdentityCdma.getLatitude();
                    cdmaCell.longitude = cellIdentityCdma.getLongitude();
                    cdmaCell.sid = cellIdentityCdma.getSystemId();
                    cdmaCell.nid = cellIdentityCdma.getNetworkId();
                    cdmaCell.bid = cellIdentityCdma.getBasestationId();
                    cdmaCell.signalStrength = ((CellInfoCdma) cellInfo).getCellSignalStrength().getCdmaDbm();
                    cdmaCell.asuLevel = ((CellInfoCdma) cellInfo).getCellSignalStrength().getAsuLevel();
                    result.add(cdmaCell);
                } else if (cellInfo instanceof CellInfoGsm) {
                    CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                    cellBase = new GsmCell(((CellInfoGsm) cellInfo).isRegistered(), true);
                    GsmCell gsmCell = (GsmCell) cellBase;

                    // GSM, WCDMA and LTE take codes from the identity's integer getters, so an
                    // unavailable code becomes the text of Integer.MAX_VALUE rather than the
                    // operator codes.
                    gsmCell.mcc = String.valueOf(cellIdentityGsm.getMcc());
                    gsmCell.mnc = String.valueOf(cellIdentityGsm.getMnc());
                    gsmCell.lac = cellIdentityGsm.getLac();
                    gsmCell.cid = cellIdentityGsm.getCid();
                    gsmCell.signalStrength = (((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm());
                    gsmCell.asuLevel = (((CellInfoGsm) cellInfo).getCellSignalStrength().getAsuLevel());
                    // ARFCN and BSIC need API 24 and GSM timing advance needs API 26; on older
                    // releases these fields keep their defaults.
                    if (Build.VERSION.SDK_INT >= 24) {
                        gsmCell.arfcn = cellIdentityGsm.getArfcn();
                        gsmCell.bsic = cellIdentityGsm.getBsic();
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        gsmCell.timingAdvance = ((CellInfoGsm) cellInfo).getCellSignalStrength().getTimingAdvance();
                    }

                    result.add(gsmCell);
                } else if (Build.VERSION.SDK_INT >= 18 && cellInfo instanceof CellInfoWcdma) {
                    CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                    cellBase = new WcdmaCell(((CellInfoWcdma) cellInfo).isRegistered(), true);
                    WcdmaCell wcdmaCell = (WcdmaCell) cellBase;
                    wcdmaCell.mcc = String.valueOf(cellIdentityWcdma.getMcc());
                    wcdmaCell.mnc = String.valueOf(cellIdentityWcdma.getMnc());
                    wcdmaCell.lac = cellIdentityWcdma.getLac();
                    wcdmaCell.cid = cellIdentityWcdma.getCid();
                    wcdmaCell.psc = cellIdentityWcdma.getPsc();
                    wcdmaCell.signalStrength = (((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm());
                    wcdmaCell.asuLevel = (((CellInfoWcdma) cellInfo).getCellSignalStrength().getAsuLevel());
                    if (Build.VERSION.SDK_INT >= 24) {
                        wcdmaCell.uarfcn = cellIdentityWcdma.getUarfcn();//Frequency
                    }
                    result.add(wcdmaCell);
                } else if (cellInfo instanceof CellInfoLte) {
                    CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                    cellBase = new LteCell(((CellInfoLte) cellInfo).isRegistered());
                    LteCell lteCell = (LteCell) cellBase;

                    lteCell.mcc = String.valueOf(cellIdentityLte.getMcc());
                    lteCell.mnc = String.valueOf(cellIdentityLte.getMnc());
                    lteCell.tac = cellIdentityLte.getTac();//Tac
                    lteCell.ci = cellIdentityLte.getCi();
                    lteCell.pci = cellIdentityLte.getPci();
                    lteCell.signalStrength = (((CellInfoLte) cellInfo).getCellSignalStrength().getDbm());
                    lteCell.asuLevel = (((CellInfoLte) cellInfo).getCellSignalStrength().getAsuLevel());
                    if (Build.VERSION.SDK_INT >= 24) {
                        lteCell.earfcn = cellIdentityLte.getEarfcn();//Frequency
                    }
                    if (Build.VERSION.SDK_INT >= 17) {
                        lteCell.timingAdvance = ((CellInfoLte) cellInfo).getCellSignalStrength().getTimingAdvance();
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        lteCell.rsrp = ((CellInfoLte) cellInfo).getCellSignalStrength().getRsrp();
                        lteCell.rsrq =  ((CellInfoLte) cellInfo).getCellSignalStrength().getRsrq();
                        lteCell.rssnr = ((CellInfoLte) cellInfo).getCellSignalStrength().getRssnr();
                    }
                    result.add(lteCell);
                } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr) {
                    CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                    CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                    CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
                    cellBase = new NrCell(cellInfoNr.isRegistered());
                    NrCell nrCell = (NrCell) cellBase;
                    // An empty NR code becomes "0", unlike the TD-SCDMA branch, which falls back
                    // to the operator codes.
                    nrCell.mcc = LocationFormatter.isEmpty(cellIdentityNr.getMccString()) ? "0" : String.valueOf(cellIdentityNr.getMccString());
                    nrCell.mnc = LocationFormatter.isEmpty(cellIdentityNr.getMncString()) ? "0" : String.valueOf(cellIdentityNr.getMncString());
                    nrCell.tac = cellIdentityNr.getTac();//Tac
                    // The Huawei reflective getter is tried only when the platform reports the TAC
                    // as unavailable.
                    if (nrCell.tac == Integer.MAX_VALUE && ManufacturerUtil.isHuawei()) {
                        nrCell.tac = getNrTac(cellIdentityNr);
                    }
                    nrCell.pci = cellIdentityNr.getPci();
                    nrCell.nci = cellIdentityNr.getNci();
                    // SS-RSRP serves as the generic signal strength, and SS-RSRQ and SS-SINR are
                    // kept in the reserved fields.
                    nrCell.signalStrength = cellSignalStrengthNr.getSsRsrp();
                    nrCell.asuLevel = (cellSignalStrengthNr.getAsuLevel());
                    nrCell.nrarfcn = cellIdentityNr.getNrarfcn();
                    nrCell.reserved1 = cellSignalStrengthNr.getSsRsrq();
                    nrCell.reserved2 = cellSignalStrengthNr.getSsSinr();
                    result.add(nrCell);
                } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoTdscdma) {
                    CellIdentityTdscdma identity = ((CellInfoTdscdma) cellInfo).getCellIdentity();
                    cellBase = new TdscdmaCell(((CellInfoTdscdma) cellInfo).isRegistered());
                    TdscdmaCell tdscdmaCell = (TdscdmaCell) cellBase;
                    // The operator's codes fill in when the identity has none.
                    tdscdmaCell.mcc = LocationFormatter.isEmpty(identity.getMccString()) ? mcc_mnc[0] : identity.getMccString();
                    tdscdmaCell.mnc = LocationFormatter.isEmpty(identity.getMncString()) ? mcc_mnc[1] : identity.getMncString();
                    tdscdmaCell.lac = identity.getLac();
                    tdscdmaCell.cid = identity.getCid();
                    tdscdmaCell.cpid = identity.getCpid();
                    tdscdmaCell.uarfcn = identity.getUarfcn();
                    tdscdmaCell.signalStrength = ((CellInfoTdscdma) cellInfo).getCellSignalStrength().getRscp();
                    tdscdmaCell.asuLevel = ((CellInfoTdscdma) cellInfo).getCellSignalStrength().getAsuLevel();
                    result.add(tdscdmaCell);
                }

                // cellBase stays null only for unrecognised CellInfo types, which get no
                // timestamps.
                if (cellBase != null) {
                    // getTimeStamp is nanoseconds since boot, so dividing by 1,000,000 gives
                    // milliseconds on the elapsedRealtime base, e.g. 5,000,000,000 ns becomes 5000
                    // ms.
                    cellBase.lastUpdateSystemMills = (cellInfo.getTimeStamp() / 1000000L);
                    // From API 30 the millisecond getter is passed to convertTimestamp, and before
                    // that the raw nanosecond value is passed; convertTimestamp orders its unit
                    // tests by API level to match.
                    if (Build.VERSION.SDK_INT >= 30) {
                        cellBase.lastUpdateUtcMills = convertTimestamp(cellInfo.getTimestampMillis());
                    } else {
                        cellBase.lastUpdateUtcMills = convertTimestamp(cellInfo.getTimeStamp());
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("FPSUtils", Logger.stackTraceOf(e));
        }
        return result;
    }

    // Guesses the unit and base of a cell timestamp by comparing it with the clock and System.nanoTime(),
    // then maps it onto the clock's milliseconds.
    private static long convertTimestamp(long timestamp) {
        // offset is how many milliseconds before now the reading was taken; the method returns
        // currentMills minus offset.
        long offset = 0;
        long currentMills = AppHub.getClock().elapsedRealtime();
        long nanoTime = System.nanoTime();
        // Zero and the two maximum values mean no timestamp, which gives age 0, so the result is
        // now.
        if (timestamp == Long.MAX_VALUE || timestamp == 0 || timestamp == Integer.MAX_VALUE) {
            offset = 0;
        } else if (Build.VERSION.SDK_INT >= 30 && Math.abs((currentMills / timestamp) - 1) < 0.01d) {
            offset = currentMills - timestamp;
        } else if (Build.VERSION.SDK_INT == 29
                && Math.abs(((currentMills / timestamp) * Math.pow(10, 6)) - 1) < 0.01d) {
            offset = (long) (currentMills - (timestamp / Math.pow(10, 6)));
        } else if (Build.VERSION.SDK_INT < 29
                && Math.abs((nanoTime / timestamp) - 1) < 0.01d) {
            offset = (long) ((nanoTime - timestamp) / Math.pow(10, 6));
        } else if (Math.abs(((currentMills / timestamp) * Math.pow(10, 6)) - 1) < 0.01d) {
            offset = (long) (currentMills - (timestamp / Math.pow(10, 6)));
        } else if (Math.abs((currentMills / timestamp)
                * Math.pow(10, 3) - 1) < 0.01d) {
            offset = (long) (currentMills - (timestamp / Math.pow(10, 3)));
        } else if (Math.abs((currentMills / timestamp) - 1) < 0.01d) {
            offset = currentMills - timestamp;
        } else if (Math.abs((nanoTime / timestamp) - 1) < 0.01d) {
            offset = (long) ((nanoTime - timestamp) / Math.pow(10, 6));
        } else if (Build.VERSION.SDK_INT >= 30) {
            offset = currentMills - timestamp;
        } else if (Build.VERSION.SDK_INT == 29) {
            offset = (long) (currentMills - (timestamp / Math.pow(10, 6)));
        } else if (Build.VERSION.SDK_INT >= 29) {
            offset = 0;
        } else {
            offset = (long) ((nanoTime - timestamp) / Math.pow(10, 6));
        }

        // A timestamp later than now would give a negative age; clamping keeps the result from
        // lying in the future. Example on API 30: currentMills 10,000 and timestamp 9,200 give
        // offset 800 and a result of 9,200.
        if (offset < 0) {
            offset = 0;
        }

        return currentMills - offset;
    }

    /**
     * Splits a combined operator code after its three-digit MCC, e.g. "310260" gives {"310",
     * "260"}; null, empty or fewer than four characters yields the shared default pair.
     */
    private static String[] splitMccMnc(String mccmnc) {
        String[] strings = DEFAULT_MCC_MNC;
        if (!LocationFormatter.isEmpty(mccmnc) && mccmnc.length() >= 4) {
            strings = new String[]{mccmnc.substring(0, 3), mccmnc.substring(3)};
        }
        return strings;
    }

    /**
     * Converts scan results in order and drops null entries; a null list gives an empty result,
     * never null.
     */
    public static List<WifiInfo2> getScanResults(List<ScanResult> scanResults) {
        List<WifiInfo2> result = new ArrayList<>();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                WifiInfo2 wifiItem = toWifiItem(scanResult);
                if (wifiItem != null) {
                    result.add(wifiItem);
                }
            }
        }
        return result;
    }

    /**
     * Builds an item for a scanned access point, passing false to the constructor where
     * getConnectedWifi passes true; a null scan result gives null.
     */
    private static WifiInfo2 toWifiItem(ScanResult scanResult) {
        if (scanResult != null) {
            WifiInfo2 item = new WifiInfo2(false);
            item.mac = (WifiInfo2.macToLong(scanResult.BSSID));
            item.rssi = ((short) scanResult.level);
            item.ssid = (scanResult.SSID);
            if (Build.VERSION.SDK_INT >= 21) {
                item.frequency = (scanResult.frequency);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                // ScanResult.timestamp is microseconds since boot, so dividing by 1000 gives
                // elapsedRealtime milliseconds; before API 17 the time of this call is used.
                item.timestamp = (scanResult.timestamp / 1000);
            } else {
                item.timestamp = AppHub.getClock().elapsedRealtime();
            }
            // freshness is the age in whole seconds, e.g. a scan 4,500 ms old gives 4; a timestamp
            // ahead of the clock would give a negative age, which is clamped to 0.
            item.freshness = ((short) ((AppHub.getClock().elapsedRealtime() - item.timestamp) / 1000));
            if (item.freshness < 0) {
                item.freshness = 0;
            }
            return item;
        }
        return null;
    }

    /**
     * Returns the connected access point only when macToLong of its BSSID is non-zero, and null
     * otherwise or for null input. The timestamp is set to now, so freshness comes out 0 unless
     * the two clock reads fall a second or more apart.
     */
    public static WifiInfo2 getConnectedWifi(WifiInfo wifiInfo) {
        if (wifiInfo != null && 0 != WifiInfo2.macToLong(wifiInfo.getBSSID())) {
            WifiInfo2 item = new WifiInfo2(true);
            if (Build.VERSION.SDK_INT >= 21) {
                item.frequency = wifiInfo.getFrequency();
            }
            item.mac = (WifiInfo2.macToLong(wifiInfo.getBSSID()));
            item.rssi = (wifiInfo.getRssi());
            item.ssid = (wifiInfo.getSSID());
            item.timestamp = AppHub.getClock().elapsedRealtime();
            item.freshness = ((short) ((AppHub.getClock().elapsedRealtime() - item.timestamp) / 1000));
            if (item.freshness < 0) {
                item.freshness = 0;
            }
            return item;
        }
        return null;
    }

    /**
     * Linear GSM mapping, e.g. asu 0 gives -113 dBm and asu 31 gives -51 dBm; there is no range
     * check, so callers exclude 99 first, as getCellsFromLocation does.
     */
    public static int asuToDbm(int asu) {
        return asu * 2 - 113;
    }


}
