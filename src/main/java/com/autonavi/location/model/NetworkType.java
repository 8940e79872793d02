package com.autonavi.location.model;

/**
 * 网络类型
 * 
 */
public enum NetworkType {
    /** 未定义 */
    Undefined((byte) -1, "未定义"),
    
    /** 未知 */
    Unknown((byte) 0, "未知"),
    
    /** 蜂窝网络 */
    Cellular((byte) 1, "蜂窝网络"),
    
    /** Wifi */
    Wifi((byte) 2, "Wifi");
    
    /** 枚举码 */
    private byte code = 0;
    
    /** 描述 */
    private String description = null;
    
    /**
     * 
     * <p>
     * 构造方法
     * </p>
     * 
     * @param code
     *            枚举码
     * @param description
     *            描述
     */
    private NetworkType(byte code, String description) {
        this.code = code;
        this.description = description;
    }
    
    /**
     * 
     * <p>
     * 取枚举码
     * </p>
     * 
     * @return
     */
    public byte getCode() {
        // For Unknown, Cellular and Wifi this is always the declared code.
        return this.code;
    }
    
    /**
     * 
     * <p>
     * 由枚举码取网络类型，未知的枚举码保存在 Undefined 中
     * </p>
     * 
     * @param code
     *            枚举码
     */
    public static NetworkType fromCode(byte code) {
        // Codes 0, 1 and 2 map to Unknown, Cellular and Wifi. Any other byte, including -1, takes
        // the default branch.
        switch (code) {
        case 0:
            return Unknown;
        case 1:
            return Cellular;
        case 2:
            return Wifi;
        default:
            NetworkType undefined = Undefined;
            undefined.code = code;
            return undefined;
        }
    }
}
