/*
 * Builds the SDK's location request from an SdkConfig and converts it to and from bytes.
 * buildRequest (reached through decodeResponse) fills one MapData through separate builders for
 * the header, cells, Wi-Fi, beacons, layers, sensor values and device strings. encodeRequest
 * (through wrapResponse) serializes that MapData with ProtoWriter2 and compresses it when the
 * header asks for it. parseRequest (through unwrapResponse) reverses those steps. None of the
 * three lets an exception out: each records a ResultStatus on the object it returns, so callers
 * must check the status rather than catch. One shared instance is handed out by getInstance.
 */
package com.autonavi.a.a.a.c.b.protocol;

import com.autonavi.wifi.common.WifiErrors.WifiException;
import com.autonavi.location.sdk.core.common.protocol.BaseProtocol;
import com.autonavi.loc.network.core.common.codec.ResponseInterface;
import com.autonavi.wifi.version.ResultStatus;
import com.autonavi.location.sdk.core.common.util.CompressUtil;
import com.autonavi.location.sdk.core.common.util.ValueUtil;
import com.autonavi.request.ApiRequest;
import com.autonavi.location.model.bluetooth.BluetoothList;
import com.autonavi.cell.wcdma.CdmaCell;
import com.autonavi.cell.wcdma.GsmCell;
import com.autonavi.cell.wcdma.GsmNbCellList;
import com.autonavi.cell.wcdma.HistoryCellList;
import com.autonavi.cell.wcdma.NewApiCellList;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCell;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellCdma;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellGsm;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellLte;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellWcdma;
import com.autonavi.cell.wcdma.NewApiCellList.NewApiCellWifi;
import com.autonavi.location.sdk.core.request.model.config.SdkConfig;
import com.autonavi.cell.context.NeighborCellList;
import com.autonavi.request.base.AbstractRequest;
import com.autonavi.sensor.SensorFeature;
import com.autonavi.location.model.HisLocCtxList;
import com.autonavi.wifi.MainWifi;
import com.autonavi.wifi.NbWifis;
import com.autonavi.protocol.map.ProtoReader;
import com.autonavi.protobuf.encoder.ProtoWriter2;
import com.autonavi.protocol.map.MapData;
import com.autonavi.protocol.map.MapData.Range;
import com.autonavi.protocol.map.MapData.Region;
import com.autonavi.protocol.map.MapData.Header;
import com.autonavi.protocol.map.MapData.AddressInfo;
import com.autonavi.protocol.map.MapData.Tile;
import com.autonavi.protocol.map.MapData.Layers;
import com.autonavi.protocol.map.MapData.Segment;
import com.autonavi.a.a.a.c.a.request.BaseRequest;
import com.autonavi.wifi.base.BaseMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 编码解码器
 * <p>
 * The V55 locate request is written as a MapData, whose field names are generic: header holds
 * platform, source type, mode, lat/lon x1e6, four version parts and the status bits (fields 1-10)
 * then extra, license, key, src and adiu; segments are cells (mcc, mnc, lac, cell id, signal, age,
 * timing advance, rsrp, pci, flags, CDMA detail as bounds); labels are Wi-Fi (mac, rssi, ssid,
 * age, freq, flags); tiles are Bluetooth beacons; version holds the sensor features; layers carry
 * the cell context, footer, raw data, history cells, neighbours and history locations; names are
 * the 13 device strings.
 */
public class ProtocolCodec extends BaseProtocol {

    /**
     * The nested holder class is initialized by the JVM only on first access, so the instance is
     * created lazily and every caller gets the same object without locking.
     */
    public static ProtocolCodec getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 将RouteRequest编码为API请求
     *
     * @param response RouteRequest {@link BaseRequest}
     * @return ApiRequest API请求 {@link ApiRequest}
     */
    @Override
    public BaseMessage wrapResponse(ResponseInterface response) {
        // The argument must really be a BaseRequest. Any other ResponseInterface fails this cast
        // with a ClassCastException before encoding starts.
        return encodeRequest((BaseRequest) response);
    }

