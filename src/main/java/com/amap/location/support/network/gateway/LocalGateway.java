/*
 * Client-side gateway that rewrites request hosts from a configured domain map and applies per-URL
 * limit strategies. updateConfig sets the flags and domain pairs from a GatewayConfig and loads
 * stored strategies once. resolve runs before a request and returns null to let it proceed, or a
 * LimitResponse saying how long to wait. applyServerStrategy runs after a response and creates,
 * updates or removes the strategy from its LIMIT headers. Strategies are keyed by the host plus
 * path of the request URL.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.util.LocationFormatter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LocalGateway {
    private boolean enabled;

    private boolean domainProxyEnabled;

    private boolean limitEnabled;

    //是否从sp中初始化过数据
    private boolean initialized;

    //域名代理配置
    private final Map<String, String> domainPairs = new ConcurrentHashMap<String, String>();

    //限流策略表
    private final Map<String, LimitStrategy> strategies
            = new ConcurrentHashMap<String, LimitStrategy>();

    public void updateConfig(GatewayConfig config) {
        this.enabled = config.enable;
        // Both sub-features require the main switch, so a disabled gateway turns them off even if
        // their own flags are set.
        this.domainProxyEnabled = config.domainProxy && this.enabled;
        this.limitEnabled = config.limit && this.enabled;

        //重新解析域名代理配置
        this.domainPairs.clear();
        // Parsed whenever config.domainProxy is set, but resolve uses the map only when
        // domainProxyEnabled. "a_b&c_d" maps a to b and c to d; items without "_" are skipped and
        // parts after the second are ignored.
        if (config.domainProxy && !LocationFormatter.isEmpty(config.domainPairs)) {
            try {
                String[] pairs = config.domainPairs.split("&");
                for (String item : pairs) {
                    String[] pair = item.split("_");
                    // One fixed source host is never added to the map.
                    if (pair.length > 1 && !"control.gateway.example".equals(pair[0])) {
                        this.domainPairs.put(pair[0], pair[1]);
                    }
                }
            } catch (Exception e) {
                Logger.reportError(e);
            }
        }

        //初始化限流策略
        if (this.limitEnabled) {
            // Runs only the first time limiting is on; later updates keep the in-memory
            // strategies.
            loadStrategies();
        }

        Logger.verbose("LocalGateway",
                "update enable:" + this.enabled + "，domain:" + this.domainProxyEnabled
                        + "，limit:" + this.limitEnabled);
    }

    /**
     * 解析请求，可能会修改域名，可能会返回限流响应
     */
    public LimitResponse resolve(GatewayRequest request) {
        if (!this.enabled || request == null) {
            return null;
        }

        //处理域名替换
        if (this.domainProxyEnabled) {
            String host = GatewaySettings.getHost(request.url);
            if (!LocationFormatter.isEmpty(host)) {
                String target = this.domainPairs.get(host);
                if (!LocationFormatter.isEmpty(target)) {
                    String ori = request.url;
                    // String.replace swaps every occurrence of the host text anywhere in the URL,
                    // not just the host part.
                    request.url = request.url.replace(host, target);
                    if (AppHub.logEnabled) {
                        Logger.error("LocalGateway",
                                "原始URL：" + ori + "替换为:" + request.url);
                    }
                }
            }
        }

        //处理限流的情况
        if (this.limitEnabled) {
            //统一在Header中，表示是支持服务端限流的
            request.headers.put("LIMIT-S", "TI");

            // The key comes from the possibly rewritten URL, so strategies are stored under the
            // target host.
            String key = GatewaySettings.getHostAndPath(request.url);
            if (LocationFormatter.isEmpty(key)) {
                return null;
            }

            LimitStrategy strategy = this.strategies.get(key);
            // A strategy whose expiry has passed falls to the else branch below and is deleted
            // from memory and storage.
            if (strategy != null && strategy.getRemainingMillis() > 0L) {
                long now = AppHub.getClock().nowMillis();

                //是否在需要限流的时间段内
                long waitBucketMillis = strategy.getBucketWaitMillis(now);
                if (waitBucketMillis > 0L) {
                    LimitResponse response = new LimitResponse(LimitResponse.LIMIT_BUCKET);
                    // The wait is capped by the strategy's remaining life: 3,600,000 ms to the
                    // next bucket with 600,000 ms left gives 600,000.
                    response.waitMillis = Math.min(waitBucketMillis,
                            strategy.getRemainingMillis());
                    return response;
                }

                //是否还在限流的间隔时间内
                long waitIntervalMillis = strategy.getIntervalWaitMillis(now);
                if (waitIntervalMillis > 0L) {
                    LimitResponse response = new LimitResponse(LimitResponse.LIMIT_INTERVAL);
                    response.waitMillis = Math.min(waitIntervalMillis,
                            strategy.getRemainingMillis());
                    return response;
                }
                // Recording the pass starts the interval, so the next request within
                // intervalMillis gets a LIMIT_INTERVAL response.
                strategy.setLastPassTime(now);
            } else if (strategy != null) {
                Logger.verbose("LocalGateway", "strategy delete as timeout of " + strategy.urlKey);
                strategy.destroy();
                this.strategies.remove(key);
            }
        }
        return null;
    }

    /**
     * 处理服务端返回的限流策略
     */
    public void applyServerStrategy(GatewayResponse response, GatewayRequest request) {
        if (!this.enabled || request == null || response == null || !this.limitEnabled) {
            return;
        }

        try {
            String limitT = response.getHeader("LIMIT-T");
            String limitE = response.getHeader("LIMIT-E");
            String limitI = response.getHeader("LIMIT-I");
            // Uses request.url as resolve left it, so the key matches the one resolve looked up.
            String key = GatewaySettings.getHostAndPath(request.url);

            //服务端关闭了限流策略
            if (LocationFormatter.isEmpty(limitT) && LocationFormatter.isEmpty(limitI)) {
                // Removal depends only on LIMIT-T and LIMIT-I, so a response carrying just LIMIT-E
                // still deletes the strategy from memory and storage.
                LimitStrategy strategy = this.strategies.remove(key);
                if (strategy != null) {
                    Logger.verbose("LocalGateway", "strategy delete as server of " + strategy.urlKey);
                    strategy.destroy();
                }
                return;
            }

            //更新限流策略
            LimitStrategy strategy = this.strategies.get(key);
            if (strategy == null) {
                strategy = new LimitStrategy(key);
                this.strategies.put(key, strategy);
            }
            // Without a valid LIMIT-E, expiry is 0, so the next resolve finds the strategy expired
            // and deletes it.
            strategy.update(limitT, limitE, limitI);
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    /**
     * 网关本身是否开启
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 从SP中初始化限流策略
     */
    private void loadStrategies() {
        //只初始化一次
        if (this.initialized) {
            return;
        }

        this.initialized = true;

        try {
            this.strategies.clear();

            Set<String> keys = GatewaySettings.getAllKeys();
            for (String key : keys) {
                if (!LocationFormatter.isEmpty(key) && key.startsWith("GATEWAY_STRATEGY_")) {
                    // replace strips every occurrence of the prefix, not only the leading one.
                    String strategyKey = key.replace("GATEWAY_STRATEGY_", "");
                    LimitStrategy strategy = new LimitStrategy(strategyKey);
                    strategy.loadFromStorage();
                    if (AppHub.logEnabled) {
                        Logger.error("LocalGateway", "init limit strategy:" + strategy.toString());
                    }

                    // Expired entries are destroyed, which also deletes them from storage.
                    if (strategy.getRemainingMillis() > 0L) {
                        this.strategies.put(strategyKey, strategy);
                    } else {
                        Logger.verbose("LocalGateway",
                                "limit strategy delete when init of " + strategyKey);
                        strategy.destroy();
                    }
                }
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }
}
