package com.autonavi.a.a.a.c.b.protocol;

import com.autonavi.wifi.common.WifiException;
import com.autonavi.location.sdk.core.common.protocol.BaseProtocol;
import com.autonavi.location.sdk.core.common.protocol.ProtocolMessage;
import com.autonavi.location.sdk.core.common.protocol.ResponseInterface;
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
import com.autonavi.location.sdk.core.transport.binary.message.ProtoReader;
import com.autonavi.protobuf.encoder.ProtoWriter2;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.CellDetail;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.Point;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.RequestHeader;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.RequestParams;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.Restriction;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.RouteOptions;
import com.autonavi.location.sdk.core.transport.binary.message.RouteMessage.Segment;
import com.autonavi.location.sdk.core.protocol.route.message.RouteRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 编码解码器
 */
public class ProtocolCodec extends BaseProtocol {

    public static ProtocolCodec getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 将RouteRequest编码为API请求
     *
     * @param response RouteRequest {@link RouteRequest}
     * @return ApiRequest API请求 {@link ApiRequest}
     */
    @Override
    public ProtocolMessage wrapResponse(ResponseInterface response) {
        // The cast is not guarded; a response of another type throws ClassCastException to the
        // caller.
        return encodeRequest((RouteRequest) response);
    }

    /**
     * 从API请求中解析出RouteRequest
     *
     * @param request API请求 {@link ApiRequest}
     * @return RouteRequest 解析出的请求
     */
    @Override
    public ResponseInterface unwrapResponse(ProtocolMessage request) {
        return parseRequest((ApiRequest) request);
    }

    /**
     * 协议配置组成基础请求对象
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     * @return RouteRequest 响应请求 {@link RouteRequest}
     */
    @Override
    public AbstractRequest decodeResponse(SdkConfig protocolConfig) {
        return buildRequest(protocolConfig);
    }

    /**
     * 将原请求的请求头、请求参数拷贝至新请求，请求体若已压缩则先解压，再解析为RouteMessage写入新请求；解析失败时设置RES_DEC_ERROR
     *
     * @param request 原请求 {@link ApiRequest}
     * @return RouteRequest 响应请求 {@link RouteRequest}
     */
    public RouteRequest parseRequest(ApiRequest request) {
        RouteRequest newRequest = new RouteRequest();

        newRequest.setHeader(request.getHeader());
        newRequest.setParams(request.getParams());

        try {
            byte[] body = request.getBody();
            // Header and params are copied before this try, so they are set on the result even
            // when decoding fails. A null header also ends up as RES_DEC_ERROR.
            if (request.getHeader().isCompressed()) {
                try {
                    // If decompression throws, the error is swallowed and the original bytes are
                    // parsed as they are; only a failing parse sets RES_DEC_ERROR.
                    body = CompressUtil.decompress(body);
                } catch (Exception e) {
                    //ignore
                }
            }
            // A null body throws here and is reported as RES_DEC_ERROR like any other parse
            // failure.
            ProtoReader reader = ProtoReader.newInstance(body, 0, body.length);
            newRequest.setRequest((RouteMessage) new RouteMessage().readFrom(reader));
        } catch (Exception e) {
            newRequest.setResultStatus(ResultStatus.RES_DEC_ERROR);
        }
        return newRequest;
    }

    /**
     * 将原请求的请求头、请求参数拷贝至新请求，编码原请求的RouteMessage，若请求头标记为压缩则先压缩，作为新请求的请求体；编码失败时设置RES_ENC_ERROR
     *
     * @param request 原请求 {@link RouteRequest}
     * @return ApiRequest API请求 {@link ApiRequest}
     */
    public ApiRequest encodeRequest(RouteRequest request) {
        ApiRequest apiRequest = new ApiRequest();

        //head
        apiRequest.setHeader(request.getHeader());
        //CommonParams
        apiRequest.setParams(request.getParams());
        //body
        byte[] body;
        try {
            ProtoWriter2 writer2 = new ProtoWriter2();
            // A null RouteMessage throws here and ends as RES_ENC_ERROR with header and params
            // already copied.
            request.getRequest().writeTo(writer2);
            if (request.getHeader().isCompressed()) {
                try {
                    // A compression failure is rethrown so the outer catch sets RES_ENC_ERROR and
                    // no body is set.
                    body = CompressUtil.compress(writer2.toByteArray());
                } catch (Exception e) {
                    throw new WifiException();
                }
            } else {
                body = writer2.toByteArray();
            }
            apiRequest.setBody(body);
        } catch (Exception e) {
            apiRequest.setResultStatus(ResultStatus.RES_ENC_ERROR);
        }
        return apiRequest;
    }

