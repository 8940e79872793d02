/*
 * Mutable carrier of one request's inputs: identity strings, versions, coordinates, cell, wifi and
 * bluetooth data, and encoded blocks, each in a private field. Setters store the argument as
 * given, with no validation, copying or defaults. Arrays and lists therefore stay shared with the
 * caller, and later changes to them show up in reads. Only mode, networkInfo and deviceInfo start
 * non-null; every other field is null, 0 or 0.0 until set. Nothing is synchronized, so an instance
 * filled on one thread needs outside coordination before another thread reads it.
 */
package com.autonavi.location.sdk.core.request.model.config;

import com.autonavi.cell.context.CellContext;
import com.autonavi.cell.context.NeighborCellList;
import com.autonavi.cell.context.PayloadBlock;
import com.autonavi.cell.wcdma.CdmaCell;
import com.autonavi.cell.wcdma.GsmCell;
import com.autonavi.cell.wcdma.GsmNbCellList;
import com.autonavi.cell.wcdma.HistoryCellList;
import com.autonavi.cell.wcdma.NewApiCellList;
import com.autonavi.location.model.FixProvider;
import com.autonavi.location.model.HisLocCtxList;
import com.autonavi.location.model.NetworkType;
import com.autonavi.location.model.PositionType;
import com.autonavi.location.model.StatusFlags;
import com.autonavi.location.model.bluetooth.BluetoothList;
import com.autonavi.request.ApiRequest;
import com.autonavi.sensor.SensorFeature;
import com.autonavi.wifi.MacAddress2;
import com.autonavi.wifi.MainWifi;
import com.autonavi.wifi.NbWifis;

/**
 * Everything one locate request carries, filled by RequestDataBuilder and read by ProtocolCodec.
 * gps is the device MAC and level the request status bits.
 */
public class SdkConfig {
    /**
     * Status bits of the request; null until setLevel runs.
     */
    private StatusFlags level;
    private String src;
    private String license;
    private String key;
    private String serverIp;
    private String model;
    private String os;
    private String appKey;
    private String appName;
    private String imeiId;
    private String imsi;
    private MacAddress2 gps;
    private String sdkVer;
    private String colVer;
    private String utdId;
    private String adiu;
    private String extra;
    private NetworkType platform;
    private FixProvider sourceType;
    private PositionType mode = PositionType.Undefined; // no hint: the fix kind is not given
    /**
     * Both coordinates default to 0.0, so a config never given a position reads as 0, 0 rather
     * than as missing; the setters accept any double, NaN included.
     */
    private double latitude;
    private double longitude;
    /**
     * The four version components are shorts, each limited to -32768..32767, so a wider value must
     * be narrowed before setVersionMajor and its siblings are called.
     */
    private short versionMajor;
    private short versionMinor;
    private short versionPatch;
    private short versionBuild;
    private String extraInfo;
    private CellContext payload;
    private PayloadBlock footer;
    /**
     * setRawData keeps the caller's array itself, so writes to that array after the call change
     * what getRawData returns.
     */
    private byte[] rawData;
    private String sn;
    private String oaid;
    private String networkOperator;
    private BluetoothList body;
    private NewApiCellList cellList;
    private HistoryCellList historyCells;
    private NeighborCellList route;
    private HisLocCtxList transport;
    private MainWifi mainWifi;
    private NbWifis nbWifis;
    private GsmCell gsmCell;
    private CdmaCell cdmaCell;
    private GsmNbCellList kind;
    private SensorFeature protocolConfig;
    private byte[] payloadBytes;
    /**
     * The header and params objects are created with the config and have no setter, so callers
     * fill the returned instances in place.
     */
    private ApiRequest.Header networkInfo = new ApiRequest.Header();
    private ApiRequest.Params deviceInfo = new ApiRequest.Params();

    public StatusFlags getLevel() {
        return level;
    }

