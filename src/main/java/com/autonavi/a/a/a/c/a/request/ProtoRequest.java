/*
 * Response holding the Reply parsed from a server packet; it always reports ReleaseVersion.V55 and
 * returns the shared ResponseConverter instance as its serializer, which is what fills the payload
 * during decode.
 */
package com.autonavi.a.a.a.c.a.request;

import com.autonavi.loc.network.core.common.codec.Serializer;
import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.a.a.a.f.a.base.AbstractResponse;
import com.autonavi.codec.converter.ResponseConverter;
import com.autonavi.protocol.map.Reply;

/**
 * V55 版本的回包，持有解析出的 Reply
 */
public class ProtoRequest extends AbstractResponse {

    Reply payload;

    @Override
    public ReleaseVersion getSource() {
        return ReleaseVersion.V55;
    }

    @Override
    public Serializer getSerializer() {
        return ResponseConverter.getInstance();
    }

	public Reply getPayload() {
		return payload;
	}

	public void setPayload(Reply payload) {
		this.payload = payload;
	}

}
