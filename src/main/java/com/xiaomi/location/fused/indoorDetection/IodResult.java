/*
 * Mutable holder for the latest decision: iodType is 1 for indoor, 0 for outdoor and -1 for
 * unknown, with its probability. It starts at -1 and 0.
 */
package com.xiaomi.location.fused.indoorDetection;

public class IodResult {

    private int iodType = -1;
    private float probability = 0;

    public int getIodType() {
        return this.iodType;
    }

    public void setIodType(int iodType) {
        this.iodType = iodType;
    }

    public float getProbability() {
        return this.probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;

    }

    @Override
    public String toString() {
        return "IodResult{" +
                "IodType=" + iodType +
                ", probability=" + probability +
                '}';
    }
}
