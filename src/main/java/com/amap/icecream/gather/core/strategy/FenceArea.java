/*
 * Holds one rectangular latitude/longitude box decoded from a Base64 string, together with the
 * md5, url and fileName of the fence file tied to it. FenceStrategy builds these with parse and
 * tests locations against them with contains.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequest;
import android.util.Base64;
import com.amap.location.support.util.LocationFormatter;

public class FenceArea {

    private double mLittleLat;
    private double mBigLat;
    private double mLittleLng;
    private double mBigLng;

    public String md5 = "";
    public String url = "";
    public String fileName = "";

    public FenceArea() {
    }

    /**
     * The parameter order is lat, lng, lat, lng, unlike the field order; parse passes its values
     * in this order.
     */
    private FenceArea(double littleLat, double littleLng, double bigLat,
                      double bigLng) {
        mLittleLat = littleLat;
        mBigLat = bigLat;
        mLittleLng = littleLng;
        mBigLng = bigLng;
    }

    /**
     * Returns null for empty input, for decoded text that does not yield exactly four parts, or on
     * any exception such as bad Base64 or a non-numeric part, which is reported through Logger.
     */
    static FenceArea parse(String areaStr) {
        if (LocationFormatter.isEmpty(areaStr)) {
            return null;
        }
        try {
            // Flag 2 is android.util.Base64.NO_WRAP.
            byte[] decode = Base64.decode(areaStr, 2);
            String decodeStr = new String(decode);
            String[] split = decodeStr.split("");
            // The parts are read in order as little lat, big lat, little lng, big lng.
            if (split.length == 4) {
                double little_lat = Double.parseDouble(split[0].trim());
                double big_lat = Double.parseDouble(split[1].trim());
                double little_lng = Double.parseDouble(split[2].trim());
                double big_lng = Double.parseDouble(split[3].trim());
                return new FenceArea(little_lat, little_lng, big_lat,
                        big_lng);
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return null;
    }

    /**
     * 给定一个经纬度是否在当前地理围栏中
     */
    boolean contains(ScanRequest location) {
        // The bounds are inclusive on all four sides; a null location is never contained.
        return location != null &&
                location.getLatitude() >= mLittleLat &&
                location.getLatitude() <= mBigLat &&
                location.getLongitude() >= mLittleLng &&
                location.getLongitude() <= mBigLng;
    }

    @Override
    public String toString() {
        return "AreaInfo{" + "mLittleLat=" + mLittleLat + "" +
                mBigLat + ", mLittleLng=" + mLittleLng + "" +
                mBigLng + "";
    }
}
