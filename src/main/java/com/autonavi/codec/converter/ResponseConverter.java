/*
 * Turns a server packet into a ProtoRequest and then into a flat ResponseData. decode decrypts the
 * packet content using its source, its result info and the key from getKey, parses the bytes into
 * a Reply and marks SUCCESS, or marks RES_DEC_ERROR with no payload when a step throws.
 * convertResponse copies version, status and header, and only when a Reply is present runs six
 * fill steps, each copying one part of the Reply into the result. One lazily created instance is
 * shared through getInstance.
 */
package com.autonavi.codec.converter;

import com.autonavi.loc.network.core.common.codec.ResponseInterface;
import com.autonavi.loc.network.core.common.codec.Serializer;
import com.autonavi.wifi.version.ResultStatus;
import com.autonavi.location.sdk.core.common.util.ValueUtil;
import com.autonavi.loc.network.core.common.util.Crypto;
import com.autonavi.a.a.a.f.a.base.AbstractResponse;
import com.autonavi.a.a.a.f.a.base.types.Category;
import com.autonavi.a.a.a.f.a.base.types.LocationCell;
import com.autonavi.a.a.a.f.a.base.types.LocationResult;
import com.autonavi.a.a.a.f.a.base.types.Position;
import com.autonavi.protocol.map.ProtoReader;
import com.autonavi.response.ResponseData;
import com.autonavi.protocol.map.Reply;
import com.autonavi.wifi.base.BaseMessage;
import com.autonavi.a.a.a.c.a.request.ProtoRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 将服务端的回包转换成解析出结果的数据
 *
 */
public class ResponseConverter extends Serializer {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, on the
     * first getInstance call only, and class initialization runs once without explicit locking.
     */
    private static class InstanceHolder{
        private static final ResponseConverter instance = new ResponseConverter();
    }

    public static ResponseConverter getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public BaseMessage encode(ResponseInterface response) {
        // Unchecked cast: any ResponseInterface that is not a ProtoRequest throws
        // ClassCastException here.
        return encode((ProtoRequest) response);
    }

    public com.autonavi.location.service.protocol.positioning.model.response.ResponseData encode(ProtoRequest response) {
        return null;
    }

    @Override
    public ResponseInterface decode(BaseMessage data) {
        // Same unchecked cast: the message must be the positioning ResponseData type, or a
        // ClassCastException is thrown.
        return decode((com.autonavi.location.service.protocol.positioning.model.response.ResponseData) data);
    }

    public ProtoRequest decode(com.autonavi.location.service.protocol.positioning.model.response.ResponseData data) {
    	ProtoRequest res = new ProtoRequest();

        // Starts as the raw content and is then replaced by the decrypted bytes; this read sits
        // outside the try, so it is not covered by the error status below.
        byte[] originData = data.getContent();
        // Any Exception from decryption, reading or parsing goes to the catch, which sets
        // RES_DEC_ERROR and leaves the payload unset, so bad content is reported through the
        // status instead of being thrown.
        try {
            // 解密回包数据
            originData = Crypto.decrypt(originData, data.getSource(), data.getResultInfo(), getKey());

            // 解析原始数据
            ProtoReader binary = ProtoReader.newInstance(originData, 0, originData.length);

            Reply reply = new Reply();
            // The object returned by parseFrom is what gets stored; the fresh Reply is only the
            // entry point for parsing.
            Reply deReply = (Reply) reply.parseFrom(binary);
            res.setPayload(deReply);
            // Set only after the payload is stored, so SUCCESS here means a Reply is present.
            res.setStatus(ResultStatus.SUCCESS);
        } catch (Exception e) {
            // 解密或解析失败时走这里
            res.setStatus(ResultStatus.RES_DEC_ERROR);
        }
        // Returned on both paths; callers must check the status before relying on the payload.
        return res;
    }

    @Override
    public ResponseData convert(AbstractResponse res) {
        // Unchecked cast: only a ProtoRequest can be converted.
        return convertResponse((ProtoRequest)res);
    }

    public ResponseData convertResponse(ProtoRequest res) {
        ResponseData resp = new ResponseData();

        // Version, status and header are copied even after a failed decode, so the result still
        // carries RES_DEC_ERROR.
        resp.setVersion(res.getSource());

        // 返回码
        resp.setResultCode(res.getStatus());
        // The header is set before fillMeta writes the result description and type into it.
        resp.setResponseHeader(res.getResultInfo());
        // A null Reply, as left by a failed decode, skips all six fill steps and leaves those
        // fields unset.
        Reply reply = res.getPayload();
        if (reply != null) {
            // 解析详细信息
            fillDetail(resp, reply);

            // 解析位置范围信息
            fillConfigs(resp, reply);

            // 解析标签信息
            fillTag(resp, reply);

            // 解析meta头
            fillMeta(resp, reply);

            // 解析状态信息
            fillStatus(resp, reply);

            //签名信息
            fillSignature(resp, reply);
        }

        return resp;
    }

