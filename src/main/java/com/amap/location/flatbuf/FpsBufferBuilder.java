/*
 * Serializes one positioning fix, optionally with a cell snapshot and a Wi-Fi scan, into a byte
 * array using the shared builder and a 2048-byte buffer. buildFps resets the builder and writes
 * the location, the cell records and the Wi-Fi list as separate child objects. It then wraps their
 * offsets in one FpsTable root. Before writing, assignCodes and assignWifiCodes overwrite each
 * cell's age and each Wi-Fi's freshness with hash codes, so the caller's objects change in place.
 * The two pack helpers share one lazily read cloud switch that decides whether extra signal fields
 * are packed into a single int.
 */
package com.amap.location.flatbuf;

import com.amap.location.collect.data.model.LocationRecords;
import com.amap.location.collect.schema.table.AssistCellTable;
import com.amap.location.collect.schema.table.CdmaAssistCellTable;
import com.amap.location.collect.schema.table.CdmaCellTable;
import com.amap.location.collect.schema.table.CellRecordsTable;
import com.amap.location.collect.schema.table.FpsTable;
import com.amap.location.collect.schema.table.GsmAssistCellTable;
import com.amap.location.collect.schema.table.GsmCellTable;
import com.amap.location.collect.schema.table.LocationTable;
import com.amap.location.collect.schema.table.LteCellTable;
import com.amap.location.collect.schema.table.MainCellTable;
import com.amap.location.collect.schema.table.NrAssistCellTable;
import com.amap.location.collect.schema.table.NrCellTable;
import com.amap.location.collect.schema.table.WcdmaCellTable;
import com.amap.location.collect.schema.table.WifiListTable;
import com.amap.location.collect.schema.table.WifiTable;
import com.amap.location.collect.util.HashUtil;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.cell.NrCell;
import com.amap.location.support.model.cell.WcdmaCell;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.util.CloudConfig;

import java.util.List;

public class FpsBufferBuilder extends AbstractBufferBuilder {

  public FpsBufferBuilder() {
    super(2048);
  }

  /**
   * Cells are written only when cellWifi has a non-empty mainCells list, and Wi-Fi only when wifis
   * is non-empty; mainMac picks which Wi-Fi entry is flagged as main. Calls on one instance must
   * not overlap, since they all share one builder and buffer.
   */
  public byte[] buildFps(ScanRequestImpl location, LocationRecords cellWifi,
                         long mainMac, List<WifiInfo2> wifis) {
    reset();

    byte[] fps = null;
    try {
      int locOffset = writeLocation(location);
      // -1 means the section was not written. writeRecords also returns -1 when a main cell has an
      // unrecognized type, and the > 0 checks below then leave that section out of the root table.
      int cellRecordOffset = -1;
      int wifisOffset = -1;

      if (cellWifi != null) {
        if (cellWifi.mainCells != null && cellWifi.mainCells.size() > 0) {
          cellRecordOffset = writeRecords(cellWifi);
        }
      }

      if (wifis != null && wifis.size() > 0) {
        wifisOffset = writeWifis(mainMac, wifis);
      }

      // All child objects are written before FpsTable.start, so only their offsets are added
      // between start and end.
      FpsTable.start(builder);
      FpsTable.addLocation(builder, locOffset);

      if (cellRecordOffset > 0) {
        FpsTable.addCells(builder, cellRecordOffset);
      }

      if (wifisOffset > 0) {
        FpsTable.addWifis(builder, wifisOffset);
      }

      int offset = FpsTable.end(builder);
      builder.h(offset);

      fps = builder.f();
    } catch (Throwable e) {
      Logger.debugThrowable("fpsbld", e);
    }

    return fps;
  }

  private int writeLocation(ScanRequestImpl gpsLocation) {
    long gpsTime = gpsLocation.getGpsTime();
    long time = gpsLocation.getTime();
    // Coordinates are stored as millionths of a degree, truncated toward zero: latitude 39.9042137
    // becomes 39904213. Accuracy, altitude and speed lose their fractions the same way.
    int lat = (int) (gpsLocation.getLatitude() * 1000000.0D);
    int lon = (int) (gpsLocation.getLongitude() * 1000000.0D);
    int acc = (int) gpsLocation.getAccuracy();
    int alt = (int) gpsLocation.getAltitude();
    int spd = (int) gpsLocation.getSpeed();
    // Direction is truncated to int first and then narrowed to short, so 359.8 becomes 359.
    short dir = (short) (int) gpsLocation.getDirection();
    byte type = (byte) gpsLocation.getType();
    return LocationTable.create(builder, time, gpsTime, lat, lon, acc, alt, spd, dir, type);
  }

