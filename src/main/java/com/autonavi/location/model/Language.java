package com.autonavi.location.model;

/**
 * 
 * <p>
 * 语言
 * </p>
 */
public enum Language {
    /** 中文 */
    CHINESE("zh"),
    
    /** 英文 */
    ENGLISH("en");
    
    /** 语言代码 */
    private String code = null;
    
    /**
     * 构造器
     * 
     * @param code
     *            语言代码
     */
    private Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Returns the language code, "zh" or "en", not the constant name.
        return this.code;
    }
    
}
