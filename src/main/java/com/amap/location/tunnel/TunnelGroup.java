/*
 * Holds the config values that TunnelManager.initTunnel passes to the Tunnel it creates.
 */
package com.amap.location.tunnel;

import com.amap.location.k.stats.IntConfig;
import com.amap.location.k.stats.LongConfig;

public class TunnelGroup {
    public LongConfig header;

    public IntConfig cellTunnel;

    public IntConfig wifiTunnel;

    public IntConfig gpsTunnel;

    public IntConfig sensorTunnel;
}