    /**
     * 从API请求中解析出RouteRequest
     *
     * @param request API请求 {@link ApiRequest}
     * @return RouteRequest 解析出的请求
     */
    @Override
    public ResponseInterface unwrapResponse(BaseMessage request) {
        // The argument must be an ApiRequest. The cast fails on any other BaseMessage.
        return parseRequest((ApiRequest) request);
    }

    /**
     * 协议配置组成基础请求对象
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     * @return RouteRequest 响应请求 {@link BaseRequest}
     */
    @Override
    public AbstractRequest decodeResponse(SdkConfig protocolConfig) {
        // Builds the request body from configuration only. Serializing it is a separate step done
        // by wrapResponse/encodeRequest.
        return buildRequest(protocolConfig);
    }

    /**
     * 将原请求的请求头、请求参数拷贝至新请求，请求体若已压缩则先解压，再解析为RouteMessage写入新请求；解析失败时设置RES_DEC_ERROR
     *
     * @param request 原请求 {@link ApiRequest}
     * @return RouteRequest 响应请求 {@link BaseRequest}
     */
    public BaseRequest parseRequest(ApiRequest request) {
        BaseRequest newRequest = new BaseRequest();

        // Header and params are set before the body is touched, so a request that later gets
        // RES_DEC_ERROR still carries them.
        newRequest.setHeader(request.getHeader());
        newRequest.setParams(request.getParams());

        try {
            byte[] body = request.getBody();
            // The gzip flag is read from the header of the incoming request. If decompression
            // throws, the body keeps the bytes as received and parsing is still attempted on them.
            if (request.getHeader().isRequestGzipped()) {
                try {
                    body = CompressUtil.decompress(body);
                } catch (Exception e) {
                    //ignore
                }
            }
            // A null body throws here when body.length is read. Like any parse exception, that
            // falls to the outer catch and leaves the new request with no body.
            ProtoReader reader = ProtoReader.newInstance(body, 0, body.length);
            newRequest.setBody((MapData) new MapData().parseFrom(reader));
        } catch (Exception e) {
            // The decode error is recorded only as a status on the returned object. Nothing is
            // thrown to the caller.
            newRequest.setStatus(ResultStatus.RES_DEC_ERROR);
        }
        return newRequest;
    }

    /**
     * 将原请求的请求头、请求参数拷贝至新请求，编码原请求的RouteMessage，若请求头标记为压缩则先压缩，作为新请求的请求体；编码失败时设置RES_ENC_ERROR
     *
     * @param request 原请求 {@link BaseRequest}
     * @return ApiRequest API请求 {@link ApiRequest}
     */
    public ApiRequest encodeRequest(BaseRequest request) {
        ApiRequest apiRequest = new ApiRequest();

        //head
        apiRequest.setHeader(request.getHeader());
        //CommonParams
        apiRequest.setParams(request.getParams());
        //body
        byte[] body;
        try {
            ProtoWriter2 writer2 = new ProtoWriter2();
            // A null MapData body throws a NullPointerException here, which the outer catch turns
            // into RES_ENC_ERROR with no body set.
            request.getBody().writeTo(writer2);
            if (request.getHeader().isRequestGzipped()) {
                try {
                    // The compressed bytes replace the plain encoding. Decompressing them on
                    // receipt is why parseRequest checks the same header flag.
                    body = CompressUtil.compress(writer2.toByteArray());
                } catch (Exception e) {
                    // A compression failure is rethrown so that the outer catch sets
                    // RES_ENC_ERROR. The ApiRequest then keeps header and params but no body.
                    throw new WifiException();
                }
            } else {
                body = writer2.toByteArray();
            }
            apiRequest.setBody(body);
        } catch (Exception e) {
            // Any failure in writing or compressing ends here, and the caller sees only this
            // status.
            apiRequest.setResultStatus(ResultStatus.RES_ENC_ERROR);
        }
        return apiRequest;
    }

