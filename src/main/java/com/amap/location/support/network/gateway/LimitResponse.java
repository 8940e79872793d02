package com.amap.location.support.network.gateway;

import com.amap.location.support.network.GatewayResponse;

import java.util.HashMap;
import java.util.List;

public class LimitResponse extends GatewayResponse {
    //需要等待的毫秒数
    public long waitMillis;

    public static final int LIMIT_BUCKET = 1;

    public static final int LIMIT_INTERVAL = 2;

    //限流类型
    public int limitType;

    /**
     * statusCode and errorCode of -1 mark a response made locally, not received. Headers are empty,
     * so getHeader returns null.
     */
    public LimitResponse(int limitType) {
        this.limitType = limitType;
        this.statusCode = -1;
        this.errorCode = -1;
        this.headers = new HashMap<String, List<String>>();
    }
}