    public void setLevel(StatusFlags level) {
        this.level = level;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImeiId() {
        return imeiId;
    }

    /**
     * Identifiers such as imeiId, imsi, utdId, adiu, oaid and sn are plain strings: null means not
     * set, and an empty string is stored as given.
     */
    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public MacAddress2 getGps() {
        return gps;
    }

    public void setGps(MacAddress2 gps) {
        this.gps = gps;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getColVer() {
        return colVer;
    }

    public void setColVer(String colVer) {
        this.colVer = colVer;
    }

    public String getUtdId() {
        return utdId;
    }

    public void setUtdId(String utdId) {
        this.utdId = utdId;
    }

    public String getAdiu() {
        return adiu;
    }

    public void setAdiu(String adiu) {
        this.adiu = adiu;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public NetworkType getPlatform() {
        return platform;
    }

    public void setPlatform(NetworkType platform) {
        this.platform = platform;
    }

    public FixProvider getSourceType() {
        return sourceType;
    }

    public void setSourceType(FixProvider sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * getMode returns Undefined rather than null unless setMode(null) was called.
     */
    public PositionType getMode() {
        return mode;
    }

    public void setMode(PositionType mode) {
        this.mode = mode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public short getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(short versionMajor) {
        this.versionMajor = versionMajor;
    }

    public short getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(short versionMinor) {
        this.versionMinor = versionMinor;
    }

    public short getVersionPatch() {
        return versionPatch;
    }

    public void setVersionPatch(short versionPatch) {
        this.versionPatch = versionPatch;
    }

    public short getVersionBuild() {
        return versionBuild;
    }

    public void setVersionBuild(short versionBuild) {
        this.versionBuild = versionBuild;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public CellContext getPayload() {
        return payload;
    }

    public void setPayload(CellContext payload) {
        this.payload = payload;
    }

    public PayloadBlock getFooter() {
        return footer;
    }

    public void setFooter(PayloadBlock footer) {
        this.footer = footer;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public BluetoothList getBody() {
        return body;
    }

    public void setBody(BluetoothList body) {
        this.body = body;
    }

    public NewApiCellList getCellList() {
        return cellList;
    }

    public void setCellList(NewApiCellList cellList) {
        this.cellList = cellList;
    }

    public HistoryCellList getHistoryCells() {
        return historyCells;
    }

    public void setHistoryCells(HistoryCellList historyCells) {
        this.historyCells = historyCells;
    }

    public NeighborCellList getRoute() {
        return route;
    }

    public void setRoute(NeighborCellList route) {
        this.route = route;
    }

    public HisLocCtxList getTransport() {
        return transport;
    }

    public void setTransport(HisLocCtxList transport) {
        this.transport = transport;
    }

    public MainWifi getMainWifi() {
        return mainWifi;
    }

    public void setMainWifi(MainWifi mainWifi) {
        this.mainWifi = mainWifi;
    }

    public NbWifis getNbWifis() {
        return nbWifis;
    }

    public void setNbWifis(NbWifis nbWifis) {
        this.nbWifis = nbWifis;
    }

    public GsmCell getGsmCell() {
        return gsmCell;
    }

    /**
     * setCell is overloaded for GsmCell and CdmaCell and picks the field by the argument's static
     * type; a bare null argument is ambiguous and will not compile without a cast.
     */
    public void setCell(GsmCell cell) {
        this.gsmCell = cell;
    }

    public CdmaCell getCdmaCell() {
        return cdmaCell;
    }

    /**
     * Setting a CDMA cell leaves any GSM cell in place, so both fields can be set at once.
     */
    public void setCell(CdmaCell cell) {
        this.cdmaCell = cell;
    }

    public GsmNbCellList getKind() {
        return kind;
    }

    public SensorFeature getProtocolConfig() {
        return protocolConfig;
    }

    public byte[] getPayloadBytes() {
        return payloadBytes;
    }

    /**
     * Returns the live header object, not a copy, so edits through it change this config.
     */
    public ApiRequest.Header getNetworkInfo() {
        return networkInfo;
    }

    /**
     * Likewise returns the live params object.
     */
    public ApiRequest.Params getDeviceInfo() {
        return deviceInfo;
    }
}
