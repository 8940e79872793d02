/*
 * Builds a fingerprint record from the current cell scan and checks system state through AppHub.
 * select keeps only usable cells and repairs some fields in place, picks a main cell, and copies
 * missing MCC/MNC onto it from a matching cell. It then sorts the cells by location code and hands
 * the list to AgingManager before returning. hasEnoughData decides whether a record has enough
 * cell or Wi-Fi content.
 */
package com.amap.location.stats;

import com.amap.location.support.AppHub;
import com.amap.location.support.aging.AgingManager;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.cell.NrCell;
import com.amap.location.support.model.cell.WcdmaCell;
import com.amap.location.support.util.LocationFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationSelector {

  private static LocationCodeComparator comparator = new LocationCodeComparator();

  public static boolean isLocationEnabled() {
    return AppHub.getSystem().getLocation().isLocationEnabled();
  }

  public static boolean isNetworkAvailable() {
    return AppHub.getSystem().getNetwork().isWifiConnected() || AppHub.getSystem().getNetwork().isMobileConnected();
  }

  public static boolean isCacheEnabled() {
    return AppHub.getSystem().getLocation().isCacheEnabled();
  }

  /**
   * The passed cells are modified in place (signal, psc, pci, timestamps), and the same objects
   * end up in the record's list; old is only read, for its main cell's signal.
   */
  public static FpsRecord select(List<CellBase> cells, FpsRecord old) {
    FpsRecord record = new FpsRecord();
    record.cellUpdateTime = AppHub.getClock().now();
    String op = AppHub.getSystem().getTelephony().getNetworkOperator();
    if (!LocationFormatter.isEmpty(op)) {
      record.networkOperator = op;
    }
    if (cells != null) {
      for (CellBase cell : cells) {
        if (cell == null) {
          continue;
        }
        // Every valid old-API cell is taken here, so the type branches below only see new-API
        // cells or invalid old-API ones.
        if (!cell.newApi && cell.isValid()) {
          // A signal strength of 99 is taken over from the previous main cell when that one is known
          if (cell.signalStrength == 99 && old != null && old.mainCell != null &&
              !old.mainCell.newApi && old.mainCell.signalStrength != 99) {
            cell.signalStrength = old.mainCell.signalStrength;
          }
          record.cellList.add(cell);
        } else if (cell instanceof WcdmaCell) {
          WcdmaCell wcdma = (WcdmaCell) cell;
          if (wcdma.isValid() || isValidCode(wcdma.psc)) {
            // A cell kept for a valid identity but with an out-of-range code gets 32767, so psc -1
            // becomes 32767; a code in 0..32767 is left as is.
            wcdma.psc = (short) (isValidCode(wcdma.psc) ? wcdma.psc : 32767);
            record.cellList.add(cell);
          }
        } else if (cell instanceof CdmaCell) {
          if (cell.isValid()) {
            record.cellList.add(cell);
          }
        } else if (cell instanceof GsmCell) {
          GsmCell gsm = (GsmCell) cell;
          if (gsm.isValid() || isValidCode(gsm.psc)) {
            gsm.psc = (short) (isValidCode(gsm.psc) ? gsm.psc : 32767);
            // A cell kept only for its code, not its identity, gets lastUpdateUtcMills -1.
            if (!gsm.isValid()) {
              gsm.lastUpdateUtcMills = -1;
            }
            record.cellList.add(cell);
          }
        } else if (cell instanceof LteCell) {
          LteCell lte = (LteCell) cell;
          if (lte.isValid() || isValidCode(lte.pci)) {
            lte.pci = (short) (isValidCode(lte.pci) ? lte.pci : 32767);
            if (!lte.isValid()) {
              lte.lastUpdateUtcMills = -1;
            }
            record.cellList.add(cell);
          }
        } else if (cell instanceof NrCell) {
          NrCell nr = (NrCell) cell;
          if (nr.isValid() || isValidCode(nr.pci)) {
            record.cellList.add(cell);
          }
        }
      }
    }

    // A main cell without the new API wins outright; otherwise the highest-ranked type is taken
    int priority = 0;
    for (CellBase cell : record.cellList) {
      if (!cell.main) {
        continue;
      }
      // Even if new-API main cells were seen earlier, the first old-API main cell replaces them
      // and ends the search.
      if (!cell.newApi) {
        record.mainCell = cell;
        break;
      } else {
        // Ranks are CDMA 1, GSM 2, LTE 3, WCDMA 4, NR 5. A later main cell replaces the choice
        // only when its rank is higher, so a main GSM cell followed by a main LTE cell yields LTE.
        if (cell instanceof CdmaCell && priority < 1) {
          record.mainCell = cell;
          priority = 1;
        }
        if (cell instanceof GsmCell && priority < 2) {
          record.mainCell = cell;
          priority = 2;
        }
        if (cell instanceof LteCell && priority < 3) {
          record.mainCell = cell;
          priority = 3;
        }
        if (cell instanceof WcdmaCell && priority < 4) {
          record.mainCell = cell;
          priority = 4;
        }
        if (cell instanceof NrCell && priority < 5) {
          record.mainCell = cell;
          priority = 5;
        }
      }
    }

    // A main cell with placeholder MCC/MNC takes them from a matching new-API cell
    if (record.mainCell != null && record.mainCell.getMcc() == 65535 &&
        record.mainCell.getMnc() == 65535 && !record.mainCell.newApi &&
        !(record.mainCell instanceof CdmaCell)) {
      for (CellBase cell : record.cellList) {
        // The match needs a new-API, non-CDMA cell with the same cell id and location code, and
        // only the first match is used.
        if (cell.newApi && !(cell instanceof CdmaCell) &&
            cell.getCellId() == record.mainCell.getCellId() &&
            cell.getLocationCode() == record.mainCell.getLocationCode()) {
          record.mainCell.setMcc(cell.getMcc());
          record.mainCell.setMnc(cell.getMnc());
          break;
        }
      }
    }

    // Sorting happens after selection, so a tie between main cells of equal rank goes to the
    // earlier cell in the original scan order.
    Collections.sort(record.cellList, comparator);
    AgingManager.getInstance().addCellInfos(record.cellList);
    return record;
  }

  public static boolean hasEnoughData(FpsRecord or) {
    // With no main cell and fewer than two Wi-Fi entries, the record passes only when there is
    // exactly one Wi-Fi entry and a main Wi-Fi with a positive timestamp that differs from that
    // entry's; an empty list fails.
    if (or.mainCell == null && or.wifiList.size() < 2) {
      return or.mainWifi != null
          && or.mainWifi.timestamp > 0
          && or.wifiList.size() == 1
          && or.mainWifi.timestamp != or.wifiList.get(0).timestamp;
    }
    return true;
  }

  public static boolean isValidCode(int code) {
    // Accepts 0 through 32767 inclusive, so the 32767 that select writes for out-of-range codes
    // still passes.
    return code >= 0 && code <= 32767;
  }

  private static class LocationCodeComparator implements Comparator {

    @Override
    public int compare(Object c1, Object c2) {
      return compareByLocationCode((CellBase) c1, (CellBase) c2);
    }

    public int compareByLocationCode(CellBase c1, CellBase c2) {
      return Long.compare(c1.getLocationCode(), c2.getLocationCode());
    }
  }

}