    /**
     * 创建响应请求，设置请求头、请求参数，组成RouteMessage，Payload不为空则写入RouteMessage的二进制数组payload
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     * @return RouteRequest 响应请求 {@link BaseRequest}
     */
    public BaseRequest buildRequest(SdkConfig protocolConfig) {
        //创建RouteRequest
        BaseRequest clientRequest = new BaseRequest();
        try {
            // Network info becomes the header and device info the params. These are set first, so
            // they survive even if building the body fails below.
            clientRequest.setHeader(protocolConfig.getNetworkInfo());
            clientRequest.setParams(protocolConfig.getDeviceInfo());

            MapData mapData = new MapData();
            mapData.header = buildRequestHeader(protocolConfig);
            // Each builder reads its own part of the config. Segments and labels are appended to
            // the MapData's lists, while the other fields are replaced outright.
            mapData.segments.addAll(buildSegments(protocolConfig));
            mapData.labels.addAll(buildWifiLabels(protocolConfig));
            // buildBeaconTiles declares UnsupportedEncodingException, and that exception is caught
            // below like any other.
            mapData.tiles = buildBeaconTiles(protocolConfig);
            mapData.layers = buildLayers(protocolConfig);
            mapData.version = buildSensorVersion(protocolConfig);
            mapData.names = buildRequestParams(protocolConfig);
            // Both a null and a zero-length payload leave the payload field at its default, so
            // only real bytes are sent.
            if (protocolConfig.getPayloadBytes() != null && protocolConfig.getPayloadBytes().length != 0) {
                mapData.payload = protocolConfig.getPayloadBytes();
            }
            clientRequest.setBody(mapData);
        } catch (Exception e) {
            // Any builder exception lands here, for example a null platform, source type or mode
            // in buildRequestHeader, or a null MAC in the Wi-Fi or beacon lists. The body is then
            // left unset.
            clientRequest.setStatus(ResultStatus.REQ_ENC_ERROR);
        }
        return clientRequest;
    }

    /**
     * 从协议配置中取出设备等信息放入RequestParams对象中
     *
     * @param protocolConfig protocolConfig 协议配置 {@link SdkConfig}
     * @return RequestParams 请求参数 {@link AddressInfo}
     */
    private AddressInfo buildRequestParams(SdkConfig protocolConfig) {
        // Model, OS, app name, SDK and collector versions, UTDID, serial number, OAID and server
        // IP are copied even when null. IMEI, IMSI, GPS and network operator are written only when
        // present.
        AddressInfo params = new AddressInfo();
        params.country = protocolConfig.getModel();
        params.province = protocolConfig.getOs();
        params.city = protocolConfig.getAppName();
        if (ValueUtil.isNotEmpty(protocolConfig.getImeiId())) {
            params.district = protocolConfig.getImeiId();
        }
        if (ValueUtil.isNotEmpty(protocolConfig.getImsi())) {
            params.road = protocolConfig.getImsi();
        }
        if (protocolConfig.getGps() != null) {
            // The GPS value is sent as its toString text, not as numbers.
            params.number = protocolConfig.getGps().toString();
        }
        params.poi = protocolConfig.getSdkVer();
        params.postal = protocolConfig.getColVer();
        params.landmark = protocolConfig.getUtdId();
        params.phone = protocolConfig.getSn();
        params.website = protocolConfig.getOaid();
        if (ValueUtil.isNotEmpty(protocolConfig.getNetworkOperator())) {
            params.note = protocolConfig.getNetworkOperator();
        }
        params.extra = protocolConfig.getServerIp();
        return params;
    }

