/*
 * A GNSS fix built on ScanRequest with the provider fixed to "gps". It adds the source type,
 * satellite counts, a mock flag, several timestamps and a few id and version values. It is a plain
 * holder: every field starts at zero, false or null until its setter runs. The only derived values
 * are the mock flag as a short, the bearing under another name, and the filter test on the source
 * type.
 */
package com.amap.location.support.model.location;

/**
 * A GNSS fix from the system location provider, with its source, mock flag and satellite counts.
 */
public class ScanRequestImpl extends ScanRequest {

    private int sourceType;
    private long systemTime;
    private int satelliteCount;
    private int usedSatelliteCount;
    private boolean mock;
    private String appId;
    private short type;
    private byte version;
    private long gpsTime;
    private long uploadTime;

    public ScanRequestImpl() {
        // The provider is always "gps", whatever the real source of the fix.
        super("gps");
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public int getUsedSatelliteCount() {
        return usedSatelliteCount;
    }

    public void setUsedSatelliteCount(int usedSatelliteCount) {
        this.usedSatelliteCount = usedSatelliteCount;
    }

    public boolean isMock() {
        return mock;
    }

    /**
     * The mock flag as the track tables store it: 1 for a mock fix, else 0.
     */
    public short getMock() {
        // isMock and getMock read the same field. This one gives a number for storage: true gives
        // 1, false gives 0.
        return (short) (mock ? 1 : 0);
    }

    public float getDirection() {
        // The Location bearing in degrees, under another name.
        return getBearing();
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public long getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * The system marked the fix as not from the satellites (source type -1).
     */
    public boolean isFiltered() {
        // True only for exactly −1. A new object has sourceType 0, so it is not filtered until a
        // setter stores −1.
        return sourceType == -1;
    }
}
