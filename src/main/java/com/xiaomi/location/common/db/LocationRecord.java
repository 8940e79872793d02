/*
 * Immutable value for one upload-queue row. LocationInfoCollector builds it with a null id when it
 * queues a new record. The constructor arguments follow the column order given in the class
 * comment.
 */
package com.xiaomi.location.common.db;

/**
 * One row of "locations3", a collected record waiting for upload: its type (FLAG), creation time
 * (KEY), the encoded record (JSON), spare columns, and whether upload skips it (SPARE3).
 */
public class LocationRecord {
    private final Long id;
    private final int type;
    /**
     * Creation time kept as text. LocationInfoCollector stores the decimal milliseconds here, from
     * which the record's key is rebuilt.
     */
    private final String ctime;
    private final String json;
    private final String spare;
    private final String spare2;
    /**
     * A primitive, so every record says whether upload skips it. The collector always stores
     * false.
     */
    private final boolean ignored;
    private final String spare4;
    private final String spare5;

    public LocationRecord(Long id, int type, String ctime, String json, String spare, String spare2,
                          boolean ignored, String spare4, String spare5) {
        this.id = id;
        this.type = type;
        this.ctime = ctime;
        this.json = json;
        this.spare = spare;
        this.spare2 = spare2;
        this.ignored = ignored;
        this.spare4 = spare4;
        this.spare5 = spare5;
    }

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getJson() {
        return json;
    }

    public String getSpare() {
        return spare;
    }

    public String getSpare2() {
        return spare2;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public String getSpare4() {
        return spare4;
    }

    public String getSpare5() {
        return spare5;
    }
}
