/*
 * Names the four payload encodings and maps request strings to them, with XML as the fallback.
 */
package com.autonavi.a.a.a.f.a.base.types;

public enum DataFormat {
    
    BIN("bin"),
    JSON("json"),
    XML("xml"),
    PB("pb");
    
    private String label = null;
    
    private DataFormat(String label){
        this.label = label;
    }
    
    @Override
    public String toString(){
        return label;
    }
    
    /**
     * Input is trimmed but not lower-cased, so " json " gives JSON while "JSON", null or unknown
     * text give XML; each toString label parses back to its own constant.
     */
    static public DataFormat parse(String formatStr){
        if(formatStr==null){
            return DataFormat.XML;
        }else{
            String lowerCaseFormat = formatStr.trim();
            if("json".equals(lowerCaseFormat))return DataFormat.JSON;
            else if("bin".equals(lowerCaseFormat))return DataFormat.BIN;
            else if("pb".equals(lowerCaseFormat))return DataFormat.PB;
            else return DataFormat.XML;//default format is XML
        }
    }
}
