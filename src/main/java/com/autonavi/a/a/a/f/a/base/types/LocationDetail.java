package com.autonavi.a.a.a.f.a.base.types;

import java.io.Serializable;

/**
 * Serializable holder for one position fix: coordinates, altitude, accuracy, a provider string and
 * four optional source records for co-site, sector, cell and wifi. The class defines only setters;
 * as a Serializable type its private fields are still written out by Java serialization. All four
 * record kinds share BaseInfo's name, address, weight, distance, type and count, and only
 * CositeInfo adds a field of its own.
 */
public class LocationDetail implements Serializable
{
    /**
     * @uml.property  name="latitude"
     */
    private double latitude = 0;

    /**
     * @uml.property  name="longitude"
     */
    private double longitude = 0;

    /**
     * @uml.property  name="altitude"
     */
    private double altitude = 0;
    
    /**
     * @uml.property  name="provider"
     */
    private String provider = null;
    
    /**
     * @uml.property  name="cositeInfo"
     * @uml.associationEnd  
     */
    private CositeInfo cositeInfo = null;

    /**
     * @uml.property  name="sectorInfo"
     * @uml.associationEnd  
     */
    private SectorInfo sectorInfo = null;
    
    /**
     * @uml.property  name="cellInfo"
     */
    private CellInfo2 cellInfo   = null;

    /**
     * @uml.property  name="wifiInfo"
     * @uml.associationEnd  
     */
    private WifiInfo2 wifiInfo = null;

    /*
     * 定位精度
     */
    /**
     * @uml.property  name="accuracy"
     */
    private int accuracy = 0;
    
    public void setLatitude(double lat){
        this.latitude = lat;
    }
    public void setLongitude(double lon){
        this.longitude = lon;
    }
    public void setAltitude(double alt){
        this.altitude = alt;
    }
    public void setProvider(String provider){
        this.provider = provider;
    }
    /**
     * Keeps the passed record itself rather than a copy, so later changes to that record show
     * through this object.
     */
    public void setCositeInfo(CositeInfo info){
        this.cositeInfo = info;
    }

    public void setSectorInfo(SectorInfo info){
        this.sectorInfo = info;
    }
    public void setCellInfo(CellInfo2 info){
        this.cellInfo = info;
    }
    public void setWifiInfo(WifiInfo2 info){
        this.wifiInfo = info;
    }
    /**
     * Stored without a range check; 0 is also the default, so an unset accuracy and an accuracy of
     * 0 look the same.
     */
    public void setAccuracy(int accuracy){
        this.accuracy = accuracy;
    }

    /**
     * Each nested record type implements Serializable because LocationDetail holds them in fields
     * that are serialized along with it.
     */
    static public class BaseInfo implements Serializable{
        private String name = null;

        private String address = null;

        private double weight = 0;

        private double distance = 0;

        private String type = null;
        
        private int count = 0;
        
        public void setName(String name){
            this.name = name;
        }
        
        public void setAddress(String address){
            this.address = address;
        }
        public void setWeight(double weight){
            this.weight = weight;
        }
        public void setDistance(double distance){
            this.distance = distance;
        }
        public void setType(String type){
            this.type = type;
        }
        public void setCount(int count){
            this.count = count;
        }
    }

    /**
     * The only record with an extra field, a boxed cell id, so null means unset rather than cell
     * 0.
     */
    static public class CositeInfo extends BaseInfo implements Serializable{
        private Integer cellId = null;
        public void setCellId(Integer cellId){
            this.cellId = cellId;
        }
    }

    /**
     * SectorInfo, CellInfo2 and WifiInfo2 add nothing to BaseInfo; their separate types make each
     * LocationDetail setter accept only its matching record kind.
     */
    static public class SectorInfo extends BaseInfo implements Serializable{
    }
    
    static public class CellInfo2 extends BaseInfo implements Serializable{
    }
    
    static public class WifiInfo2 extends BaseInfo implements Serializable{
    }
}