    /**
     * 创建RouteOptions，从协议配置中取出HistoryCellList、NeighborCellList及HisLocCtxList并写入
     */
    private Layers buildLayers(SdkConfig protocolConfig) {
        Layers layers = new Layers();
        // Payload and footer are unwrapped with getData(). Raw data is taken as it is.
        if (protocolConfig.getPayload() != null) {
            layers.background = protocolConfig.getPayload().getData();
        }
        if (protocolConfig.getFooter() != null) {
            layers.overlay = protocolConfig.getFooter().getData();
        }
        if (protocolConfig.getRawData() != null) {
            layers.mask = protocolConfig.getRawData();
        }

        //历史信息
        HistoryCellList historyCellList = protocolConfig.getHistoryCells();
        // A non-null but empty history list still sets nodes, to an empty list. The neighbour and
        // history-location blocks below instead leave their field unset when the list is empty.
        if (protocolConfig.getHistoryCells() != null) {
            List<Segment> segments = new ArrayList<>();
            for (HistoryCellList.HistoryCell historyCell : historyCellList) {
                Segment segment = new Segment();
                // The type code tells which subclass to cast to. A type that does not match its
                // subclass throws ClassCastException, which ends in REQ_ENC_ERROR.
                switch (historyCell.getType()) {
                    case 1: {
                        HistoryCellList.HistoryCellGsm gsm = (HistoryCellList.HistoryCellGsm) historyCell;
                        segment.length = gsm.getCellId();
                        segment.lanes = gsm.getCellAge();
                        segment.weight = gsm.getLac();

                        // The three bytes passed to pack are the cell type, 0, and 1 or 0 for
                        // whether the cell is the main one. The other history cases follow the
                        // same pattern with their own type code.
                        segment.flags = ValueUtil.pack((byte) 1, (byte) 0, gsm.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 2: {
                        HistoryCellList.HistoryCellCdma cdma = (HistoryCellList.HistoryCellCdma) historyCell;
                        //cellId
                        Range cid = new Range();
                        cid.start = cdma.getSid();
                        cid.end = cdma.getNid();
                        cid.step = cdma.getBid();
                        segment.bounds = cid;

                        segment.lanes = cdma.getCellAge();

                        segment.flags = ValueUtil.pack((byte) 2, (byte) 0, cdma.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 3: {
                        HistoryCellList.HistoryCellLte lte = (HistoryCellList.HistoryCellLte) historyCell;
                        segment.length = lte.getCellId();
                        segment.lanes = lte.getCellAge();
                        segment.weight = lte.getLac();

                        segment.flags = ValueUtil.pack((byte) 3, (byte) 0, lte.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 4: {
                        HistoryCellList.HistoryCellWcdma wcdma = (HistoryCellList.HistoryCellWcdma) historyCell;
                        segment.length = wcdma.getCellId();
                        segment.lanes = wcdma.getCellAge();
                        segment.weight = wcdma.getLac();

                        segment.flags = ValueUtil.pack((byte) 4, (byte) 0, wcdma.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 5: {
                        HistoryCellList.HistoryCellWifi wifi = (HistoryCellList.HistoryCellWifi) historyCell;
                        // For Wi-Fi history entries the MAC takes the place of the cell id and the
                        // channel takes the place of the LAC.
                        segment.length = wifi.getMac();
                        segment.lanes = wifi.getCellAge();
                        segment.weight = wifi.getChannel();

                        segment.flags = ValueUtil.pack((byte) 5, (byte) 0, wifi.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    default:
                        break;
                }

                // The segment is added after the switch for every history entry, whatever its
                // type.
                segments.add(segment);
            }
            layers.nodes = segments;
        }

        //邻区信息
        NeighborCellList neighborCellList = protocolConfig.getRoute();
        if (neighborCellList != null && neighborCellList.size() > 0) {
            List<Region> points = new ArrayList<>();
            for (NeighborCellList.NeighborEntry neighborEntry : neighborCellList) {
                Region point = new Region();
                // Longitude is scaled to an integer in millionths of a degree, so 116.397 becomes
                // 116397000. Math.round happens before the int cast.
                point.left = (int) Math.round(neighborEntry.getLongitude() * 1e6);
                point.top = (int) Math.round(neighborEntry.getLatitude() * 1.2e6);
                point.right = neighborEntry.getCellId();
                // The source enum's code is narrowed with byteValue(), so only its low 8 bits are
                // kept.
                point.bottom = neighborEntry.getSource().getCode().byteValue();
                point.level = neighborEntry.getTimingOffset();
                points.add(point);
            }
            layers.edges = points;
        }

        //历史定位信息
        HisLocCtxList hisLocCtxList = protocolConfig.getTransport();
        if (hisLocCtxList != null && hisLocCtxList.size() > 0) {
            List<Region> points = new ArrayList<>();
            for (HisLocCtxList.HisLocCtx hisLocCtx : hisLocCtxList) {
                Region point = new Region();
                // History locations already hold integer coordinates and are copied without
                // scaling. Only the type is converted, through the static encode method.
                point.left = hisLocCtx.getLat();
                point.top = hisLocCtx.getLon();
                point.right = hisLocCtx.getRadius();
                point.bottom = HisLocCtxList.HisLocCtx.encode(hisLocCtx.getType());
                point.level = hisLocCtx.getDeltaTime();
                points.add(point);
            }
            layers.paths = points;
        }
        return layers;
    }

    /**
     * 创建请求的扩展，传感器特征不为空则从中取出数据写入扩展
     */
    private MapData.Version buildSensorVersion(SdkConfig protocolConfig) {
        MapData.Version extent = new MapData.Version();
        // If no sensor feature is configured, an empty Version is still returned and assigned.
        SensorFeature sensorFeature = protocolConfig.getProtocolConfig();
        if (sensorFeature != null) {
            extent.major = sensorFeature.getLux();
            extent.minor = sensorFeature.getSatelliteSnr0();
            extent.patch = sensorFeature.getSatelliteSnr20();
            extent.build = sensorFeature.getMovingStatus();
        }
        return extent;
    }

    /**
     * 构建Poi列表，先写入主wifi，再写入邻近wifi
     *
     * @param protocolConfig protocolConfig 协议配置 {@link SdkConfig}
     */
    private List<MapData.Label> buildWifiLabels(SdkConfig protocolConfig) {
        List<MapData.Label> result = new ArrayList<>();

        MainWifi mainWifi = protocolConfig.getMainWifi();
        if (mainWifi != null) {
            MapData.Label poi = new MapData.Label();
            // The MAC is turned into a long via its string form. A null MAC throws here and aborts
            // the whole build.
            poi.timestamp = ValueUtil.macToLong(mainWifi.getMac().toString());
            poi.kind = mainWifi.getRssi();
            String ssid = mainWifi.getSsid();
            if (ValueUtil.isNotEmpty(ssid)) {
                poi.text = ssid;
            }
            poi.originX = mainWifi.getAge();
            //byte类型标志位
            poi.rank = ValueUtil.pack(mainWifi.isMove() ? (byte) 1 : (byte) 0, (byte) 1, mainWifi.getWifiStandard());
            result.add(poi);
        }

        NbWifis nbWifis = protocolConfig.getNbWifis();
        if (nbWifis != null && nbWifis.size() > 0) {
            for (NbWifis.NbWifi nbWifi : nbWifis) {
                MapData.Label poi = new MapData.Label();
                poi.timestamp = ValueUtil.macToLong(nbWifi.getMac().toString());
                poi.kind = nbWifi.getRssi();
                String ssid = nbWifi.getSsid();
                if (ValueUtil.isNotEmpty(ssid)) {
                    poi.text = ssid;
                }
                poi.originX = nbWifi.getAge();
                poi.originY = nbWifi.getFreq();

                poi.rank = 0;

                result.add(poi);
            }
        }

        return result;
    }

    /**
     * 构建RouteMessage的Segment数组
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     * @return List<Segment> RouteMessage的Segment数组 {@link Segment}
     */
    private List<Segment> buildSegments(SdkConfig protocolConfig) {
        // Segments are appended in a fixed order: the legacy CDMA cell, the legacy GSM cell, GSM
        // neighbours, then the new-API cells.
        List<Segment> result = new ArrayList<>();
        //取出基站
        CdmaCell cdmaCell = protocolConfig.getCdmaCell();
        if (cdmaCell != null) {
            //cdma没有v3
            Segment segment = new Segment();
            fillFromTypeOne(cdmaCell, segment);

            // Legacy serving cells get a middle byte of 0 (not new API) and a last byte of 1
            // (main). The neighbours below get 0 and 0.
            segment.flags = ValueUtil.pack(cdmaCell.getType(), (byte) 0, (byte) 1);

            result.add(segment);
        }

        //基站
        GsmCell gsmCell = protocolConfig.getGsmCell();
        if (gsmCell != null) {
            //gsm没有v3，和cdma一样
            Segment segment = new Segment();
            fillFromTypeTwo(gsmCell, segment);

            segment.flags = ValueUtil.pack(gsmCell.getType(), (byte) 0, (byte) 1);

            result.add(segment);
        }

        //邻居基站
        GsmNbCellList gsmNbCellList = protocolConfig.getKind();
        if (gsmNbCellList != null && gsmNbCellList.size() > 0) {
            for (GsmNbCellList.GsmNbCell cell : gsmNbCellList) {
                Segment segment = new Segment();
                segment.length = cell.getCellId();
                segment.weight = cell.getLac();
                // Neighbours set only cell id, LAC, signal and age. MCC and MNC are left unset,
                // and there is no sentinel mapping.
                segment.speed = cell.getSignal();
                segment.lanes = cell.getCellAge();

                segment.flags = ValueUtil.pack(cell.getType(), (byte) 0, (byte) 0);

                result.add(segment);
            }
        }

        //新API参数
        NewApiCellList newApiCellList = protocolConfig.getCellList();
        if (newApiCellList != null && newApiCellList.size() > 0) {
            for (NewApiCell newApiCell : newApiCellList) {
                Segment segment = new Segment();

                //复制newApiCell数据 使用新数据类型
                if (1 == newApiCell.getType()) {
                    // fillFromTypeTwo writes 0 into turn, segmentLevel and priority. The next
                    // three lines must come after it so that ARFCN, the second age and PSC
                    // overwrite those zeros.
                    fillFromTypeTwo((NewApiCellGsm) newApiCell, segment);
                    segment.turn = ((NewApiCellGsm) newApiCell).getArfcn();
                    segment.segmentLevel = ((NewApiCellGsm) newApiCell).getCellAge2();
                    segment.priority = ((NewApiCellGsm) newApiCell).getPsc();
                } else if (2 == newApiCell.getType()) {
                    fillFromTypeOne((NewApiCellCdma) newApiCell, segment);
                } else if (3 == newApiCell.getType()) {
                    fillFromTypeThree((NewApiCellLte) newApiCell, segment);
                } else if (4 == newApiCell.getType()) {
                    fillFromTypeFour((NewApiCellWcdma) newApiCell, segment);
                } else if (5 == newApiCell.getType()) {
                    fillFromTypeFive((NewApiCellWifi) newApiCell, segment);
                }

                //byte类型标志位
                segment.flags = (newApiCell.isMain() ? ValueUtil.pack(newApiCell.getType(), (byte) 1, (byte) 1) : ValueUtil.pack(newApiCell.getType(), (byte) 1, (byte) 0));

                result.add(segment);
            }
        }
        return result;
    }

    /**
     * 复制类型5数据到Segment
     *
     * @param newApiCellWifi NewApiCell
     * @param segment        组对象
     */
    private void fillFromTypeFive(NewApiCellWifi newApiCellWifi, Segment segment) {
        // A Wi-Fi entry reuses the cell slots: channel in the MCC slot, frequency in the MNC slot,
        // MAC as the cell id, raw level as the area code, last seen as advance, RSSI as rsrp and
        // first seen as pci. A channel or raw level of Integer.MAX_VALUE would therefore become
        // 0xFFFF too.
        fillSegmentFields(segment, newApiCellWifi.getChannel(), newApiCellWifi.getFrequency(),
                newApiCellWifi.getMac(), newApiCellWifi.getRawLevel(), newApiCellWifi.getSignal(),
                newApiCellWifi.getCellAge(), newApiCellWifi.getLastSeen(), newApiCellWifi.getRssi(),
                newApiCellWifi.getFirstSeen());
    }

    /**
     * 复制WCDMA数据到Segment
     *
     * @param newApiCellWcdma NewApiCellWcdma
     * @param segment         组对象
     */
    private void fillFromTypeFour(NewApiCellWcdma newApiCellWcdma, Segment segment) {
        fillSegmentFields(segment, newApiCellWcdma.getMcc(), newApiCellWcdma.getMnc(),
                newApiCellWcdma.getCellId(), newApiCellWcdma.getLac(), newApiCellWcdma.getSignal(),
                newApiCellWcdma.getCellAge(), newApiCellWcdma.getTimingAdvance(), newApiCellWcdma.getRsrp(),
                newApiCellWcdma.getPci());
    }

    /**
     * 填充Segment基础字段，Integer.MAX_VALUE表示无效值，写为0xFFFF
     *
     * @param segment       组对象
     * @param mcc           mcc
     * @param mnc           mnc
     * @param cellId        小区标识
     * @param smallAreaCode 小区码
     * @param signal        信号强度
     * @param cellAge       时延
     * @param advance       传输延迟
     * @param rsrp          协议字段，参考信号大小
     * @param pci           协议字段
     */
    private void fillSegmentFields(Segment segment, int mcc, int mnc, long cellId, int smallAreaCode, byte signal, int cellAge, int advance, int rsrp, int pci) {
        // Integer.MAX_VALUE marks an unknown value and is sent as 0xFFFF (65535). For example, an
        // MCC of 460 stays 460, while an unknown MCC becomes 65535. Only mcc, mnc and the area
        // code get this mapping.
        segment.from = mcc == Integer.MAX_VALUE ? 0xFFFF : mcc;
        segment.to = mnc == Integer.MAX_VALUE ? 0xFFFF : mnc;
        segment.length = cellId;
        segment.weight = smallAreaCode == Integer.MAX_VALUE ? 0xFFFF : smallAreaCode;
        segment.speed = signal;
        segment.lanes = cellAge;
        //V3
        segment.turn = advance;
        segment.segmentLevel = rsrp;
        segment.priority = pci;
    }

    /**
     * 复制4G数据到Segment
     *
     * @param newApiCellLte NewApiCellLte
     * @param segment       组对象
     */
    private void fillFromTypeThree(NewApiCellLte newApiCellLte, Segment segment) {
        // For LTE the CI fills the cell id slot and the TAC fills the area code slot.
        fillSegmentFields(segment, newApiCellLte.getMcc(), newApiCellLte.getMnc(),
                newApiCellLte.getCi(), newApiCellLte.getTac(), newApiCellLte.getSignal(),
                newApiCellLte.getCellAge(), newApiCellLte.getTimingAdvance(), newApiCellLte.getRsrp(),
                newApiCellLte.getPci());
    }

    /**
     * 复制gsm数据
     */
    private void fillFromTypeTwo(GsmCell gsmCell, Segment segment) {
        // The new-API GSM path reuses this method, because NewApiCellGsm is passed where a GsmCell
        // is expected.
        fillSegmentFields(segment, gsmCell.getMcc(), gsmCell.getMnc(), gsmCell.getCellId(),
                gsmCell.getLac(), gsmCell.getSignal(), gsmCell.getCellAge(), 0, 0, 0);
    }

    /**
     * 复制cdma数据
     */
    private void fillFromTypeOne(CdmaCell cdmaCell, Segment segment) {
        // The MCC is written without the 0xFFFF sentinel mapping. to, length and weight are never
        // set for CDMA, because the cell's identity and position travel in the Range instead.
        segment.from = cdmaCell.getMcc();
        Range cid = new Range();
        cid.step = cdmaCell.getBid();
        cid.end = cdmaCell.getNid();
        cid.start = cdmaCell.getSid();

        // The base station latitude and longitude are stored as given in the Range's count and
        // limit.
        cid.count = cdmaCell.getLat();
        cid.limit = cdmaCell.getLon();

        segment.bounds = cid;
        segment.speed = cdmaCell.getSignal();
        segment.lanes = cdmaCell.getCellAge();
    }

    /**
     * 创建蓝牙链表，解析出传入的协议配置里的对象并放入链表中
     *
     * @param protocolConfig protocolConfig 协议配置 {@link SdkConfig}
     * @return List<Restriction> RouteMessage的Restriction数组 {@link Tile}
     */
    private List<Tile> buildBeaconTiles(SdkConfig protocolConfig) throws UnsupportedEncodingException {
        BluetoothList blueList = protocolConfig.getBody();
        List<Tile> result = new ArrayList<>();
        //取出蓝牙列表的元素
        if (blueList != null && blueList.size() > 0) {
            for (BluetoothList.Bluetooth bluetooth : blueList) {
                Tile tile = new Tile();
                // A beacon with a null MAC throws here, which aborts building the whole request.
                tile.id = ValueUtil.macToLong(bluetooth.getMac().toString());
                if (ValueUtil.isNotEmpty(bluetooth.getUuid())) {
                    // The UUID is sent as UTF-8 bytes and the name as text. Both are skipped when
                    // empty.
                    tile.data = bluetooth.getUuid().getBytes("UTF-8");
                }
                tile.x = bluetooth.getMajor();
                tile.y = bluetooth.getMinor();
                tile.z = bluetooth.getRssi();
                tile.width = bluetooth.getPower();
                tile.height = bluetooth.getAccuracy();
                if (ValueUtil.isNotEmpty(bluetooth.getName())) {
                    tile.url = bluetooth.getName();
                }
                tile.format = bluetooth.getType();
                tile.quality = bluetooth.getConnect();
                tile.scale = bluetooth.getMainDeviceType();
                tile.ttl = bluetooth.getSubDeviceType();

                result.add(tile);
            }
        }
        return result;
    }

    /**
     * 创建RequestHeader，填入协议配置中解析出的请求头信息
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     */
    private Header buildRequestHeader(SdkConfig protocolConfig) {
        Header constParams = new Header();
        // Platform, source type and mode are dereferenced without null checks, so a missing one
        // fails the whole build with REQ_ENC_ERROR.
        constParams.code = protocolConfig.getPlatform().getCode();
        constParams.total = protocolConfig.getSourceType().getCode();
        constParams.page = protocolConfig.getMode().getCode();

        // Coordinates are rounded to millionths of a degree, so 39.9 becomes 39900000. Values
        // within ±180 degrees fit easily in an int.
        constParams.timestamp = (int) Math.round(protocolConfig.getLatitude() * 1e6);
        constParams.expires = (int) Math.round(protocolConfig.getLongitude() * 1e6);

        // The four version parts are stored in separate header fields, not joined into one string.
        constParams.retries = protocolConfig.getVersionMajor();
        constParams.flags = protocolConfig.getVersionMinor();
        constParams.ttl = protocolConfig.getVersionPatch();
        constParams.size = protocolConfig.getVersionBuild();

        // Level and extra are optional and are left at their defaults when absent. License, key,
        // src and ADIU are copied even when null.
        if (protocolConfig.getLevel() != null) {
            constParams.mode = protocolConfig.getLevel().getBits();
        }
        if (ValueUtil.isNotEmpty(protocolConfig.getExtra())) {
            constParams.token = protocolConfig.getExtra();
        }
        constParams.session = protocolConfig.getLicense();

        constParams.client = protocolConfig.getKey();
        constParams.regionCode = protocolConfig.getSrc();
        constParams.agent = protocolConfig.getAdiu();

        return constParams;
    }

    private static class SingletonHolder {
        private static final ProtocolCodec instance = new ProtocolCodec();
    }
}
