/*
 * Base for cell-tower records, holding the code, signal, age and timing fields common to every
 * radio type. Each subclass supplies isValid, buildKey and copy. A subclass's copy creates a new
 * instance, calls copyFrom for the shared fields and then sets its own fields. getFullKey adds a
 * newApi prefix to a subclass's key.
 */
package com.amap.location.support.model.cell;

import com.amap.location.support.log.Logger;

import java.io.Serializable;

/**
 * 基站类基类
 *
 */
public abstract class CellBase implements Serializable {

    public long timeStamp;
    public String mcc = "";
    public String mnc = "";
    public int signalStrength = 99;

    public int asuLevel = Integer.MAX_VALUE;

    /**
     * 上次这个cell出现的时间
     */
    @Deprecated
    public long lastUpdateSystemMills = 0;
    public long lastUpdateUtcMills = 0;

    public int age = 0;
    public boolean main;

    public boolean newApi = true;

    public CellBase() {

    }

    public CellBase(boolean main, boolean newApi) {
        this.main = main;
        this.newApi = newApi;
    }

    /**
     * mcc is stored as text. Parsing "460" gives 460, while text that does not parse, including an
     * empty string or null, gives 0.
     */
    public int getMcc() {
        return parseIntOrZero(mcc);
    }

    /**
     * 设置MCC,自动强转为String
     */
    public void setMcc(int mcc) {
        this.mcc = String.valueOf(mcc);
    }

    public int getMnc() {
        return parseIntOrZero(mnc);
    }

    /**
     * 设置MNC,自动强转为String
     */
    public void setMnc(int mnc) {
        // A value such as 1 is stored as "1", so a leading zero that came in as text, as in "01",
        // is lost after a get followed by a set.
        this.mnc = String.valueOf(mnc);
    }

    /**
     * @return cid or nid or tac
     */
    public long getCellId() {
        if (this instanceof GsmCell) {
            return ((GsmCell) this).cid;
        } else if (this instanceof CdmaCell) {
            return ((CdmaCell) this).nid;
        } else if (this instanceof WcdmaCell) {
            return ((WcdmaCell) this).cid;
        } else if (this instanceof LteCell) {
            return ((LteCell) this).ci;
        } else if (this instanceof NrCell) {
            return ((NrCell) this).tac;
        }
        return 0l;
    }

    /**
     * 获取位置码
     *
     * @return lac or bid or nci
     */
    public long getLocationCode() {
        if (this instanceof GsmCell) {
            return ((GsmCell) this).lac;
        } else if (this instanceof CdmaCell) {
            return ((CdmaCell) this).bid;
        } else if (this instanceof WcdmaCell) {
            return ((WcdmaCell) this).lac;
        } else if (this instanceof LteCell) {
            return ((LteCell) this).tac;
        } else if (this instanceof NrCell) {
            return ((NrCell) this).nci;
        }
        return 0l;
    }

    /**
     * Any parse failure is reported to Logger and turned into 0, so callers cannot tell a bad
     * value from a real 0.
     */
    private static int parseIntOrZero(String value) {
        int pintValue = 0;
        try {
            pintValue = Integer.parseInt(value);
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return pintValue;
    }

    /**
     * Copies only the shared base fields and ignores a null source. Subclass copy methods set
     * their own fields after calling this.
     */
    public void copyFrom(CellBase from) {
        if (from == null) {
            return;
        }

        mcc = from.mcc;
        mnc = from.mnc;
        signalStrength = from.signalStrength;
        asuLevel = from.asuLevel;
        lastUpdateSystemMills = from.lastUpdateSystemMills;
        lastUpdateUtcMills = from.lastUpdateUtcMills;
        age = from.age;
        main = from.main;
        newApi = from.newApi;
        timeStamp = from.timeStamp;
    }

    public abstract boolean isValid();

    public abstract String buildKey();

    /**
     * 获取完整唯一标识,加入了区分新旧基站的key前缀
     */
    public String getFullKey() {
        String k = buildKey();
        if (k == null || k.length() <= 0) {
            return "";
        }
        int newVar = newApi ? 1 : 0;
        return newVar + "#" + k;
    }

    public abstract CellBase copy();

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return "AmapCell{" +
                "timeStamp=" + timeStamp +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                ", signalStrength=" + signalStrength +
                ", asulevel=" + asuLevel +
                ", lastUpdateSystemMills=" + lastUpdateSystemMills +
                ", lastUpdateUtcMills=" + lastUpdateUtcMills +
                ", age=" + age +
                ", main=" + main +
                ", newapi=" + newApi +
                '}';
    }
}