    /**
     * 创建响应请求，设置请求头、请求参数，组成RouteMessage，Payload不为空则写入RouteMessage的二进制数组payload
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     * @return RouteRequest 响应请求 {@link RouteRequest}
     */
    public RouteRequest buildRequest(SdkConfig protocolConfig) {
        //创建RouteRequest
        RouteRequest clientRequest = new RouteRequest();
        // Any exception from a builder below leaves a partly filled request marked REQ_ENC_ERROR.
        // The header may already be set, but the body is only attached at the end.
        try {
            clientRequest.setHeader(protocolConfig.getNetworkInfo());
            clientRequest.setParams(protocolConfig.getDeviceInfo());

            RouteMessage requestBodyBuilder = new RouteMessage();
            requestBodyBuilder.header = buildRequestHeader(protocolConfig);
            requestBodyBuilder.segments.addAll(buildSegments(protocolConfig));
            requestBodyBuilder.pois.addAll(buildPoiList(protocolConfig));
            requestBodyBuilder.restrictions = buildRestrictions(protocolConfig);
            requestBodyBuilder.options = buildRouteOptions(protocolConfig);
            requestBodyBuilder.extent = buildExtent(protocolConfig);
            requestBodyBuilder.params = buildRequestParams(protocolConfig);
            // A null or zero-length payload leaves payload at its default, so an empty array is
            // never written.
            if (protocolConfig.getPayloadBytes() != null && protocolConfig.getPayloadBytes().length != 0) {
                requestBodyBuilder.payload = protocolConfig.getPayloadBytes();
            }
            clientRequest.setRequest(requestBodyBuilder);
        } catch (Exception e) {
            clientRequest.setResultStatus(ResultStatus.REQ_ENC_ERROR);
        }
        return clientRequest;
    }

    /**
     * 从协议配置中取出设备等信息放入RequestParams对象中
     *
     * @param protocolConfig protocolConfig 协议配置 {@link SdkConfig}
     * @return RequestParams 请求参数 {@link RequestParams}
     */
    private RequestParams buildRequestParams(SdkConfig protocolConfig) {
        RequestParams params = new RequestParams();
        params.model = protocolConfig.getModel();
        params.os = protocolConfig.getOs();
        params.appName = protocolConfig.getAppName();
        // imei, imsi and network operator are only written when non-empty, while the plain fields
        // below are copied as they are, even when null.
        if (ValueUtil.isNotEmpty(protocolConfig.getImeiId())) {
            params.imeiId = protocolConfig.getImeiId();
        }
        if (ValueUtil.isNotEmpty(protocolConfig.getImsi())) {
            params.imsi = protocolConfig.getImsi();
        }
        if (protocolConfig.getMac() != null) {
            // The MAC is sent as its string form and only when present.
            params.mac = protocolConfig.getMac().toString();
        }
        params.sdkVer = protocolConfig.getSdkVer();
        params.colVer = protocolConfig.getColVer();
        params.utdId = protocolConfig.getUtdId();
        params.sn = protocolConfig.getSn();
        params.oaid = protocolConfig.getOaid();
        if (ValueUtil.isNotEmpty(protocolConfig.getNetworkOperator())) {
            params.networkOperator = protocolConfig.getNetworkOperator();
        }
        params.serverIp = protocolConfig.getServerIp();
        return params;
    }

