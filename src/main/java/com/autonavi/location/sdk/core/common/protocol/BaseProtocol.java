/*
 * Abstract protocol. wrapResponse and unwrapResponse convert between ResponseInterface and
 * BaseMessage in opposite directions, and decodeResponse maps an SdkConfig to an AbstractRequest.
 */
package com.autonavi.location.sdk.core.common.protocol;

import com.autonavi.loc.network.core.common.codec.ResponseInterface;
import com.autonavi.location.sdk.core.request.model.config.SdkConfig;
import com.autonavi.request.base.AbstractRequest;
import com.autonavi.wifi.base.BaseMessage;

/**
 * A request protocol: builds a request from the configuration and moves it to and from the wire.
 */
public abstract class BaseProtocol {

    public abstract BaseMessage wrapResponse(ResponseInterface response);

    public abstract ResponseInterface unwrapResponse(BaseMessage request);

    public abstract AbstractRequest decodeResponse(SdkConfig config);
}
