/*
 * Builds the outgoing ReqData from a LocationInfo snapshot, encodes, base64s and encrypts it, and
 * posts it to the geolocate path of NlpConfig's target. The reply is decoded back into a RespData
 * and turned into a Location. sendRequest is the entry point for a plain fix, while send and
 * buildRequest are shared with the verify path, which attaches a vendor fix as sdk and sends its
 * own type. Every step that can fail gives null rather than an exception, so callers check for
 * null both after sending and after parsing.
 */
package com.xiaomi.location.reqdata;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.BtInfo;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.HttpResponse2;
import com.xiaomi.location.common.util.HttpsUtils;
import com.xiaomi.location.nlp.NlpConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own server fix: the scans of a LocationInfo go out as a ReqData, base64 and encrypted
 * with the default key, to the geolocate path; the RespData that comes back becomes a Location.
 */
public final class LocationServer {

    private static final String TAG = "LocationServer";
    private static final int TIMEOUT_MS = 30000;

    private LocationServer() {
    }

    /**
     * tag is the calling package; type goes out as the "stype" header (1 a fix, 2 a check).
     * Returns null when nothing could be sent.
     */
    public static HttpResponse2 sendRequest(Context context, LocationInfo info, String tag, int type) {
        return send(context, buildRequest(info, tag, null), type);
    }

    static HttpResponse2 send(Context context, ReqData request, int type) {
        try {
            // The order is fixed: the encoded bytes are base64'd before encryption, and
            // parseLocationResponse undoes this in reverse, decrypting before it base64-decodes.
            String body = HttpsUtils.encryptText(Coder.base64Encode(ReqData.ADAPTER.encode(request)));
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            // The same encrypted body goes into the URL builder as well as into the post; a null
            // URL stops the send before any network call.
            String url = HttpsUtils.buildRequestUrl(NlpConfig.getInstance().getTarget(),
                    HttpsUtils.getGeolocatePath(), body);
            if (url == null) {
                return null;
            }
            // type only selects the headers; the post waits at most TIMEOUT_MS, 30 s.
            return HttpsUtils.httpPost(url, body, HttpsUtils.buildHeadersWithType(context, type), TIMEOUT_MS);
        } catch (Exception e) {
            // Any exception from encoding, encryption or the network ends here and is reported as
            // null, the same as an empty body.
            Logger.error(TAG, "send e:", e);
            return null;
        }
    }

    /**
     * Wi-Fi (at most NlpConfig's w_c), cells and Bluetooth (at most bt_c) of the snapshot, with
     * the device state and recent GPS fixes in SpareInfo; sdk is the vendor fix to check, or null.
     */
    static ReqData buildRequest(LocationInfo info, String tag, ReqData.SpareInfo.SdkLocationInfo sdk) {
        NlpConfig config = NlpConfig.getInstance();
        ReqData.ReqDataBuilder builder = new ReqData.ReqDataBuilder()
                .setConsumerApp(tag)
                .setCoord(config.getCoordSystem())
                .setRegeo(false)
                .setIndoor(false);
        ReqData.SpareInfo.SpareInfoBuilder spare = new ReqData.SpareInfo.SpareInfoBuilder()
                .setClientTime(System.currentTimeMillis())
                .setSdk(sdk);
        // Recent GPS fixes are added even when info is null, so every request carries the spare
        // block; isHasGps mirrors whether that list is non-empty.
        List<ReqData.SpareInfo.GpsLocationInfo> gpsList = GpsLocationManager.getInstance().getGpsList();
        spare.setIsHasGps(!gpsList.isEmpty()).setGpsList(gpsList);
        if (info != null && info.wifiStatus != null) {
            List<ReqData.WifiInfo2> wifis = new ArrayList<>();
            for (WifiInfo2 w : info.wifiStatus.copyWifiList().values()) {
                // The cap is checked before each add, so with a w_c of 15 and 20 scanned access
                // points, the first 15 in the map's iteration order are sent; a cap of 0 sends an
                // empty list.
                if (wifis.size() >= config.getWifiCount()) {
                    break;
                }
                wifis.add(new ReqData.WifiInfo2.WifiInfoBuilder().setBssid(w.bssid).setSsid(w.ssid)
                        .setDbm(w.dbm).setFrequency(w.frequency).setConnected(w.registered).build());
            }
            builder.setWifiList(wifis).setWifiInternal(info.wifiStatus.getElapsedTime());
            spare.setWifiEnable(info.wifiStatus.scanEnabled);
        }
        if (info != null && info.cellStatus != null) {
            List<ReqData.CellInfo2> cells = new ArrayList<>();
            // The serving cell goes first, then every neighbor; unlike Wi-Fi and Bluetooth, cells
            // have no cap.
            if (info.cellStatus.currentCell != null) {
                cells.add(toCell(info.cellStatus.currentCell));
            }
            for (CellTower c : info.cellStatus.copyNeighbors().values()) {
                cells.add(toCell(c));
            }
            builder.setCellList(cells);
            // cellType is sent as its decimal text.
            spare.setCellEnable(info.cellStatus.cellEnabled).setNetworkType(String.valueOf(info.cellStatus.cellType));
        }
        if (info != null && info.btStatus != null) {
            List<ReqData.BTInfo> bts = new ArrayList<>();
            for (BtInfo b : info.btStatus.getAllDevices().values()) {
                // Same cap-before-add rule as Wi-Fi, with bt_c as the limit.
                if (bts.size() >= config.getBtCount()) {
                    break;
                }
                bts.add(new ReqData.BTInfo.BTInfoBuilder().setName(b.name).setAddress(b.address)
                        .setMajorClass(b.majorClass).setDeviceClass(b.deviceClass).setState(b.getState())
                        .setRssi(b.rssi).setType(b.type).setUuid(b.getUuidsString()).setDescribe(b.describe)
                        .setIsPaired(b.isPaired()).setIsConnect(b.isConnected()).setIsInScan(b.isInScan())
                        .build());
            }
            builder.setBtList(bts).setBtListInternal(info.btStatus.updateListTime)
                    .setBtSelfInternal(info.btStatus.updateSelfBtTime);
            spare.setBtEnable(info.btStatus.btEnabled);
        }
        return builder.setSpare(spare.build()).build();
    }