  private int writeRecords(LocationRecords records) {
    // assignCodes runs first because the age field it overwrites is the value MainCellTable.create
    // stores below, cast to short.
    assignCodes(records.mainCells);
    List<CellBase> cells = records.mainCells;
    int mainCellLen = cells.size();
    int[] mainCellOffsets = new int[mainCellLen];
    for (int i = 0; i < mainCellLen; i++) {
      int cellOffset = -1;
      // Main-table type codes set below: 1 GSM, 2 CDMA, 3 WCDMA, 4 LTE, 5 NR.
      int cellType = 0x00;

      CellBase cell = cells.get(i);
      if (cell instanceof GsmCell) {
        GsmCell gsmCell = (GsmCell) cell;
        // The legacy form writes only lac, cid, signalStrength and arfcn. The new-API form adds
        // MCC, MNC, BSIC, bit error rate, ASU level and timing advance.
        if (!gsmCell.newApi) {
          cellOffset = GsmCellTable.createLegacy(builder, gsmCell.lac, gsmCell.cid,
              gsmCell.signalStrength, gsmCell.arfcn);
        } else {
          cellOffset = GsmCellTable.create(builder, gsmCell.getMcc(), gsmCell.getMnc(), gsmCell.lac,
              gsmCell.cid, gsmCell.signalStrength, gsmCell.bsic, gsmCell.bitErrorRate,
              gsmCell.asuLevel, gsmCell.arfcn, gsmCell.timingAdvance);
        }
        cellType = 1;
      } else if (cell instanceof WcdmaCell) {
        WcdmaCell wcdmaCell = (WcdmaCell) cell;
        cellOffset = WcdmaCellTable.create(builder, wcdmaCell.getMcc(),
            wcdmaCell.getMnc(), wcdmaCell.lac, wcdmaCell.cid, wcdmaCell.psc, wcdmaCell.signalStrength,
            wcdmaCell.uarfcn,
            packLocation(wcdmaCell.rssi, wcdmaCell.snr, wcdmaCell.quality, wcdmaCell.asuLevel),
            wcdmaCell.ecno);
        cellType = 3;
      } else if (cell instanceof CdmaCell) {
        CdmaCell cdmaCell = (CdmaCell) cell;
        cellOffset = !cdmaCell.newApi ? CdmaCellTable.createLegacy(builder, cdmaCell.sid, cdmaCell.nid,
            cdmaCell.bid, cdmaCell.latitude, cdmaCell.longitude, cdmaCell.signalStrength) :
            CdmaCellTable.create(builder, cdmaCell.sid, cdmaCell.nid, cdmaCell.bid
                , cdmaCell.latitude, cdmaCell.longitude, cdmaCell.signalStrength, cdmaCell.asuLevel);
        cellType = 2;
      } else if (cell instanceof LteCell) {
        cellType = 4;
        LteCell lte = (LteCell) cell;
        cellOffset = LteCellTable.create(builder, lte.getMcc(), lte.getMnc()
            , lte.tac, lte.ci, lte.pci, lte.signalStrength, lte.earfcn, lte.asuLevel);
      } else if (cell instanceof NrCell) {
        cellType = 5;
        NrCell nrCell = (NrCell) cell;
        cellOffset = NrCellTable.create(builder, nrCell.getMcc(), nrCell.getMnc(), nrCell.tac,
                nrCell.pci, nrCell.nci, nrCell.signalStrength,
                packCell(nrCell.reserved1, nrCell.reserved2, nrCell.asuLevel), nrCell.nrarfcn);
      }

      // A cell of any other CellBase subtype ends the method with -1, so buildFps drops the whole
      // cell section, not just that cell.
      if (cellOffset == -1) {
        return -1;
      }

      byte main = (byte) (cell.main ? 0x01 : 0x00);
      byte newApi = (byte) (cell.newApi ? 0x01 : 0x00);
      int offset = MainCellTable.create(builder, main, newApi, (short) cell.age, (byte) cellType,
          cellOffset);
      mainCellOffsets[i] = offset;
    }

    String imei = records.imei;
    // If writing imei throws, RobustFlatBufferBuilder writes an empty string in its place.
    int deviceNameOffset = builder.a(imei);

    int mainCellOffset = CellRecordsTable.createMainCellsVector(builder, mainCellOffsets);

    // assistCells must be non-null even when empty; a null list throws here, and buildFps then
    // returns null.
    int assistCellLen = records.assistCells.size();
    int[] assistCellOffsets = new int[assistCellLen];
    for (int i = 0; i < assistCellLen; i++) {

      // An assist cell of an unknown type is still written, with type 0 and child offset 0, rather
      // than aborting.
      int cellOffset = 0;
      int cellType = 0;

      CellBase cell = records.assistCells.get(i);
      // Age is the number of seconds since the cell was last updated, measured by the AppHub
      // clock. It is clamped to Short.MAX_VALUE when it is above 32767 or negative, so the short
      // cast cannot wrap. A cell seen 10 minutes ago gives 600; one seen 10 hours ago gives 36000
      // and is stored as 32767.
      long ageSecond = (AppHub.getInstance().currentTimeMillis() - cell.lastUpdateUtcMills) / 1000;
      if (ageSecond > Short.MAX_VALUE || ageSecond < 0) {
        ageSecond = Short.MAX_VALUE;
      }

      // Assist entries use three layouts. WCDMA and LTE reuse the GSM layout with type 1, and LTE
      // puts tac and ci into the lac and cid slots. CDMA uses type 2 and NR uses type 3.
      if (cell instanceof GsmCell) {
        GsmCell gsm = (GsmCell) cell;
        cellOffset = GsmAssistCellTable.create(builder, (byte) 1, gsm.lac, gsm.cid, (short) ageSecond);
        cellType = 1;
      } else if (cell instanceof WcdmaCell) {
        WcdmaCell wcdma = (WcdmaCell) cell;
        cellOffset = GsmAssistCellTable.create(builder, (byte) 1, wcdma.lac, wcdma.cid, (short) ageSecond);
        cellType = 1;
      } else if (cell instanceof CdmaCell) {
        CdmaCell cdma = (CdmaCell) cell;
        cellOffset = CdmaAssistCellTable.create(builder, (byte) 2, cdma.sid, cdma.nid, cdma.bid,
            (short) ageSecond);
        cellType = 2;
      } else if (cell instanceof LteCell) {
        LteCell lte = (LteCell) cell;
        cellOffset = GsmAssistCellTable.create(builder, (byte) 1, lte.tac, lte.ci, (short) ageSecond);
        cellType = 1;
      } else if (cell instanceof NrCell) {
        NrCell nr = (NrCell) cell;
        cellOffset = NrAssistCellTable.create(builder, (byte) 3, nr.tac, nr.nci, (short) ageSecond);
        cellType = 3;
      }

      int offset = AssistCellTable.create(builder, (byte) cellType, cellOffset);
      assistCellOffsets[i] = offset;
    }

    int assistCellOffset = CellRecordsTable.createAssistCellsVector(builder, assistCellOffsets);

    return CellRecordsTable.create(builder, deviceNameOffset, records.networkType, mainCellOffset,
        assistCellOffset);
  }

