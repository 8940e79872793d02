/*
 * Sink that LogHolder delegates to for level changes, byte writes and flushing.
 */
package com.amap.location.support.log2;

public interface LogWriter {

    void setLevel(int level);

    void write(int level, byte[] data);

    void write(int level, byte[] data, int position);

    void writeRaw(int level, byte[] data);

    void flush();

}
