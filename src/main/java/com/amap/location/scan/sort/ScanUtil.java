/*
 * Orders cell scan results and turns MAC strings or packed MAC values into the number returned by
 * the security encMac call, giving -1 for empty or failing input.
 */
package com.amap.location.scan.sort;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.cell.NrCell;
import com.amap.location.support.model.cell.WcdmaCell;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.util.LocationFormatter;

import java.util.Comparator;

public class ScanUtil {

  /**
   * Sorts newest first by lastUpdateUtcMills, then by stronger normalized signal, then by higher
   * typeRank; both arguments must be CellBase or the cast throws.
   */
  private static class ScanComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
      return compareScan((CellBase) lhs, (CellBase) rhs);
    }

    public int compareScan(CellBase lhs, CellBase rhs) {
      int result;
      // 1. 按时间排序
      result = Long.compare(rhs.lastUpdateUtcMills, lhs.lastUpdateUtcMills);
      if (result != 0) {
        return result;
      }

      // 2. 按信号强度排序
      result = Integer.compare(normalizeCode(rhs.signalStrength), normalizeCode(lhs.signalStrength));

      // Arguments are swapped in every step, so each key sorts in descending order.
      return result != 0 ? result : Integer.compare(typeRank(rhs), typeRank(lhs));
    }
  }

  private static ScanComparator comparator = new ScanComparator();

  public static long macToLong(String mac) {
    if (!LocationFormatter.isEmpty(mac)) {
      try {
        return AppHub.getSecurity().encMac(mac);
      } catch (Throwable e) {
        Logger.reportError(e);
      }
    }
    return -1;
  }

  public static long longToMac(long scan) {
    // The packed value is first formatted back into a MAC string, then encoded as in macToLong.
    String mac = WifiInfo2.macToString(scan);
    try {
      return AppHub.getSecurity().encMac(mac);
    } catch (Throwable e) {
      Logger.reportError(e);
    }
    return -1;
  }

  /**
   * NR ranks 5, above WCDMA 4, LTE 3, GSM 2 and CDMA 1; any other subtype ranks 0 and so sorts
   * last among ties.
   */
  private static int typeRank(CellBase cell) {
    if (cell instanceof LteCell) {
      return 3;
    } else if (cell instanceof WcdmaCell) {
      return 4;
    } else if (cell instanceof CdmaCell) {
      return 1;
    } else if (cell instanceof GsmCell) {
      return 2;
    } else if (cell instanceof NrCell) {
      return 5;
    }
    return 0;
  }

  private static int normalizeCode(int rssi) {
    // 99 is mapped to -999, so such a cell ranks below any other reading in the descending signal
    // order.
    return rssi == 99 ? -999 : rssi;
  }

}
