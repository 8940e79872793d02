/*
 * Holds shared string constants: a sign key and secret pair, a date pattern, and a set of short
 * codes whose values are exactly their own field names.
 */
package com.baidu.location.crypto;

public class LocationConstants {

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /**
     * As a SimpleDateFormat pattern this yields eight digits: a four-digit year, then a two-digit
     * month, then a two-digit day, with no separators.
     */
    public static final String DATE_PATTERN = "yyyyMMdd";

    /**
     * Each value here and below equals its field name, so the name can be read as the literal
     * text.
     */
    public static final String DC = "DC";
    public static final String LUT = "LUT";
    public static final String CCFFR = "CCFFR";
    public static final String IRCC = "IRCC";
    public static final String IOPG = "IOPG";
    public static final String IOPW = "IOPW";
    public static final String IOPON = "IOPON";
    public static final String IOD = "IOD";
    
    public static final String WEI = "WEI";
    public static final String WCT = "WCT";
    public static final String WS = "WS";
    
    public static final String GSN = "GSN";
    public static final String GCT = "GCT";
    public static final String GEIT = "GEIT";
    public static final String GEID = "GEID";

    public static final String MONN = "MONN";
    public static final String MDCZ = "MDCZ";
    public static final String MDRZ = "MDRZ";

    public static final String RIA = "RIA";

    public static final String IGCIC = "IGCIC";
    public static final String IWCIC = "IWCIC";
}
