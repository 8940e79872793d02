/*
 * Holds one row of the locationofflinestrategy table in boxed fields, so any field may be null.
 * LocationOfflineStrategyDao builds these objects from query results and reads them back in insert
 * and update.
 */
package com.xiaomi.location.common.db;

public class LocationOfflineStrategy {

    private Long id;
    private String cacheId;
    private Integer count;
    /**
     * Written to and read from the TS column unchanged; no unit conversion happens in the DAO.
     */
    private Long timestamp;
    private Integer type;

    /**
     * Leaves every field null until a setter is called.
     */
    public LocationOfflineStrategy() {

    }

    public LocationOfflineStrategy(Long id, String cacheId, Integer count,Long timestamp, Integer type) {
        this.id = id;
        this.cacheId = cacheId;
        this.count = count;
        this.timestamp = timestamp;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
