package com.autonavi.a.a.a.f.a.base.types;

import java.math.BigDecimal;

/**
 * Latitude, longitude and an integer radius; coordinates are rounded when set, and toString
 * renders them as a JSON member named pos.
 */
public class Position {

    private double lat;
    private double lon;
    private int radius;
    
    public double getLat(){
        return this.lat;
    }
    public double getLon(){
        return this.lon;
    }
    public int getRadius(){
        return this.radius;
    }
    
    /**
     * BigDecimal.valueOf starts from the double's shortest decimal form and rounds half up to
     * seven places, so 39.12345675 becomes 39.1234568; setLon does the same, radius is not
     * rounded.
     */
    public void setLat(double lat){
        // 经纬度取小数点后面7位，四舍五入
        this.lat = BigDecimal.valueOf(lat).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    
    public void setLon(double lon){
        // 经纬度取小数点后面7位，四舍五入
        this.lon = BigDecimal.valueOf(lon).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public void setRadius(int radius){
        this.radius = radius;
    }
    
    /**
     * Emits lon before lat with no outer braces, e.g. "pos":{"lon":116.1,"lat":39.9,"radius":30},
     * for embedding in a larger object.
     */
    @Override
    public String toString(){
        String lonStr = "\"lon\":" + lon;
        String latStr = ",\"lat\":" + lat;
        String rdStr = ",\"radius\":" + radius;
        return "\"pos\":{" + lonStr + latStr + rdStr +"}";
    }
}
