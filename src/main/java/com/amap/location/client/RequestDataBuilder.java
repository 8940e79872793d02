/*
 * Fills a caller-supplied SdkConfig request object in place with device headers, the last location
 * hint, cell, Wi-Fi, Bluetooth beacon, GPS-history and location-history data taken from an
 * FpsRecord scan snapshot and from shared caches. build is the only public entry point and calls
 * the private helpers in a fixed order. Each helper catches and logs its own exceptions, so a
 * failing section is simply left unset while the others are still filled. Shared static state is
 * the extraData bytes, which build parses whenever they are set, and the colSwitch flag, which
 * packCell and packWifi read once and then cache. The Wi-Fi and Bluetooth lists inside the
 * FpsRecord are sorted in place, so the caller's snapshot is reordered by each build.
 */
package com.amap.location.client;

import com.amap.location.cache2.LocationHistoryCache;
import com.amap.location.config.ApsConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.model.bluetooth.IBeaconDevice;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.cell.NrCell;
import com.amap.location.support.model.cell.WcdmaCell;
import com.amap.location.support.geo.GeoPoint;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.session.SessionHolder;
import com.amap.location.support.util.CloudConfig;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.RadioType;
import com.autonavi.a.a.a.f.a.base.types.LocationType;
import com.autonavi.location.sdk.core.request.model.config.SdkConfig;
import com.autonavi.location.model.FixProvider;
import com.autonavi.location.model.HisLocCtxList;
import com.autonavi.location.model.HisLocCtxList.HisLocCtx;
import com.autonavi.location.model.HisLocCtxList.HisLocCtx.HisLocType;
import com.autonavi.location.model.NetworkType;
import com.autonavi.location.model.PositionType;
import com.autonavi.location.model.StatusFlags;
import com.autonavi.location.model.bluetooth.BluetoothList;
import com.autonavi.location.model.bluetooth.BluetoothList.Bluetooth;
import com.autonavi.cell.wcdma.HistoryCellList;
import com.autonavi.cell.wcdma.NewApiCellList;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellCdma;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellGsm;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellLte;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellWcdma;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellWifi;
import com.autonavi.cell.context.CellContext;
import com.autonavi.cell.context.NeighborCellList;
import com.autonavi.cell.context.PayloadBlock;
import com.autonavi.wifi.MacAddress2;
import com.autonavi.wifi.MainWifi;
import com.autonavi.wifi.NbWifis;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RequestDataBuilder {
    /**
     * Orders WifiInfo2 entries by rssi, strongest first; addWifis uses it on the neighbour Wi-Fi
     * list.
     */
    private static BeaconComparator beaconComparator = new BeaconComparator();
    /**
     * When non-null, build parses these bytes into a new CellContext payload on every call;
     * nothing in this class ever clears the field.
     */
    public static byte[] extraData;
    /**
     * Stays null until the first packCell or packWifi call reads the cloud switch; after that the
     * cached value is reused and never refreshed here.
     */
    private static Boolean colSwitch = null;
    /**
     * Orders BluetoothDevice2 entries by rssi, strongest first; addBeacons uses it on the
     * Bluetooth list.
     */
    private static WifiComparator wifiComparator = new WifiComparator();

    /**
     * Writes every request field into enc. An exception outside the helpers' own try blocks stops
     * the remaining steps and is only logged, so enc can be returned partly filled with no signal
     * to the caller.
     */
    public static void build(SdkConfig enc, FpsRecord tempFpsRecord, byte[] rawData, List<GeoPoint> geoList, String appName, String utdid, String appKey, boolean isHighFrq, boolean apiIsContinue, boolean isForegroundApp, int scicFilterRange, int residenceCacheExpires18) {
        try {
            // Bit 0 carries the high-frequency flag and bit 1 the continuous-request flag; bits 2
            // and 3 are always cleared here.
            StatusFlags flag = new StatusFlags();
            flag.setBit0(isHighFrq);
            flag.setBit1(apiIsContinue);
            flag.setBit2(false);
            flag.setBit3(false);
            enc.setLevel(flag);
            enc.setSrc(ApsConfig.dualstackHostOld);
            enc.setLicense(ApsConfig.testHost);
            enc.setKey(ApsConfig.prodHost);
            enc.setServerIp(null);
            enc.setModel(HeaderConfig.getHardware());
            enc.setOs("android" + HeaderConfig.getLocale());
            enc.setAppKey(null);
            String[] sourceArrays = HeaderConfig.getFallbackValues();
            String tempAppInfo = "";
            // App info is built only when at least three fallback values exist, from the third and
            // first values plus the IMEI; for values {"a","b","c"} and IMEI "X" the result is
            // "ca,X".
            if (sourceArrays.length >= 3) {
                tempAppInfo = sourceArrays[2] + sourceArrays[0] + "," + HeaderConfig.getImei();
            }
            // The app name is appended after a '*' even when the prefix above stayed empty, giving
            // "*name" in that case.
            if (!LocationFormatter.isEmpty(appName)) {
                tempAppInfo = tempAppInfo + "*" + appName;
            }
            enc.setAppName(tempAppInfo);
            enc.setImeiId(HeaderConfig.getAndroidId());
            enc.setImsi(HeaderConfig.getManufacturer());
            // This inner try means a failed address parse skips only setGps and lets the rest of
            // build continue.
            try {
                String tempAdr;
                String adr = HeaderConfig.getRegion();
                // An empty region is replaced with a fixed placeholder address string, so parse
                // always receives a well-formed value.
                if (LocationFormatter.isEmpty(adr)) {
                    tempAdr = "00:00:00:00:00:00";
                } else {
                    tempAdr = adr;
                }
                MacAddress2 addr = new MacAddress2();
                addr.parse(tempAdr);
                enc.setGps(addr);
            } catch (Exception e) {
                Logger.debugThrowable("RequestDataBuilder", e);
            }
            enc.setSdkVer(HeaderConfig.getProductId());
            enc.setColVer(HeaderConfig.getSsid());
            enc.setUtdId(utdid);
            enc.setAdiu(HeaderConfig.getBrand());
            enc.setExtra(RadioType.getTypeName());
            // The cached radio type code is cast to a byte before it is mapped to a NetworkType.
            enc.setPlatform(NetworkType.fromCode((byte) RadioType.getCachedType()));
            // setLocationFields consumes the pending hint through pollPendingHint, so a second
            // build call may find no hint and leave the position fields unset.
            setLocationFields(enc);
            addCells(enc, tempFpsRecord);
            addWifis(enc, tempFpsRecord);
            addBeacons(enc, tempFpsRecord);
            // The records come from the history cache for the given filter range; addGpsInfos
            // keeps at most the first 127 of them.
            addGpsInfos(enc, LocationHistoryCache.getInstance().takeRecords(scicFilterRange));
            enc.setExtraInfo(null);
            CellContext cellContext = new CellContext();
            // A fresh CellContext is parsed on every call; when extraData is null the payload is
            // set to null explicitly rather than left as it was.
            if (extraData != null) {
                cellContext.parse(extraData);
                enc.setPayload(cellContext);
            } else {
                enc.setPayload((CellContext) null);
            }
            PayloadBlock pb = new PayloadBlock();
            // The session id is encoded with the platform default charset, and an empty or null id
            // sets the footer to null.
            String userInfo = SessionHolder.getInstance().getSessionId();
            if (!LocationFormatter.isEmpty(userInfo)) {
                pb.setData(userInfo.getBytes());
                enc.setFooter(pb);
            } else {
                enc.setFooter((PayloadBlock) null);
            }
            // Raw data is attached only for a foreground app; otherwise the field is set to null.
            if (isForegroundApp) {
                enc.setRawData(rawData);
            } else {
                enc.setRawData((byte[]) null);
            }
            addHistoryCells(enc, tempFpsRecord);
            enc.setSn(HeaderConfig.getExtraInfo());
            addLocationHistory(enc, geoList);
            enc.setOaid(HeaderConfig.getOsVersion());
        } catch (Exception e2) {
            Logger.debugThrowable("RequestDataBuilder", e2);
        }
    }

    /**
     * Source type is always None. The remaining fields are written only when the polled hint
     * passes ScanRequest.isValid, so an invalid or missing hint leaves them untouched.
     */
    private static void setLocationFields(SdkConfig requestEncryptor) {
        requestEncryptor.setSourceType(FixProvider.None);
        ScanRequestImpl lastRequestLocInfo = LocationHistoryCache.getInstance().pollPendingHint();
        if (ScanRequest.isValid(lastRequestLocInfo)) {
            // Mode is code 1 when the provider string is exactly "gps" and 0 for any other
            // provider.
            requestEncryptor.setMode(PositionType.fromCode("gps".equals(lastRequestLocInfo.getProvider()) ? (byte) 1 : (byte) 0));
            // Coordinates are rounded to five decimals; for example 39.1234567 becomes 3912345.67
            // after scaling, rounds to 3912346, and divides back to 39.12346.
            requestEncryptor.setLatitude(((double) Math.round(lastRequestLocInfo.getLatitude() * 100000.0d)) / 100000.0d);
            requestEncryptor.setLongitude(((double) Math.round(lastRequestLocInfo.getLongitude() * 100000.0d)) / 100000.0d);
            // Accuracy, speed and bearing are rounded and then cast to short, so a value above
            // 32767 wraps to a negative number instead of saturating.
            requestEncryptor.setVersionMajor((short) Math.round(lastRequestLocInfo.getAccuracy()));
            requestEncryptor.setVersionMinor((short) Math.round(lastRequestLocInfo.getSpeed()));
            requestEncryptor.setVersionPatch((short) Math.round(lastRequestLocInfo.getBearing()));
            // Altitude is cast from long to int and then to short, so it wraps in the same way
            // outside the short range.
            requestEncryptor.setVersionBuild((short) ((int) Math.round(lastRequestLocInfo.getAltitude())));
        }
    }

    /**
     * Runs only when the Bluetooth timestamp is positive and the list is non-empty. The first 25
     * devices after the in-place strongest-first sort are examined, and only the IBeaconDevice
     * entries among them are kept, so the body may hold fewer than 25 beacons, or none.
     */
    private static void addBeacons(SdkConfig enc, FpsRecord fpsRecord) {
        if (fpsRecord.bluetoothUpdateTime > 0 && fpsRecord.bluetoothList.size() > 0) {
            try {
                List<BluetoothDevice2> bluetoothList = fpsRecord.bluetoothList;
                Collections.sort(bluetoothList, wifiComparator);
                int size = bluetoothList.size();
                int size2 = Math.min(25, size);
                if (size2 > 0) {
                    BluetoothList beaconList = new BluetoothList();
                    for (int i = 0; i < size2; i++) {
                        BluetoothDevice2 beacon = bluetoothList.get(i);
                        if (beacon instanceof IBeaconDevice) {
                            IBeaconDevice item = (IBeaconDevice) beacon;
                            Bluetooth src = new Bluetooth();
                            src.setUuid(item.uuid);
                            src.setMajor(item.major);
                            src.setMinor(item.minor);
                            // An rssi outside the signed byte range is replaced by 127, not
                            // clamped to the nearest bound.
                            src.setRssi(clampByte(item.rssi, 127));
                            src.setPower(item.txPower);
                            src.setName(item.name);
                            src.setType(item.type);
                            src.setConnect(item.connected ? 1 : 0);
                            src.setMainDeviceType(item.mainDeviceType);
                            src.setSubDeviceType(item.subDeviceType);
                            // A failed MAC conversion is reported, and the beacon is still added
                            // without a MAC.
                            try {
                                src.setMac(new MacAddress2(WifiInfo2.macToString(item.mac)));
                            } catch (Exception e) {
                                Logger.reportError(e);
                            }
                            beaconList.add(src);
                        }
                    }
                    // The body is set even when no iBeacon was among the examined devices, which
                    // leaves an empty list.
                    enc.setBody(beaconList);
                }
            } catch (Exception e2) {
                Logger.debugThrowable("RequestDataBuilder", e2);
            }
        }
    }

    /**
     * A null list is skipped. Up to 127 records are turned into neighbour entries that hold
     * position, rounded accuracy, a source type and age in seconds, and all of them are set on enc
     * as the route.
     */
    private static void addGpsInfos(SdkConfig requestEncryptor, List<ScanRequest> gpsInfoList) {

        if (gpsInfoList != null) {
            try {
                long currentTime = AppHub.getInstance().getUtcTime();
                int gpsInfoListSize = gpsInfoList.size();
                int maxSize = Math.min(127, gpsInfoListSize);
                if (maxSize > 0) {
                    NeighborCellList gpsSatellites = new NeighborCellList();
                    for (int i = 0; i < maxSize; i++) {
                        ScanRequest sci = gpsInfoList.get(i);
                        NeighborCellList.NeighborEntry gpsSatellitey2 = new NeighborCellList.NeighborEntry();
                        gpsSatellitey2.setLatitude(sci.getLatitude());
                        gpsSatellitey2.setLongitude(sci.getLongitude());
                        // Accuracy is saturated to 0..65535 and then cast to short, so 40000 is
                        // stored as the short -25536, which carries the same 16 bits.
                        gpsSatellitey2.setCellId((short) clampUnsignedShort(Math.round(sci.getAccuracy())));
                        if (sci instanceof TaskRequest) {
                            TaskRequest requestInfo = (TaskRequest) sci;
                            // Only TaskRequest records carry their own source tag; every other
                            // record gets the fixed name "100".
                            gpsSatellitey2.setSource(LocationType.fromName(requestInfo.getSourceTag()));
                        } else {
                            gpsSatellitey2.setSource(LocationType.fromName("100"));
                        }
                        // The age is whole seconds since the record time; for example now =
                        // 1,000,000 ms and time = 940,000 ms gives 60. A record time in the future
                        // yields a negative value, which is clamped to 0.
                        gpsSatellitey2.setTimingOffset((short) clampUnsignedShort((int) ((currentTime - sci.getTime()) / 1000)));
                        gpsSatellites.add(gpsSatellitey2);
                    }
                    requestEncryptor.setRoute(gpsSatellites);
                }
            } catch (Exception e) {
                Logger.debugThrowable("RequestDataBuilder", e);
            }
        }
    }

    /**
     * Raw Comparator that casts both arguments to BluetoothDevice2 and orders them by descending
     * rssi; any other element type causes a ClassCastException inside Collections.sort.
     */
    private static class WifiComparator implements Comparator {


        @Override
        public int compare(Object object, Object t1) {
            BluetoothDevice2 b1 = (BluetoothDevice2) object;
            BluetoothDevice2 b2 = (BluetoothDevice2) t1;
            return compareBySignal(b1, b2);
        }

        public int compareBySignal(BluetoothDevice2 b1, BluetoothDevice2 b2) {
            // The arguments are reversed so that higher rssi sorts first; for example rssi -50
            // comes before -80.
            return Integer.compare(b2.rssi, b1.rssi);
        }
    }

    /**
     * Raw Comparator that casts both arguments to WifiInfo2 and orders them by descending rssi.
     */
    private static class BeaconComparator implements Comparator {


        @Override
        public int compare(Object object, Object t1) {
            WifiInfo2 b1 = (WifiInfo2) object;
            WifiInfo2 b2 = (WifiInfo2) t1;
            return compareByLevel(b1, b2);
        }

        public int compareByLevel(WifiInfo2 b1, WifiInfo2 b2) {
            return Integer.compare(b2.rssi, b1.rssi);
        }
    }

    /**
     * The main Wi-Fi is added only when its MAC is non-zero, and a null mainWifi counts as MAC 0.
     * The neighbour list is sorted in place, and its 25 strongest non-null entries are added. An
     * exception in the neighbour part leaves any main Wi-Fi already set on enc in place.
     */
    private static void addWifis(SdkConfig enc, FpsRecord fpsRecord) {
        try {
            long currentUTC = AppHub.getInstance().getUtcTime();
            long mainWifiMac = fpsRecord.mainWifi != null ? fpsRecord.mainWifi.mac : 0L;
            if (mainWifiMac != 0) {
                MainWifi mainSdkWifi = new MainWifi();
                MacAddress2 mainMac = new MacAddress2();
                mainMac.parse(WifiInfo2.macToString(mainWifiMac));
                mainSdkWifi.setMac(mainMac);
                mainSdkWifi.setRssi(clampByte(fpsRecord.mainWifi.rssi, -113));
                mainSdkWifi.setSsid(fpsRecord.mainWifi.ssid);
                // The age is whole seconds between the UTC clock and the scan's UTC update time.
                mainSdkWifi.setAge((int) ((currentUTC - fpsRecord.mainWifi.lastUpdateUtcMills) / 1000));

                // The radio monitor's current signal byte is the rssi that ends up on mainSdkWifi,
                // because it is set after the clamped scan value.
                mainSdkWifi.setRssi(AppHub.getRadioMonitor().getCurrentSignal().getSignalByte());
                int standard = AppHub.getRadioMonitor().getWifiMonitor().getStandardValue();
                mainSdkWifi.setWifiStandard((short) standard);
                enc.setMainWifi(mainSdkWifi);
            }

            if (fpsRecord.wifiList.size() > 0) {
                List<WifiInfo2> wifiList = fpsRecord.wifiList;
                Collections.sort(wifiList, beaconComparator);
                int size = wifiList.size();
                int size2 = Math.min(25, size);
                if (size2 > 0) {
                    NbWifis wifis = new NbWifis();
                    for (int i = 0; i < size2; i++) {
                        WifiInfo2 wifi = wifiList.get(i);
                        if (wifi != null) {
                            NbWifis.NbWifi apiWifi = new NbWifis.NbWifi();
                            apiWifi.setMac(new MacAddress2(WifiInfo2.macToString(wifi.mac)));
                            apiWifi.setAge((int) ((currentUTC - wifi.lastUpdateUtcMills) / 1000));
                            apiWifi.setFreq((short) wifi.frequency);
                            apiWifi.setRssi(clampByte(wifi.rssi, -113));
                            // The list index is passed as the fallback, so an SSID that is too
                            // long is sent as its position in the sorted list, such as "3".
                            apiWifi.setSsid(formatValue(wifi.ssid, true, i));
                            wifis.add(apiWifi);
                        }
                    }
                    // macsAge uses the tick clock against wifiUpdateTime, while the per-entry ages
                    // above use the UTC clock.
                    wifis.setMacsAge((int) ((AppHub.getInstance().getTickTime() - fpsRecord.wifiUpdateTime) / 1000));
                    enc.setNbWifis(wifis);
                }
            }
        } catch (Exception e) {
            Logger.debugThrowable("RequestDataBuilder", e);
        }
    }

    /**
     * Up to 127 cells are processed in list order. New-API GSM and CDMA cells and all WCDMA, LTE
     * and NR cells go into one NewApiCellList. Old-API GSM and CDMA cells go to enc.setCell, where
     * each later one overwrites the earlier, so only the last remains. Cells of any other type are
     * skipped.
     */
    private static void addCells(SdkConfig enc, FpsRecord fpsRecord) {
        try {
            long currentTime = AppHub.getInstance().getUtcTime();
            // The operator is set only when non-empty, so an empty value leaves any earlier value
            // on enc unchanged.
            if (!LocationFormatter.isEmpty(fpsRecord.networkOperator)) {
                enc.setNetworkOperator(fpsRecord.networkOperator);
            }
            int size = fpsRecord.cellList.size();
            int maxNewCellSize = Math.min(127, size);
            if (maxNewCellSize > 0) {
                NewApiCellList newCellList = new NewApiCellList();
                for (int i = 0; i < maxNewCellSize; i++) {
                    CellBase cell = fpsRecord.cellList.get(i);
                    // The age is whole seconds since the UTC update; for example now 10,000 ms and
                    // update 4,500 ms gives 5. A negative update time gives age 0.
                    int cellAge = cell.lastUpdateUtcMills >= 0 ? (int) ((currentTime - cell.lastUpdateUtcMills) / 1000) : 0;
                    if (cell instanceof GsmCell) {
                        GsmCell gsmCell = (GsmCell) cell;
                        if (gsmCell.newApi) {
                            NewApiCellGsm newApiGsm = new NewApiCellGsm();
                            newApiGsm.setMain(gsmCell.main);
                            newApiGsm.setLac(gsmCell.lac);
                            newApiGsm.setCellId(gsmCell.cid);
                            newApiGsm.setCellAge(cellAge);
                            newApiGsm.setMcc(gsmCell.getMcc());
                            newApiGsm.setMnc(gsmCell.getMnc());
                            // A signal value outside -128..127 is replaced by 99.
                            newApiGsm.setSignal(clampByte(gsmCell.signalStrength, 99));
                            newApiGsm.setCellAge2(gsmCell.age);
                            newApiGsm.setPsc(gsmCell.psc);
                            newApiGsm.setArfcn(gsmCell.arfcn);
                            newCellList.add(newApiGsm);
                        } else {
                            com.autonavi.cell.wcdma.GsmCell oldGsm = new com.autonavi.cell.wcdma.GsmCell();
                            oldGsm.setSignal(clampByte(gsmCell.signalStrength, 99));
                            oldGsm.setMcc(gsmCell.getMcc());
                            oldGsm.setMnc(gsmCell.getMnc());
                            oldGsm.setLac(gsmCell.lac);
                            oldGsm.setCellId(gsmCell.cid);
                            oldGsm.setCellAge(cellAge);
                            enc.setCell(oldGsm);
                        }
                    } else if (cell instanceof CdmaCell) {
                        CdmaCell cdmaCell = (CdmaCell) cell;
                        if (cdmaCell.newApi) {
                            NewApiCellCdma newApiCdma = new NewApiCellCdma();
                            newApiCdma.setMain(cdmaCell.main);
                            newApiCdma.setMcc(cdmaCell.getMcc());
                            newApiCdma.setSid(cdmaCell.sid);
                            newApiCdma.setNid(cdmaCell.nid);
                            newApiCdma.setBid(cdmaCell.bid);
                            newApiCdma.setCellAge(cellAge);
                            newApiCdma.setSignal(clampByte(cdmaCell.signalStrength, 99));
                            newApiCdma.setLat(cdmaCell.latitude);
                            newApiCdma.setLon(cdmaCell.longitude);
                            newCellList.add(newApiCdma);
                        } else {
                            com.autonavi.cell.wcdma.CdmaCell oldCdma = new com.autonavi.cell.wcdma.CdmaCell();
                            oldCdma.setMcc(cdmaCell.getMcc());
                            oldCdma.setSid(cdmaCell.sid);
                            oldCdma.setNid(cdmaCell.nid);
                            oldCdma.setBid(cdmaCell.bid);
                            oldCdma.setSignal(clampByte(cdmaCell.signalStrength, 99));
                            oldCdma.setLat(cdmaCell.latitude);
                            oldCdma.setLon(cdmaCell.longitude);
                            oldCdma.setCellAge(cellAge);
                            enc.setCell(oldCdma);
                        }
                    } else if (cell instanceof WcdmaCell) {
                        WcdmaCell wcdmaCell = (WcdmaCell) cell;
                        NewApiCellWcdma newApiWcdma = new NewApiCellWcdma();
                        newApiWcdma.setMain(wcdmaCell.main);
                        newApiWcdma.setMcc(wcdmaCell.getMcc());
                        newApiWcdma.setMnc(wcdmaCell.getMnc());
                        newApiWcdma.setLac(wcdmaCell.lac);
                        newApiWcdma.setCellId(wcdmaCell.cid);
                        newApiWcdma.setCellAge(cellAge);
                        newApiWcdma.setSignal(clampByte(wcdmaCell.signalStrength, 99));
                        newApiWcdma.setPci(wcdmaCell.psc);
                        newApiWcdma.setArfcn(wcdmaCell.uarfcn);
                        newCellList.add(newApiWcdma);
                    } else if (cell instanceof LteCell) {
                        LteCell lteCell = (LteCell) cell;
                        NewApiCellLte newApiLte = new NewApiCellLte();
                        newApiLte.setMain(lteCell.main);
                        newApiLte.setMcc(lteCell.getMcc());
                        newApiLte.setMnc(lteCell.getMnc());
                        newApiLte.setTac(lteCell.tac);
                        newApiLte.setCi(lteCell.ci);
                        newApiLte.setCellAge(cellAge);
                        newApiLte.setSignal(clampByte(lteCell.signalStrength, 99));
                        newApiLte.setPci(lteCell.pci);
                        newApiLte.setRsrp(lteCell.rsrp);
                        // The timing-advance slot carries the packed rssi, rsrq, snr and asuLevel
                        // bytes when the cloud switch is on, and the raw timingAdvance otherwise.
                        newApiLte.setTimingAdvance(packCell(lteCell.rssi, lteCell.rsrq, lteCell.snr, lteCell.asuLevel, lteCell.timingAdvance));
                        newCellList.add(newApiLte);
                    } else if (cell instanceof NrCell) {
                        NrCell nrCell = (NrCell) cell;
                        // The NR cell fields are written into a NewApiCellWifi entry: MCC into
                        // channel, MNC into frequency, TAC into rawLevel, NCI into MAC, PCI into
                        // firstSeen and NR-ARFCN into rssi.
                        NewApiCellWifi newApiWifi = new NewApiCellWifi();
                        newApiWifi.setMain(nrCell.main);
                        newApiWifi.setChannel(nrCell.getMcc());
                        newApiWifi.setFrequency(nrCell.getMnc());
                        newApiWifi.setCellAge(cellAge);
                        newApiWifi.setRawLevel(nrCell.tac);
                        newApiWifi.setMac(nrCell.nci);
                        newApiWifi.setSignal(clampByte(nrCell.signalStrength, 99));
                        newApiWifi.setFirstSeen(nrCell.pci);
                        newApiWifi.setRssi(nrCell.nrarfcn);
                        // lastSeen holds the packed reserved and ASU values when the switch is on,
                        // or Integer.MAX_VALUE otherwise.
                        newApiWifi.setLastSeen(packWifi(nrCell.reserved1, nrCell.reserved2, nrCell.asuLevel, Integer.MAX_VALUE));
                        newCellList.add(newApiWifi);
                    }
                }

                // The list is set even if every cell took an old-API branch, which leaves it
                // empty.
                enc.setCellList(newCellList);
            }
        } catch (Exception e) {
            Logger.debugThrowable("RequestDataBuilder", e);
        }
    }

    // Packs four clamped measurements into one int, one byte each, when the cloud switch is on.
    private static int packCell(int rssi, int rsrq, int snr, int cqi, int defVal) {
        // The switch is read lazily and shared with packWifi, so the first call to either method
        // fixes the value for both.
        if (colSwitch == null) {
            colSwitch = CloudConfig.isSwitchOn("sp_new_col_switch", false);
        }
        if (!colSwitch) {
            return defVal;
        }

        // rssi in -140..-43 maps to byte 2..99; below that it becomes 1 and above it becomes 100,
        // so 1 and 100 mark out-of-range values. For example -100 becomes 42.
        if (rssi < -140) {
            rssi = -141;
        } else if (rssi > -43) {
            rssi = -42;
        }
        rssi = rssi + 142;

        // rsrq in -44..3 maps to 2..49, with 1 for values below and 50 for values above.
        if (rsrq < -44) {
            rsrq = -45;
        } else if (rsrq > 3) {
            rsrq = 4;
        }
        rsrq = rsrq + 46;

        // snr in -30..40 maps to 2..72, with 1 for values below and 73 for values above.
        if (snr < -30) {
            snr = -31;
        } else if (snr > 40) {
            snr = 41;
        }
        snr = snr + 32;

        // cqi in 0..99 maps to 2..101, with 1 for negative values and 102 for values above 99;
        // every packed byte is therefore non-zero.
        if (cqi < 0) {
            cqi = -1;
        } else if (cqi > 99) {
            cqi = 100;
        }
        cqi = cqi + 2;

        // For example rssi -100, rsrq -10, snr 5 and cqi 10 become 42, 36, 37 and 12, giving
        // 0x2A24250C. The top byte is at most 100, so the result is always positive.
        return (rssi << 24) | (rsrq << 16) | (snr << 8) | cqi;
    }

    // Packs three clamped measurements into one int, one byte each, when the cloud switch is on.
    private static int packWifi(int rssi, int quality, int asuLevel, int defVal) {
        // Reads and caches the same switch as packCell.
        if (colSwitch == null) {
            colSwitch = CloudConfig.isSwitchOn("sp_new_col_switch", false);
        }
        if (!colSwitch) {
            return defVal;
        }

        // rssi in -140..100 maps to 2..242, and values below -140 become 1. A value above 100 is
        // replaced by -42 and so becomes 100.
        if (rssi < -140) {
            rssi = -141;
        } else if (rssi > 100) {
            rssi = -42;
        }
        rssi = rssi + 142;

        // quality in -23..100 maps to 2..125, with 1 for values below and 126 for values above.
        if (quality < -23) {
            quality = -24;
        } else if (quality > 100) {
            quality = 101;
        }
        quality = quality + 25;

        // asuLevel in 0..97 maps to 2..99, with 1 for negative values and 100 for values above 97.
        if (asuLevel < 0) {
            asuLevel = -1;
        } else if (asuLevel > 97) {
            asuLevel = 98;
        }
        asuLevel = asuLevel + 2;

        // Only the low three bytes are used; for example rssi -90, quality 20 and asu 30 become
        // 52, 45 and 32, giving 0x342D20.
        return (rssi << 16) | (quality << 8) | asuLevel;
    }

    /**
     * Up to 127 history cells are copied as identity-plus-age entries with main always false. The
     * LTE TAC goes into the lac slot, and the NR TAC and NCI go into the channel and MAC slots.
     * Cells of any other type are skipped, and the list is set on enc only when the source list is
     * non-empty.
     */
    private static void addHistoryCells(SdkConfig requestEncryptor, FpsRecord fpsRecord) {
        try {
            List<CellBase> historyCells = fpsRecord.historyCellList;
            int historyCellsSize = historyCells.size();
            int maxNewCellSize = Math.min(127, historyCellsSize);
            if (maxNewCellSize > 0) {
                HistoryCellList newCellList = new HistoryCellList();
                for (int i = 0; i < maxNewCellSize; i++) {
                    CellBase cell = historyCells.get(i);
                    // History ages use the tick clock against lastUpdateSystemMills, unlike
                    // addCells, which uses UTC time.
                    int cellAge = (int) ((AppHub.getInstance().getTickTime() - cell.lastUpdateSystemMills) / 1000);
                    if (cell instanceof GsmCell) {
                        GsmCell gsmCell = (GsmCell) cell;
                        HistoryCellList.HistoryCellGsm historyCellGsm = new HistoryCellList.HistoryCellGsm();
                        historyCellGsm.setMain(false);
                        historyCellGsm.setLac(gsmCell.lac);
                        historyCellGsm.setCellId(gsmCell.cid);
                        historyCellGsm.setCellAge(cellAge);
                        newCellList.add(historyCellGsm);
                    } else if (cell instanceof CdmaCell) {
                        CdmaCell cdmaCell = (CdmaCell) cell;
                        HistoryCellList.HistoryCellCdma historyCellCdma = new HistoryCellList.HistoryCellCdma();
                        historyCellCdma.setMain(false);
                        historyCellCdma.setSid(cdmaCell.sid);
                        historyCellCdma.setNid(cdmaCell.nid);
                        historyCellCdma.setBid(cdmaCell.bid);
                        historyCellCdma.setCellAge(cellAge);
                        newCellList.add(historyCellCdma);
                    } else if (cell instanceof WcdmaCell) {
                        WcdmaCell wcdmaCell = (WcdmaCell) cell;
                        HistoryCellList.HistoryCellWcdma historyCellWcdma = new HistoryCellList.HistoryCellWcdma();
                        historyCellWcdma.setMain(false);
                        historyCellWcdma.setLac(wcdmaCell.lac);
                        historyCellWcdma.setCellId(wcdmaCell.cid);
                        historyCellWcdma.setCellAge(cellAge);
                        newCellList.add(historyCellWcdma);
                    } else if (cell instanceof LteCell) {
                        LteCell lteCell = (LteCell) cell;
                        HistoryCellList.HistoryCellLte historyCellLte = new HistoryCellList.HistoryCellLte();
                        historyCellLte.setMain(false);
                        historyCellLte.setLac(lteCell.tac);
                        historyCellLte.setCellId(lteCell.ci);
                        historyCellLte.setCellAge(cellAge);
                        newCellList.add(historyCellLte);
                    } else if (cell instanceof NrCell) {
                        NrCell nrCell = (NrCell) cell;
                        HistoryCellList.HistoryCellWifi historyCellWifi = new HistoryCellList.HistoryCellWifi();
                        historyCellWifi.setMain(false);
                        historyCellWifi.setChannel(nrCell.tac);
                        historyCellWifi.setMac(nrCell.nci);
                        historyCellWifi.setCellAge(cellAge);
                        newCellList.add(historyCellWifi);
                    }
                }

                requestEncryptor.setHistoryCells(newCellList);
            }
        } catch (Exception e) {
            Logger.debugThrowable("RequestDataBuilder", e);
        }
    }

    /**
     * A null or empty list is skipped. Up to 127 points are converted into entries holding the age
     * in seconds, coordinates in degrees, radius and a type made from the point's type, satellite
     * count and age.
     */
    private static void addLocationHistory(SdkConfig requestEncryptor, List<GeoPoint> historyLocContexts) {
        try {
            if (historyLocContexts != null && historyLocContexts.size() > 0) {
                long currentTime = AppHub.getInstance().getUtcTime();
                int locContextListSize = historyLocContexts.size();
                int maxSize = Math.min(127, locContextListSize);
                HisLocCtxList hisLocCtxList = new HisLocCtxList();
                for (int i = 0; i < maxSize; i++) {
                    HisLocCtx item = new HisLocCtx();
                    GeoPoint position = historyLocContexts.get(i);
                    item.setDeltaTime((int) ((currentTime - position.timestamp) / 1000));
                    // The E7 integer is divided by 10,000,000 and rounded to five decimals; for
                    // example 391234567 becomes 39.1234567 and then 39.12346.
                    item.setLon(((double) Math.round((position.latE7 / 10000000.0d) * 100000.0d)) / 100000.0d);
                    item.setLat(((double) Math.round((position.lonE7 / 10000000.0d) * 100000.0d)) / 100000.0d);
                    item.setRadius(position.accuracy);
                    item.setType(new HisLocType(position.type, position.satellites, position.age));
                    hisLocCtxList.add(item);
                }

                requestEncryptor.setTransport(hisLocCtxList);
            }
        } catch (Exception e) {
            Logger.debugThrowable("RequestDataBuilder", e);
        }
    }

    /**
     * Returns "" for an empty value. With maxBytes true, each '*' becomes '.', and the result is
     * kept only when its UTF-8 form is shorter than 32 bytes; otherwise the fallback number is
     * returned as text. With maxBytes false, a non-empty value always becomes the fallback text.
     */
    private static String formatValue(String value, boolean maxBytes, int defValHash) {
        String cleanSsid;
        if (!LocationFormatter.isEmpty(value)) {
            if (maxBytes) {
                cleanSsid = value.replace("*", ".");
                try {
                    // The check counts bytes, not characters, so a 12-character SSID with
                    // three-byte characters (36 bytes) falls back to the index.
                    if (cleanSsid.getBytes("UTF-8").length >= 32) {
                        cleanSsid = String.valueOf(defValHash);
                    }
                } catch (Exception e) {
                    cleanSsid = String.valueOf(defValHash);
                }
            } else {
                cleanSsid = String.valueOf(defValHash);
            }
        } else {
            cleanSsid = "";
        }
        return cleanSsid;
    }

    /**
     * Does not saturate: any value outside -128..127 is replaced by def before the byte cast. For
     * example clampByte(200, -113) returns -113, and clampByte(-20, 99) returns -20.
     */
    private static byte clampByte(int val, int def) {
        if (val > 127 || val < -128) {
            val = def;
        }
        return (byte) val;
    }

    /**
     * Saturates to the unsigned 16-bit range; -5 returns 0, 70000 returns 65535, and 1234 is
     * returned unchanged.
     */
    private static int clampUnsignedShort(int num) {
        if (num < 0) {
            return 0;
        } else if (num > 0xFFFF) {
            return 0xFFFF;
        }
        return num;
    }
}
