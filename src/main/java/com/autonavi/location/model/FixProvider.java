package com.autonavi.location.model;

/**
 * 定位结果来源
 * 
 */
public enum FixProvider {
    /** 未定义 */
    Undefined((byte) -1, "未定义"),
    
    /** 没有 */
    None((byte) 0, "没有"),
    
    /** 硬件定位 */
    Hardware((byte) 1, "硬件"),
    
    /** 第三方定位 */
    ThirdParty((byte) 2, "第三方");
    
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
    private FixProvider(byte code, String description) {
        // Codes are -1 Undefined, 0 None, 1 Hardware and 2 ThirdParty.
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
        // There is no lookup from a code back to a constant in this enum.
        return this.code;
    }
}
