/*
 * Holds one navigation message: the raw bytes plus the ints that identify it, all public.
 */
package com.amap.location.support.model.scan;

/**
 * One GNSS navigation message.
 */
public class ScanRecord2 {
    public byte[] data;
    public int messageId;
    public int status;
    public int submessageId;
    public int svid;
    public int type;
}
