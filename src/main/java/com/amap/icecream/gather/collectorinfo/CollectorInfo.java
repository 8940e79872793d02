/*
 * Base settings shared by every collector: a type, a sample cap and a reserved switch.
 */
package com.amap.icecream.gather.collectorinfo;

public class CollectorInfo {

    /**
     * 采集器类型
     */
    public int type;
    /**
     * 采集数量
     */
    public int size = 20;

    /**
     * The Bluetooth collector treats 1 as selecting the event source instead of the scanner.
     */
    public int reserved = 0;

    public CollectorInfo() {

    }

    @Override
    public String toString() {
        return "CollectorInfo{" +
                "type=" + type +
                ", size=" + size +
                '}';
    }
}