  private int writeWifis(long mainMac, List<WifiInfo2> wifis) {
    // Each Wi-Fi's freshness is overwritten with a hash of its MAC before that field is written
    // below.
    assignWifiCodes(wifis);

    // Stays -1 for an empty list, though buildFps only calls this with a non-empty one.
    int wifisOffset = -1;
    int len = wifis.size();

    if (len > 0) {
      int[] wifiOffsets = new int[len];

      for (int i = 0; i < len; i++) {
        WifiInfo2 wifi = wifis.get(i);

        int ssidOffset = builder.a(wifi.ssid);
        // An entry is main only when its MAC equals mainMac. A MAC of -1 never counts, so a
        // mainMac of -1 flags no entry.
        boolean main = wifi.mac == mainMac && wifi.mac != -1;

        // rssi and frequency are narrowed to short.
        wifiOffsets[i] = WifiTable.create(builder, main, wifi.mac,
            (short) wifi.rssi, ssidOffset, wifi.freshness, (short) wifi.frequency);
      }

      int wifiOffset = WifiListTable.createWifisVector(builder, wifiOffsets);

      wifisOffset = WifiListTable.create(builder, wifiOffset);
    }

    return wifisOffset;
  }

  /**
   * Replaces each cell's age with a hash of an identifying pair: lac and cid for GSM and WCDMA,
   * tac and ci for LTE, nid and bid for CDMA, and tac with the low 32 bits of nci for NR. Cells of
   * other types keep their age, and a null or empty list is left untouched.
   */
  private void assignCodes(List<CellBase> cells) {
    if (cells == null) {
      return;
    }
    if (cells.size() != 0) {
      for (CellBase cell : cells) {
        if (cell instanceof GsmCell) {
          GsmCell gsmCell = (GsmCell) cell;
          cell.age = HashUtil.hashCell(HashUtil.combine(gsmCell.lac, gsmCell.cid));
        } else if (cell instanceof WcdmaCell) {
          WcdmaCell wcdmaCell = (WcdmaCell) cell;
          cell.age = HashUtil.hashCell(HashUtil.combine(wcdmaCell.lac, wcdmaCell.cid));
        } else if (cell instanceof LteCell) {
          LteCell lteCell = (LteCell) cell;
          cell.age = HashUtil.hashCell(HashUtil.combine(lteCell.tac, lteCell.ci));
        } else if (cell instanceof CdmaCell) {
          CdmaCell cdmaCell = (CdmaCell) cell;
          cell.age = HashUtil.hashCell(HashUtil.combine(cdmaCell.nid, cdmaCell.bid));
        } else if (cell instanceof NrCell) {
          NrCell nrCell = (NrCell) cell;
          cell.age = HashUtil.hashCell(HashUtil.combine(nrCell.tac, (int) nrCell.nci));
        }
      }
    }
  }

