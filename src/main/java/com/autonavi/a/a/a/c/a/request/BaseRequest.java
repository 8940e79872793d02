/*
 * Request holding a MapData body that callers read and replace through getBody and setBody;
 * getSource always reports ReleaseVersion.V55.
 */
package com.autonavi.a.a.a.c.a.request;

import com.autonavi.wifi.version.ReleaseVersion;
import com.autonavi.protocol.map.MapData;
import com.autonavi.request.base.AbstractRequest;

/**
 * V55 版本的请求，持有 MapData 消息体
 */
public class BaseRequest extends AbstractRequest {
    /**
     * Package-private, so other classes in this package can reach the body directly without the
     * accessors.
     */
    MapData body2;

    public MapData getBody() {
        return body2;
    }

    public void setBody(MapData body) {
        this.body2 = body;
    }

    @Override
    public ReleaseVersion getSource() {
        return ReleaseVersion.V55;
    }

}
