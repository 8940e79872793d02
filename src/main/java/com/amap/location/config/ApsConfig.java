package com.amap.location.config;

/** The locate request's source, licence and key fields (RequestDataBuilder). */
public class ApsConfig {
    public static String dualstackHostOld = "metoknlp";
    public static String testHost = "";
    public static String prodHost = "";
}