  /**
   * wifis must be non-null; writeWifis only calls this with a non-empty list.
   */
  private void assignWifiCodes(List<WifiInfo2> wifis) {
    for (WifiInfo2 wifi : wifis) {
      wifi.freshness = HashUtil.hashMac(wifi.mac);
    }
  }

  /**
   * Clamps four signal values and packs them into one int, one byte each.
   * Returns {@code customRssi} unchanged while the switch is off.
   */
  private static int packLocation(int mainRssi, int mainSnr, int mainValidate, int customRssi) {
    // The switch is read from CloudConfig once, defaulting to off, and cached in a static field
    // for the rest of the process, so later config changes are not picked up.
    if (newColSwitchEnabled == null) {
      newColSwitchEnabled = CloudConfig.isSwitchOn("sp_new_col_switch", false);
    }
    if (!newColSwitchEnabled) {
      return customRssi;
    }
    // Each value is clamped, with one sentinel for below range and one for above, then offset so
    // it fits one positive byte. rssi -140..-43 maps to 2..99, with 1 and 100 as the sentinels;
    // snr maps to 1..50, validate to 1..73 and customRssi to 1..102. Example: -90, 0, 10 and 20
    // give bytes 52, 46, 42 and 22, so the result is 0x342E2A16.
    if (mainRssi < -140) {
      mainRssi = -141;
    } else if (mainRssi > -43) {
      mainRssi = -42;
    }
    mainRssi += 142;
    if (mainSnr < -44) {
      mainSnr = -45;
    } else if (mainSnr > 3) {
      mainSnr = 4;
    }
    mainSnr += 46;
    if (mainValidate < -30) {
      mainValidate = -31;
    } else if (mainValidate > 40) {
      mainValidate = 41;
    }
    mainValidate += 32;
    if (customRssi < 0) {
      customRssi = -1;
    } else if (customRssi > 99) {
      customRssi = 100;
    }
    customRssi += 2;
    int para = mainRssi << 24 | mainSnr << 16 | mainValidate << 8 | customRssi;
    return para;
  }

  /**
   * Clamps three signal values and packs them into one int, one byte each.
   * Returns {@code mainValidate} unchanged while the switch is off.
   */
  private static int packCell(int mainRssi, int mainSnr, int mainValidate) {
    if (newColSwitchEnabled == null) {
      newColSwitchEnabled = CloudConfig.isSwitchOn("sp_new_col_switch", false);
    }
    if (!newColSwitchEnabled) {
      return mainValidate;
    }
    // Values are clamped and offset as in packLocation, but into three bytes, highest first;
    // mainSnr ends in 1..126 and mainValidate in 1..100. Example: -100, 10 and 30 give bytes 42,
    // 35 and 32, so the result is 0x2A2320.
    if (mainRssi < -140) {
      mainRssi = -141;
    } else if (mainRssi > 100) {
      mainRssi = -42;
    }
    mainRssi += 142;
    if (mainSnr < -23) {
      mainSnr = -24;
    } else if (mainSnr > 100) {
      mainSnr = 101;
    }
    mainSnr += 25;
    if (mainValidate < 0) {
      mainValidate = -1;
    } else if (mainValidate > 97) {
      mainValidate = 98;
    }
    mainValidate += 2;
    int para = mainRssi << 16 | mainSnr << 8 | mainValidate;
    return para;
  }

  /**
   * Null until the first pack call, and shared by packLocation and packCell.
   */
  private static Boolean newColSwitchEnabled = null;
}
