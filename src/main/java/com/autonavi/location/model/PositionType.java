package com.autonavi.location.model;

/**
 * 定位点类型
 */
public enum PositionType {
    /** 未定义 */
    Undefined((byte) -1, "未定义"),
    
    /** 真实定位 */
    Real((byte) 0, "真实定位"),
    
    /** 模拟GPS */
    Mocking((byte) 1, "模拟GPS");
    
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
    private PositionType(byte code, String description) {
        // Each constant gets its code and description once, when the enum is loaded.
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
        // For Real and Mocking this is always the code from the declaration, 0 or 1.
        return this.code;
    }
    
    /**
     * 
     * <p>
     * 获得枚举，未知的枚举码保存在 Undefined 中
     * </p>
     * 
     * @param code
     *            枚举码
     * @return
     */
    public static PositionType fromCode(byte code) {
        // Only codes 0 and 1 have their own constants; every other byte, including -1, takes the
        // default branch.
        switch (code) {
        case 0:
            return Real;
        case 1:
            return Mocking;
        default:
            PositionType undefined = Undefined;
            undefined.code = code;
            return undefined;
        }
    }
}
