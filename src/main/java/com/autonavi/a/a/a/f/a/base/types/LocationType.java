package com.autonavi.a.a.a.f.a.base.types;

/**
 * Byte codes for how a position was obtained, with lookup from a byte or from its decimal string.
 * Each constant also derives a base type when constructed: for codes 14 and 24 it is the constant
 * of the tens digit, and for single-digit codes, including -1 to -6, the constant itself.
 */
public enum LocationType {

    GPS(           (byte)0,   "gps定位"),
    WIFI(          (byte)1,   "wifi定位"),
    MIX(           (byte)2,   "混合定位"),
    CELL(          (byte)3,   "细指纹定位结果-基站定位"),
    SECTOR(        (byte)4,   "细指纹定位结果-相邻扇区定位"),
    CDMA_LNGLAT(   (byte)5,   "cdma自带经纬度定位"),
    CITY(          (byte)7,   "城市定位类型"),
    FAILUR(        (byte)8,   "定位失败的的类型"),
    COSITE(        (byte)9,   "细指纹定位结果-同址基站定位"),
    SF_WIFI(      (byte)14,   "细指纹定位结果-wifi定位"),
    SF_CELL(      (byte)24,   "细指纹定位结果-混合定位"),
    INDOOR(       (byte)-1,   "室内定位"),
    GOOGLE(       (byte)-2,   "google定位"),
    SKYHOOK(      (byte)-4,   "skyhook定位"),
    ACCURATE(     (byte)-5,   "L算法、 M算法"),
    IOS(          (byte)-6,   "iOS粗定位"),
    UNKNOWN(      (byte)-99,  "未知类型");
    
    private Byte code = null;// the integer code
    @SuppressWarnings("unused")
    private String description = null;// 描述
    private LocationType baseType = null;
    
    /**
     * Unboxes code, so a null Byte throws NullPointerException; a code with no constant, such as
     * 6, gives UNKNOWN.
     */
    public static LocationType fromCode(Byte code){
        switch(code){
        case -1:
            return INDOOR;
        case -2:
            return GOOGLE;
        case -4:
            return SKYHOOK;
        case -5:
            return ACCURATE;
        case -6:
            return IOS;
        case 0:
            return GPS;
        case 1:
            return WIFI;
        case 2:
            return MIX;
        case 3:
            return CELL;
        case 4:
            return SECTOR;
        case 5:
            return CDMA_LNGLAT;
        case 7:
            return CITY;
        case 8:
            return FAILUR;
        case 9:
            return COSITE;
        case 14:
            return SF_WIFI;
        case 24:
            return SF_CELL;
        default:
            return UNKNOWN;
        }
    }
    
    private LocationType(Byte code, String desc){
        this.code = code;
        this.description = desc;
        // Integer division drops the units digit: 14/10 = 1 gives WIFI, 24/10 = 2 gives MIX, and
        // -5/10 = 0 makes ACCURATE its own base. The lookup works because WIFI and MIX are
        // declared, and so constructed, before SF_WIFI and SF_CELL.
        Byte btype = (byte) (code / 10);
        if (btype == 0){
            this.baseType = this;
        }else{
            this.baseType = fromCode(btype);
        }
    }
    
    public Byte getCode(){
        return this.code;
    }
    /**
     * Parses a decimal string, so "14" gives SF_WIFI; null, non-numeric text or a value outside
     * -128 to 127 throws and the catch returns UNKNOWN.
     */
    public static LocationType fromName(String type)
    {
        try{
            return fromCode(Byte.parseByte(type));
            
        }catch(Exception e){
            return UNKNOWN;
        }
    }
}