    private static ReqData.CellInfo2 toCell(CellTower c) {
        return new ReqData.CellInfo2.CellInfoBuilder().setMcc(c.mcc).setMnc(c.mnc).setLac(c.lac)
                .setCid(c.cid).setDbm(c.dbm).setConnected(c.registered).setSource(c.source)
                .setNtype(c.networkType).setRadio(c.radio).build();
    }

    /**
     * A network Location from RespData's position and accuracy, with "coord", the regeo
     * description and the indoor poi in its extras; null on a failed request, an error reply or
     * no position.
     */
    public static Location parseLocationResponse(HttpResponse2 response) {
        try {
            // A code of -1 is taken as a failed request; an empty body is treated the same way.
            if (response == null || response.getCode() == -1 || TextUtils.isEmpty(response.getBody())) {
                return null;
            }
            // Code 1 means the body is still encrypted with the default key; any other code is
            // read as plain base64.
            String body = response.getCode() == 1
                    ? Coder.decryptWithDefaultKey(response.getBody()) : response.getBody();
            RespData resp = RespData.ADAPTER.decode(Coder.base64DecodeBytes(body));
            // err set, or a position missing either coordinate, means no fix; infocode and info
            // are only logged.
            if (Boolean.TRUE.equals(resp.err) || resp.position == null
                    || resp.position.lat == null || resp.position.lng == null) {
                Logger.warn(TAG, "no fix, infocode " + resp.infocode + " " + resp.info);
                return null;
            }
            Location location = new Location("network");
            location.setLatitude(resp.position.lat);
            location.setLongitude(resp.position.lng);
            if (resp.accuracy != null) {
                location.setAccuracy(resp.accuracy);
            }
            // Without a server timestamp, the fix is stamped with the local time of parsing.
            location.setTime(resp.ts != null ? resp.ts : System.currentTimeMillis());
            Bundle extras = new Bundle();
            // coord is always put, even when it is null, so every returned fix has that key; regeo
            // and indoor appear only when the reply carries them.
            extras.putString("coord", resp.coord);
            if (resp.regeo != null) {
                extras.putString("regeo", resp.regeo.desc);
            }
            if (resp.indoor != null && resp.indoor.poi != null) {
                extras.putString("indoor", resp.indoor.poi.name);
            }
            location.setExtras(extras);
            return location;
        } catch (Exception e) {
            Logger.error(TAG, "parse e:", e);
            return null;
        }
    }
}