    /**
     * 签名信息
     * @param resp 结果数据
     * @param reply 返回数据实体
     */
    private void fillSignature(ResponseData resp, Reply reply) {
        // The Reply's raw payload bytes become the signature only when non-empty; a zero-length
        // array leaves the signature unset.
        byte[] payload = reply.payload;
        if (payload.length != 0) {
            resp.setSignature(payload);
        }
    }

    /**
     * 状态信息，原因字段按"*"拆分后重新拼接
     * @param resp 结果数据
     * @param reply 返回数据实体
     */
    private void fillStatus(ResponseData resp, Reply reply) {
        Reply.Status status = reply.status;
        if (status != null) {
            String reason = status.reason;
            if (reason != null) {
                // split takes a regex, so the asterisk is escaped. For "3*7*x" the pieces are 3, 7
                // and x and the reason becomes "eab:3*ctl:7*suc:1", dropping every piece after the
                // second. "3*" yields one piece because split drops trailing empty strings, so it
                // is kept unchanged.
                String[] resons = reason.split("\\*");
                if (resons.length >= 2) {
                    reason = "eab:" + resons[0] + "*ctl:" + resons[1] + "*suc:1";
                }
            }
            // District is set even when the reason is null; enabled is copied whenever a status
            // exists.
            resp.setDistrict(reason);
            resp.setEnabled(status.enabled);
        }
    }

    /**
     * meta头
     * @param resp 结果数据
     * @param reply 返回数据实体
     */
    private void fillMeta(ResponseData resp, Reply reply) {
        Reply.Meta meta = reply.meta;
        if (meta != null) {
            // Each meta number is narrowed by a cast that drops high bits: an id of 70000 becomes
            // the short 4464, and a revision of 300 becomes the byte 44.
            resp.setHeaderShort((short) meta.id);
            resp.setFlag((byte) meta.created);
            resp.setHeaderByte((byte) (meta.revision));
            resp.setErrorCode((short) (meta.mode));

            // The body is set only when ValueUtil.isNotEmpty accepts the signature; otherwise it
            // stays unset.
            if (ValueUtil.isNotEmpty(meta.signature)) {
            	resp.setBody(meta.signature);
            }
        }
    }

    /**
     * 标签信息
     * @param resp 结果数据
     * @param reply 返回数据实体
     */
    private void fillTag(ResponseData resp, Reply reply) {
        Reply.Tag tag = reply.tag;
        if (tag != null) {
            // Name and value are checked separately, so either can be set without the other.
            if (ValueUtil.isNotEmpty(tag.name)) {
                resp.setAddress(tag.name);
            }
            if (ValueUtil.isNotEmpty(tag.value)) {
                resp.setCity(tag.value);
            }
        }
    }

    /**
     * 解析配置,取第一个坐标及范围
     * @param response 结果数据
     * @param reply 返回数据实体
     */
    private void fillConfigs(ResponseData response, Reply reply) {
        // Only the first config is used and any later ones are ignored; an empty list leaves the
        // wifi list unset. Values are divided by one million, so interval 39908000 becomes
        // latitude 39.908 and maxCount 116397000 becomes longitude 116.397, while level is copied
        // unscaled as the radius.
        if (reply.configs.size() > 0) {
            Reply.Config config = reply.configs.get(0);
            Position position = new Position();
            position.setLat(config.interval / 1000000.0);
            position.setLon(config.maxCount / 1000000.0);
            position.setRadius(config.level);
            // Collections.singletonList is immutable, so later add or remove calls on this wifi
            // list throw UnsupportedOperationException.
            response.setWifiList(Collections.singletonList(position));
        }
    }

    /**
     * 服务端返回详细信息,若无则不设置该段字段
     * 
     * @param response 结果数据
     * @param reply 返回数据实体
     */
    private void fillDetail(ResponseData response, Reply reply) {

        // The detail fields are copied one to one as assigned below, so the target follows the
        // setter, not the source field name; a null detail leaves the location info unset.
        if (reply.detail != null) {
            LocationResult locationResult = new LocationResult();
            locationResult.setRequestId(reply.detail.title);
            locationResult.setCity(reply.detail.author);
            locationResult.setProvince(reply.detail.source);
            locationResult.setDistrict(reply.detail.url);
            locationResult.setDesc(reply.detail.zone);
            locationResult.setRoad(reply.detail.locale);
            locationResult.setPoi(reply.detail.icon);
            locationResult.setTime(reply.detail.note);
            locationResult.setAddress(reply.detail.id);
            locationResult.setStreet(reply.detail.color);

            // 设置语义化标签
            Category sign = new Category();
            sign.setName(reply.detail.category);
            locationResult.setCategory(sign);

            // 设置条目列表
            ArrayList<LocationCell> signal = new ArrayList<>();
            // Each item keeps only its value; an empty items list gives an empty cell list rather
            // than null.
            for (Reply.Detail.DetailItem tmp : reply.detail.items) {
                LocationCell ci = new LocationCell();
                ci.setValue(tmp.value);
                signal.add(ci);
            }
            locationResult.setCells(signal);

            response.setLocationInfo(locationResult);
        }
    }
}
