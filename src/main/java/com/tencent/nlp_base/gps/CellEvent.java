/*
 * Builds a snapshot of the serving cell from either of Android's two telephony views.
 * fromCellInfos picks one CellInfo from the list and maps its identity by radio type, while
 * fromCellLocation reads a CellLocation plus a SignalStrength. Both create an instance through the
 * private constructor, fill the public fields and end in finish, which derives valid and flag from
 * the final identity. Values the identity lacks come from the network operator through mccMnc.
 * getCellKey joins the four identity numbers and feeds both flag and the string forms.
 */
package com.tencent.nlp_base.gps;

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
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.location.wifi.CellUtils;

import java.util.List;

/**
 * One reading of the serving cell. For GSM, WCDMA, LTE and NR: mcc = MCC, mnc = MNC, lac =
 * LAC/TAC, cid = CID/CI. For CDMA: mcc = MCC, mnc = SID, lac = NID, cid = BID. valid is
 * CellUtils.isValidCell of these values.
 */
public final class CellEvent {

    public enum CellType {
        GSM, WCDMA, LTE, NR, CDMA
    }

    /**
     * Stays GSM when fromCellLocation gets a GSM or unrecognised location, since only its CDMA
     * branch overwrites it.
     */
    public CellType type = CellType.GSM;
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;
    /**
     * Signal in dBm from the cell's signal strength, or 0 in fromCellLocation when none is known;
     * it is not part of the key.
     */
    public int rssi;
    /** Wall-clock time of the reading, or of its first sight when hitOldCell. */
    public long cellTime = System.currentTimeMillis();
    /** Changes with the cell: the hash of its key. */
    public long flag;
    public boolean valid;
    public boolean hitOldCell;

    /**
     * Instances come only from the two factories, and both end in finish.
     */
    private CellEvent() {
    }

    /** The registered cell of the list, else the first; null for a null or empty list. */
    public static CellEvent fromCellInfos(AppContext context, List<CellInfo> cellInfos) {
        if (cellInfos == null || cellInfos.isEmpty()) {
            return null;
        }
        // Falls back to the first entry when none is registered; if that entry is null the method
        // returns null below.
        CellInfo info = cellInfos.get(0);
        for (CellInfo candidate : cellInfos) {
            if (candidate != null && candidate.isRegistered()) {
                info = candidate;
                break;
            }
        }
        if (info == null) {
            return null;
        }
        CellEvent event = new CellEvent();
        // Any other CellInfo subclass, such as CellInfoTdscdma, falls to the else branch and gives
        // null.
        if (info instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
            event.type = CellType.CDMA;
            // The CDMA identity carries no MCC here, so it comes from the operator, and mnc holds
            // the SID.
            event.mcc = mccMnc(context)[0];
            event.mnc = id.getSystemId();
            event.lac = id.getNetworkId();
            event.cid = id.getBasestationId();
        } else if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            event.set(CellType.LTE, id.getMccString(), id.getMncString(), id.getTac(), id.getCi(), context);
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            event.set(CellType.WCDMA, id.getMccString(), id.getMncString(), id.getLac(), id.getCid(), context);
        } else if (info instanceof CellInfoNr) {
            // CellInfoNr.getCellIdentity is declared to return the base CellIdentity, hence the
            // cast.
            CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
            event.set(CellType.NR, id.getMccString(), id.getMncString(), id.getTac(), id.getNci(), context);
        } else if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            event.set(CellType.GSM, id.getMccString(), id.getMncString(), id.getLac(), id.getCid(), context);
        } else {
            return null;
        }
        event.rssi = info.getCellSignalStrength().getDbm();
        // Runs last so that valid and flag see the final field values.
        return event.finish();
    }

    /** Never null: an empty or unknown location gives an invalid event. */
    public static CellEvent fromCellLocation(AppContext context, CellLocation location, SignalStrength signal) {
        CellEvent event = new CellEvent();
        int[] mccMnc = mccMnc(context);
        event.mcc = mccMnc[0];
        event.mnc = mccMnc[1];
        // -1 stays for a null or unrecognised location; with no telephony manager, a null location
        // gives mccMnc {460, 0} and so the key "460-0--1--1".
        event.lac = -1;
        event.cid = -1;
        if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            event.type = CellType.CDMA;
            // CDMA replaces the operator MNC with the SID, while mcc stays the operator's.
            event.mnc = cdma.getSystemId();
            event.lac = cdma.getNetworkId();
            event.cid = cdma.getBaseStationId();
        } else if (location instanceof GsmCellLocation) {
            event.lac = ((GsmCellLocation) location).getLac();
            event.cid = ((GsmCellLocation) location).getCid();
        }
        // Takes the first entry of getCellSignalStrengths, and 0 for a null signal or an empty
        // list.
        event.rssi = signal == null ? 0 : signal.getCellSignalStrengths().isEmpty() ? 0
                : signal.getCellSignalStrengths().get(0).getDbm();
        return event.finish();
    }

    private void set(CellType type, String mcc, String mnc, int lac, long cid, AppContext context) {
        int[] mccMnc = mccMnc(context);
        this.type = type;
        // A null string falls back to the operator value, and a non-null one is parsed as decimal.
        // So mnc "00" becomes 0, and the key loses the leading zero.
        this.mcc = mcc == null ? mccMnc[0] : Integer.parseInt(mcc);
        this.mnc = mnc == null ? mccMnc[1] : Integer.parseInt(mnc);
        this.lac = lac;
        this.cid = cid;
    }

    /**
     * Returns {mcc, mnc}. With a null context or telephony manager this is {460, 0}, since only
     * slot 0 is set and slot 1 keeps Java's default 0. Otherwise the zeroed array is handed to
     * CellUtils.getMccMnc.
     */
    private static int[] mccMnc(AppContext context) {
        int[] buff = new int[2];
        if (context != null && context.telephonyManager != null) {
            CellUtils.getMccMnc(context.telephonyManager, buff);
        } else {
            buff[0] = 460;
        }
        return buff;
    }

    private CellEvent finish() {
        valid = CellUtils.isValidCell(this);
        // Equal keys give equal flags, but different keys can still share a String hash.
        flag = getCellKey().hashCode();
        return this;
    }

    /**
     * The comparison is strict, so a reading exactly maxAgeMillis old is stale, and a cellTime
     * ahead of the clock counts as fresh.
     */
    public boolean isFresh(long maxAgeMillis) {
        return System.currentTimeMillis() - cellTime < maxAgeMillis;
    }

    /** "mcc-mnc-lac-cid" (for CDMA "mcc-sid-nid-bid"). */
    public String getCellKey() {
        // For example, LTE with mcc "460", mnc "00", TAC 4660 and CI 123456 gives
        // "460-0-4660-123456".
        return mcc + "-" + mnc + "-" + lac + "-" + cid;
    }

    public String toBriefString() {
        return type + ":" + getCellKey();
    }

    @Override
    public String toString() {
        return "CellEvent [" + toBriefString() + ", rssi=" + rssi + ", valid=" + valid + ", time=" + cellTime + "]";
    }
}