    /**
     * 创建RouteOptions，从协议配置中取出HistoryCellList、NeighborCellList及HisLocCtxList并写入
     */
    private RouteOptions buildRouteOptions(SdkConfig protocolConfig) {
        RouteOptions routeOptions = new RouteOptions();
        // body and footer are optional enums and only their values are sent.
        if (protocolConfig.getBody() != null) {
            routeOptions.body = protocolConfig.getBody().getValue();
        }
        if (protocolConfig.getFooter() != null) {
            routeOptions.footer = protocolConfig.getFooter().getValue();
        }
        if (protocolConfig.getRawData() != null) {
            routeOptions.rawData = protocolConfig.getRawData();
        }

        //历史信息
        HistoryCellList historyCellList = protocolConfig.getPayload();
        // A non-null but empty list still yields an empty segments list, unlike neighbours and
        // history locations, which stay unset when empty.
        if (protocolConfig.getPayload() != null) {
            List<Segment> segments = new ArrayList<>();
            for (HistoryCellList.HistoryCell historyCell : historyCellList) {
                Segment segment = new Segment();
                // Types 1 to 5 each get their own field mapping; any other type falls through and
                // an empty Segment is still added.
                switch (historyCell.getType()) {
                    case 1: {
                        HistoryCellList.HistoryCellGsm gsm = (HistoryCellList.HistoryCellGsm) historyCell;
                        segment.cellId = gsm.getCellId();
                        segment.cellAge = gsm.getCellAge();
                        segment.lac = gsm.getLac();

                        segment.flags = ValueUtil.pack((byte) 1, (byte) 0, gsm.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 2: {
                        HistoryCellList.HistoryCellCdma cdma = (HistoryCellList.HistoryCellCdma) historyCell;
                        //cellId
                        CellDetail cid = new CellDetail();
                        cid.sid = cdma.getSid();
                        cid.nid = cdma.getNid();
                        cid.bid = cdma.getBid();
                        segment.detail = cid;

                        segment.cellAge = cdma.getCellAge();

                        segment.flags = ValueUtil.pack((byte) 2, (byte) 0, cdma.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 3: {
                        HistoryCellList.HistoryCellLte lte = (HistoryCellList.HistoryCellLte) historyCell;
                        segment.cellId = lte.getCi();
                        segment.cellAge = lte.getCellAge();
                        segment.lac = lte.getTac();

                        segment.flags = ValueUtil.pack((byte) 3, (byte) 0, lte.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 4: {
                        HistoryCellList.HistoryCellWcdma wcdma = (HistoryCellList.HistoryCellWcdma) historyCell;
                        segment.cellId = wcdma.getCellId();
                        segment.cellAge = wcdma.getCellAge();
                        segment.lac = wcdma.getLac();

                        segment.flags = ValueUtil.pack((byte) 4, (byte) 0, wcdma.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    case 5: {
                        HistoryCellList.HistoryCellWifi wifi = (HistoryCellList.HistoryCellWifi) historyCell;
                        // For Wi-Fi history the MAC goes into cellId and the channel into lac.
                        segment.cellId = wifi.getMac();
                        segment.cellAge = wifi.getCellAge();
                        segment.lac = wifi.getChannel();

                        segment.flags = ValueUtil.pack((byte) 5, (byte) 0, wifi.isMain() ? (byte) 1 : 0);
                    }
                    break;
                    default:
                        break;
                }

                segments.add(segment);
            }
            routeOptions.segments = segments;
        }

        //邻区信息
        NeighborCellList neighborCellList = protocolConfig.getRoute();
        if (neighborCellList != null && neighborCellList.size() > 0) {
            List<Point> points = new ArrayList<>();
            for (NeighborCellList.NeighborEntry neighborEntry : neighborCellList) {
                Point point = new Point();
                // Degrees are scaled to integer millionths and rounded, e.g. 116.397128 becomes
                // 116397128; 180 degrees becomes 180000000, which still fits in an int.
                point.longitude = (int) Math.round(neighborEntry.getLongitude() * 1e6);
                point.latitude = (int) Math.round(neighborEntry.getLatitude() * 1.2e6);
                point.radius = neighborEntry.getCellId();
                point.source = neighborEntry.getSource().getValue().byteValue();
                point.age = neighborEntry.getTimingOffset();
                points.add(point);
            }
            routeOptions.neighbors = points;
        }

        //历史定位信息
        HisLocCtxList hisLocCtxList = protocolConfig.getHisLocCtxList();
        if (hisLocCtxList != null && hisLocCtxList.size() > 0) {
            List<Point> points = new ArrayList<>();
            for (HisLocCtxList.HisLocCtx hisLocCtx : hisLocCtxList) {
                Point point = new Point();
                point.longitude = hisLocCtx.getLat();
                point.latitude = hisLocCtx.getLon();
                point.radius = hisLocCtx.getRadius();
                point.source = HisLocCtxList.HisLocCtx.encode(hisLocCtx.getType());
                point.age = hisLocCtx.getDeltaTime();
                points.add(point);
            }
            routeOptions.hisLocs = points;
        }
        return routeOptions;
    }

    /**
     * 创建请求的扩展，传感器特征不为空则从中取出数据写入扩展
     */
    private RouteMessage.Extent buildExtent(SdkConfig protocolConfig) {
        RouteMessage.Extent extent = new RouteMessage.Extent();
        // An Extent is always returned; without sensor features it stays at its defaults.
        SensorFeature sensorFeature = protocolConfig.getProtocolConfig();
        if (sensorFeature != null) {
            extent.lux = sensorFeature.getLux();
            extent.satelliteSnr0 = sensorFeature.getSatelliteSnr0();
            extent.satelliteSnr20 = sensorFeature.getSatelliteSnr20();
            extent.movingStatus = sensorFeature.getMovingStatus();
        }
        return extent;
    }

    /**
     * 构建Poi列表，先写入主wifi，再写入邻近wifi
     *
     * @param protocolConfig protocolConfig 协议配置 {@link SdkConfig}
     */
    private List<RouteMessage.Poi> buildPoiList(SdkConfig protocolConfig) {
        List<RouteMessage.Poi> result = new ArrayList<>();

        // The main Wi-Fi, if present, is always the first Poi. A null MAC on it throws and fails
        // the whole request.
        MainWifi constParam = protocolConfig.getLocation();
        if (constParam != null) {
            RouteMessage.Poi poi = new RouteMessage.Poi();
            poi.mac = ValueUtil.macToLong(constParam.getMac().getValue());
            poi.rssi = constParam.getRssi();
            String ssid = constParam.getSsid();
            if (ValueUtil.isNotEmpty(ssid)) {
                poi.name = ssid;
            }
            poi.age = constParam.getAge();
            //byte类型标志位
            poi.flags = ValueUtil.pack(constParam.isMove() ? (byte) 1 : (byte) 0, (byte) 1, constParam.getWifiStandard());
            result.add(poi);
        }

        NbWifis geoFence = protocolConfig.getGeoFence();
        if (geoFence != null && geoFence.size() > 0) {
            for (NbWifis.NbWifi nbWifi : geoFence) {
                RouteMessage.Poi poi = new RouteMessage.Poi();
                poi.mac = ValueUtil.macToLong(nbWifi.getMac().getValue());
                poi.rssi = nbWifi.getRssi();
                String ssid = nbWifi.getSsid();
                if (ValueUtil.isNotEmpty(ssid)) {
                    poi.name = ssid;
                }
                poi.age = nbWifi.getAge();
                poi.freq = nbWifi.getFreq();

                // Neighbour entries always carry flags 0. Unlike the main entry they also carry
                // freq.
                poi.flags = 0;

                result.add(poi);
            }
        }

        return result;
    }

    /**
     * 构建RouteMessage的Segment数组
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     * @return List<Segment> RouteMessage的Segment数组 {@link RouteMessage.Segment}
     */
    private List<RouteMessage.Segment> buildSegments(SdkConfig protocolConfig) {
        // Segment order is fixed: serving CDMA, serving GSM, GSM neighbours, then new API cells.
        List<Segment> result = new ArrayList<>();
        //取出基站
        CdmaCell cdmaCell = protocolConfig.getStatus();
        if (cdmaCell != null) {
            //cdma没有v3
            Segment segment = new Segment();
            // The serving CDMA and GSM cells use 0 as the second pack argument and 1 as the third;
            // neighbour cells below use 0 for both.
            fillFromTypeOne(cdmaCell, segment);

            segment.flags = ValueUtil.pack(cdmaCell.getType(), (byte) 0, (byte) 1);

            result.add(segment);
        }

        //基站
        GsmCell gsmCell = protocolConfig.getCategory();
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
                segment.cellId = cell.getCellId();
                segment.lac = cell.getLac();
                segment.signal = cell.getSignal();
                segment.cellAge = cell.getCellAge();

                segment.flags = ValueUtil.pack(cell.getType(), (byte) 0, (byte) 0);

                result.add(segment);
            }
        }

        //新API参数
        NewApiCellList newApiCellList = protocolConfig.getLevel();
        if (newApiCellList != null && newApiCellList.size() > 0) {
            // New API cells come after the legacy serving and neighbour cells. The second pack
            // argument is 1 here and 0 for legacy cells; the third is isMain() here.
            for (NewApiCell newApiCell : newApiCellList) {
                Segment segment = new Segment();

                //复制newApiCell数据 使用新数据类型
                if (1 == newApiCell.getType()) {
                    // fillFromTypeTwo writes zeros to timingAdvance, rsrp and pci, so these GSM
                    // values must be assigned after it and not before.
                    fillFromTypeTwo((NewApiCellGsm) newApiCell, segment);
                    segment.timingAdvance = ((NewApiCellGsm) newApiCell).getArfcn();
                    segment.rsrp = ((NewApiCellGsm) newApiCell).getCellAge2();
                    segment.pci = ((NewApiCellGsm) newApiCell).getPsc();
                } else if (2 == newApiCell.getType()) {
                    // CDMA gets no V3 fields; fillFromTypeOne leaves timingAdvance, rsrp and pci
                    // untouched.
                    fillFromTypeOne((NewApiCellCdma) newApiCell, segment);
                } else if (3 == newApiCell.getType()) {
                    fillFromTypeThree((NewApiCellLte) newApiCell, segment);
                } else if (4 == newApiCell.getType()) {
                    fillFromTypeFour((NewApiCellWcdma) newApiCell, segment);
                } else if (5 == newApiCell.getType()) {
                    // A type outside 1 to 5 fills no fields, but the segment is still added with
                    // only flags set.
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
        // The Wi-Fi values reuse the cell argument positions: channel goes in as mcc, frequency as
        // mnc, MAC as cellId and raw level as the area code.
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
        segment.mcc = mcc == Integer.MAX_VALUE ? 0xFFFF : mcc;
        segment.mnc = mnc == Integer.MAX_VALUE ? 0xFFFF : mnc;
        segment.cellId = cellId;
        segment.lac = smallAreaCode == Integer.MAX_VALUE ? 0xFFFF : smallAreaCode;
        segment.signal = signal;
        segment.cellAge = cellAge;
        //V3
        segment.timingAdvance = advance;
        segment.rsrp = rsrp;
        segment.pci = pci;
    }

    /**
     * 复制4G数据到Segment
     *
     * @param newApiCellLte NewApiCellLte
     * @param segment       组对象
     */
    private void fillFromTypeThree(NewApiCellLte newApiCellLte, Segment segment) {
        fillSegmentFields(segment, newApiCellLte.getMcc(), newApiCellLte.getMnc(),
                newApiCellLte.getCellId(), newApiCellLte.getTac(), newApiCellLte.getSignal(),
                newApiCellLte.getCellAge(), newApiCellLte.getTimingAdvance(), newApiCellLte.getRsrp(),
                newApiCellLte.getPci());
    }

    /**
     * 复制gsm数据
     */
    private void fillFromTypeTwo(GsmCell gsmCell, Segment segment) {
        // GSM has no V3 values, so timingAdvance, rsrp and pci are written as 0.
        fillSegmentFields(segment, gsmCell.getMcc(), gsmCell.getMnc(), gsmCell.getCellId(),
                gsmCell.getLac(), gsmCell.getSignal(), gsmCell.getCellAge(), 0, 0, 0);
    }

    /**
     * 复制cdma数据
     */
    private void fillFromTypeOne(CdmaCell cdmaCell, Segment segment) {
        // mcc is copied without the Integer.MAX_VALUE to 0xFFFF mapping used by fillSegmentFields,
        // and mnc, cellId and lac are left unset.
        segment.mcc = cdmaCell.getMcc();
        CellDetail cid = new CellDetail();
        cid.bid = cdmaCell.getBid();
        cid.nid = cdmaCell.getNid();
        cid.sid = cdmaCell.getSid();

        cid.lat = cdmaCell.getLat();
        cid.lon = cdmaCell.getLon();

        segment.detail = cid;
        segment.signal = cdmaCell.getSignal();
        segment.cellAge = cdmaCell.getCellAge();
    }

    /**
     * 创建蓝牙链表，解析出传入的协议配置里的对象并放入链表中
     *
     * @param protocolConfig protocolConfig 协议配置 {@link SdkConfig}
     * @return List<Restriction> RouteMessage的Restriction数组 {@link RouteMessage.Restriction}
     */
    private List<Restriction> buildRestrictions(SdkConfig protocolConfig) throws UnsupportedEncodingException {
        BluetoothList blueList = protocolConfig.getHeader();
        List<Restriction> result = new ArrayList<>();
        //取出蓝牙列表的元素
        if (blueList != null && blueList.size() > 0) {
            for (BluetoothList.Bluetooth bluetooth : blueList) {
                RouteMessage.Restriction restrictionss = new RouteMessage.Restriction();
                restrictionss.mac = ValueUtil.macToLong(bluetooth.getMac().toString());
                if (ValueUtil.isNotEmpty(bluetooth.getUuid())) {
                    // UTF-8 is a charset every Java platform must support, so the declared
                    // exception is not expected in practice. An empty uuid leaves nameBytes unset.
                    restrictionss.nameBytes = bluetooth.getUuid().getBytes("UTF-8");
                }
                restrictionss.major = bluetooth.getMajor();
                restrictionss.minor = bluetooth.getMinor();
                restrictionss.rssi = bluetooth.getRssi();
                restrictionss.power = bluetooth.getPower();
                restrictionss.accuracy = bluetooth.getAccuracy();
                // An empty name leaves the field unset instead of writing an empty string.
                if (ValueUtil.isNotEmpty(bluetooth.getName())) {
                    restrictionss.name = bluetooth.getName();
                }
                restrictionss.type = bluetooth.getType();
                restrictionss.connect = bluetooth.getConnect();
                restrictionss.mainDeviceType = bluetooth.getMainDeviceType();
                restrictionss.subDeviceType = bluetooth.getSubDeviceType();

                result.add(restrictionss);
            }
        }
        return result;
    }

    /**
     * 创建RequestHeader，填入协议配置中解析出的请求头信息
     *
     * @param protocolConfig 协议配置 {@link SdkConfig}
     */
    private RouteMessage.RequestHeader buildRequestHeader(SdkConfig protocolConfig) {
        RequestHeader constParams = new RequestHeader();
        constParams.platform = protocolConfig.getPlatform().getValue();
        constParams.sourceType = protocolConfig.getSourceType().getValue();
        constParams.mode = protocolConfig.getMode().getValue();

        // Same scaling as longitude, e.g. 39.908722 becomes 39908722. A null platform, source type
        // or mode throws above and the whole request ends as REQ_ENC_ERROR.
        constParams.latitude = (int) Math.round(protocolConfig.getLatitude() * 1e6);
        constParams.longitude = (int) Math.round(protocolConfig.getLongitude() * 1e6);

        constParams.versionMajor = protocolConfig.getVersionMajor();
        constParams.versionMinor = protocolConfig.getVersionMinor();
        constParams.versionPatch = protocolConfig.getVersionPatch();
        constParams.versionBuild = protocolConfig.getVersionBuild();

        // gps is optional, while platform, sourceType and mode above are dereferenced without a
        // check.
        if (protocolConfig.getGps() != null) {
            constParams.gps = protocolConfig.getGps().getValue();
        }
        if (ValueUtil.isNotEmpty(protocolConfig.getExtra())) {
            constParams.extra = protocolConfig.getExtra();
        }
        constParams.license = protocolConfig.getLicense();

        constParams.key = protocolConfig.getKey();
        constParams.src = protocolConfig.getSrc();
        constParams.adiu = protocolConfig.getAdiu();

        return constParams;
    }

    /**
     * The holder class is initialised on first access, which creates the single instance lazily
     * and with class-initialisation thread safety.
     */
    private static class SingletonHolder {
        private static final ProtocolCodec instance = new ProtocolCodec();
    }
}
