/*
 * Holds one row of the flocation table: id, name, error code, timestamp and four spare text
 * fields. The full constructor sets every field, and there are no setters.
 */
package com.xiaomi.location.common.db;

public class FLocationEntry {
    /**
     * On-board, if more fields are needed use the spare fields.
     */
    private Long id;

    private String name;

    private String errorCode;

    private Long timestamp;

    private String spare1;

    private String spare2;

    private String spare3;

    private String spare4;
    public FLocationEntry() {
    }

    /**
     * The timestamp arrives as a primitive long and is boxed into the Long field, so it can never
     * be null here. The no-argument constructor leaves every field null, and the getters then
     * return null.
     */
    public FLocationEntry(Long id, String name, String errorCode, long timestamp, String spare1, String spare2, String spare3,
                        String spare4){
        this.id = id;
        this.name = name;
        this.errorCode = errorCode;
        this.timestamp = timestamp;

        this.spare1 = spare1;
        this.spare2 = spare2;
        this.spare3 = spare3;
        this.spare4 = spare4;
    }

    public Long getId(){
        return id;
    }
    public String getErrorCode() {
        return errorCode;
    }

    public String getName() { return name; }

    public Long getTimestamp() { return timestamp; }
    public String getSpare1(){
        return spare1;
    }
    public String getSpare2(){
        return spare2;
    }
    public String getSpare3(){
        return spare3;
    }
    public String getSpare4(){
        return spare4;
    }
}
