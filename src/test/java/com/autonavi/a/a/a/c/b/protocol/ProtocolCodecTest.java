/*
 * Checks the request codec end to end. filledConfig builds an SdkConfig with every section the
 * tests read. buildRequest turns it into a request carrying a status, and encodeRequest turns that
 * into an ApiRequest whose body is a protobuf message. The helpers parse the body at the wire
 * level, so the asserts pin field numbers and values directly. The tests cover a full encode, gzip
 * of the body when the network info asks for it, and error statuses when a required field is
 * missing.
 */
package com.autonavi.a.a.a.c.b.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.autonavi.a.a.a.c.a.request.BaseRequest;
import com.autonavi.cell.wcdma.GsmCell;
import com.autonavi.location.model.FixProvider;
import com.autonavi.location.model.NetworkType;
import com.autonavi.location.model.PositionType;
import com.autonavi.location.model.StatusFlags;
import com.autonavi.location.sdk.core.common.util.CompressUtil;
import com.autonavi.location.sdk.core.request.model.config.SdkConfig;
import com.autonavi.protocol.map.ProtoReader;
import com.autonavi.request.ApiRequest;
import com.autonavi.wifi.MacAddress2;
import com.autonavi.wifi.MainWifi;
import com.autonavi.wifi.version.ResultStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolCodecTest {

    private static SdkConfig filledConfig() {
        SdkConfig config = new SdkConfig();
        StatusFlags flags = new StatusFlags();
        flags.setBit0(true);
        flags.setBit1(true);
        config.setLevel(flags);
        config.setPlatform(NetworkType.Wifi);
        config.setSourceType(FixProvider.None);
        config.setMode(PositionType.Real);
        // The header carries latitude and longitude as integers scaled by one million, so
        // 39.908722 becomes 39908722; six decimals keep that exact.
        config.setLatitude(39.908722);
        config.setLongitude(116.397128);
        config.setKey("key1");
        config.setModel("model1");
        MainWifi wifi = new MainWifi();
        wifi.setMac(new MacAddress2("aa:bb:cc:dd:ee:ff"));
        wifi.setRssi((byte) -60);
        config.setMainWifi(wifi);
        GsmCell cell = new GsmCell();
        cell.setMcc(460);
        cell.setLac(4100);
        cell.setCellId(12345);
        config.setCell(cell);
        return config;
    }

    /** Field number to values: Long for varints, byte[] for length-delimited fields. */
    private static Map<Integer, List<Object>> fields(byte[] data) {
        Map<Integer, List<Object>> out = new HashMap<>();
        ProtoReader reader = ProtoReader.newInstance(data, 0, data.length);
        int tag;
        while ((tag = reader.readTag()) != 0) {
            Object value = (tag & 7) == 2 ? reader.readBytes() : (Object) reader.readRawVarint64();
            out.computeIfAbsent(tag >>> 3, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    /**
     * Parses the first occurrence of a length-delimited field as a message of its own; an absent
     * field gives a NullPointerException.
     */
    private static Map<Integer, List<Object>> nested(Map<Integer, List<Object>> message, int field) {
        return fields((byte[]) message.get(field).get(0));
    }

    @Test
    public void filledConfigEncodesToTheRequestMessage() {
        BaseRequest request = ProtocolCodec.getInstance().buildRequest(filledConfig());
        ApiRequest api = ProtocolCodec.getInstance().encodeRequest(request);

        assertEquals(ResultStatus.SUCCESS, request.getStatus());
        assertEquals(ResultStatus.SUCCESS, api.getResultStatus());
        Map<Integer, List<Object>> message = fields(api.getBody());
        Map<Integer, List<Object>> header = nested(message, 1);
        assertEquals(2L, header.get(1).get(0));
        assertEquals(39908722L, header.get(4).get(0));
        assertEquals(116397128L, header.get(5).get(0));
        // status bits 0 and 1 both set
        assertEquals(3L, header.get(10).get(0));
        assertEquals("key1", new String((byte[]) header.get(13).get(0)));
        Map<Integer, List<Object>> segment = nested(message, 2);
        assertEquals(460L, segment.get(1).get(0));
        assertEquals(4100L, segment.get(3).get(0));
        assertEquals(12345L, segment.get(4).get(0));
        // The MAC's six bytes travel as one 48-bit varint, so aa:bb:cc:dd:ee:ff reads back as
        // 0xaabbccddeeff.
        assertEquals(0xaabbccddeeffL, nested(message, 3).get(1).get(0));
        // Field 7 holds a nested message whose field 1 is the model string.
        assertEquals("model1", new String((byte[]) nested(message, 7).get(1).get(0)));
    }

    @Test
    public void gzippedHeaderCompressesTheBody() throws Exception {
        // The plain body comes from a separate config, so the two bodies differ only by the gzip
        // flag.
        byte[] plain = ProtocolCodec.getInstance().encodeRequest(
                ProtocolCodec.getInstance().buildRequest(filledConfig())).getBody();
        SdkConfig config = filledConfig();
        config.getNetworkInfo().setRequestGzipped(true);

        byte[] body = ProtocolCodec.getInstance().encodeRequest(
                ProtocolCodec.getInstance().buildRequest(config)).getBody();

        // Decompressing the flagged body must give the plain body byte for byte, so the flag
        // changes only compression, never the message.
        assertArrayEquals(plain, CompressUtil.decompress(body));
    }

    @Test
    public void missingPlatformFailsBuildAndEncode() {
        SdkConfig config = filledConfig();
        // Without a platform, buildRequest sets REQ_ENC_ERROR; encodeRequest on that request then
        // reports RES_ENC_ERROR with a null body instead of throwing.
        config.setPlatform(null);

        BaseRequest request = ProtocolCodec.getInstance().buildRequest(config);
        ApiRequest api = ProtocolCodec.getInstance().encodeRequest(request);

        assertEquals(ResultStatus.REQ_ENC_ERROR, request.getStatus());
        assertEquals(ResultStatus.RES_ENC_ERROR, api.getResultStatus());
        assertNull(api.getBody());
    }
}
