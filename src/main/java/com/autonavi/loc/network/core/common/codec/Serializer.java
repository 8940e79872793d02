/*
 * Abstract codec. encode and decode map between ResponseInterface and BaseMessage, and convert
 * turns an AbstractResponse into ResponseData. getKey supplies Crypto's project key by default,
 * and a subclass can override it to use another key.
 */
package com.autonavi.loc.network.core.common.codec;

import com.autonavi.a.a.a.f.a.base.AbstractResponse;
import com.autonavi.loc.network.core.common.util.Crypto;
import com.autonavi.response.ResponseData;
import com.autonavi.wifi.base.BaseMessage;

/**
 * Turns responses into wire messages and back, and into the result data.
 */
public abstract class Serializer {

    public abstract BaseMessage encode(ResponseInterface response);

    public abstract ResponseInterface decode(BaseMessage data);

    public abstract ResponseData convert(AbstractResponse response);

    /**
     * The key the wire data is encrypted with.
     */
    public String getKey() {
        return Crypto.PROJECT_KEY;
    }
}
