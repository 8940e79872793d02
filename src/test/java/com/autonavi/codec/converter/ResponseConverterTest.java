/*
 * Feeds raw reply bytes through ResponseConverter's two steps: decode into a ProtoRequest, then
 * convertResponse into the public ResponseData. It checks the fields a well-formed reply sets and
 * the status an unreadable one gives. Replies come from the local server's encoder, so the test
 * uses the same format the server sends.
 */
package com.autonavi.codec.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.autonavi.a.a.a.c.a.request.ProtoRequest;
import com.autonavi.a.a.a.f.a.base.types.Position;
import com.autonavi.response.ResponseData;
import com.autonavi.wifi.version.ResultStatus;

import localserver.AmapReplyEncoder;

import org.junit.Test;

public class ResponseConverterTest {

    private static ResponseData convert(byte[] content) {
        // Two ResponseData classes share the name; the fully qualified one is the raw reply that
        // decode takes.
        com.autonavi.location.service.protocol.positioning.model.response.ResponseData raw =
                new com.autonavi.location.service.protocol.positioning.model.response.ResponseData();
        raw.setContent(content);
        ProtoRequest decoded = ResponseConverter.getInstance().decode(raw);
        return ResponseConverter.getInstance().convertResponse(decoded);
    }

    @Test
    public void serverReplyDecodesToPositionAddressAndCode() {
        ResponseData data = convert(AmapReplyEncoder.encode(39.908722, 116.397128, 35, "1 Chang'an Ave", 0));

        assertEquals(ResultStatus.SUCCESS, data.getResultCode());
        // The decoded position is the first element of getWifiList, and the radius 35 is the
        // encoder's third argument.
        Position position = data.getWifiList().get(0);
        assertEquals(39.908722, position.getLat(), 1e-9);
        assertEquals(116.397128, position.getLon(), 1e-9);
        assertEquals(35, position.getRadius());
        assertEquals("1 Chang'an Ave", data.getAddress());
        // The address is set both on the response and on its location info.
        assertEquals("1 Chang'an Ave", data.getLocationInfo().getAddress());
        assertEquals(Short.valueOf((short) 0), data.getResponseHeader().getResultDesc());
    }

    @Test
    public void undecryptableReplyIsADecodeError() {
        // Eight arbitrary bytes cannot be decoded; convertResponse reports RES_DEC_ERROR and
        // leaves the position list null instead of throwing.
        ResponseData data = convert(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});

        assertEquals(ResultStatus.RES_DEC_ERROR, data.getResultCode());
        assertNull(data.getWifiList());
    }
}
