/*
 * Process-wide forwarder to one LogWriter: each static call does nothing until setWriter installs
 * a writer, then passes its arguments through unchanged.
 */
package com.amap.location.support.log2;

public class LogHolder {

    /**
     * volatile so a writer installed on one thread is seen by logging threads; since setWriter
     * skips null, the field never returns to null once set.
     */
    private volatile static LogWriter writer;

    public static void setWriter(LogWriter writer) {
        if (writer != null) {
            LogHolder.writer = writer;
        }
    }

    public static void setLevel(int level) {
        if (writer != null) {
            writer.setLevel(level);
        }
    }

    public static void write(int level, byte[] data) {
        if (writer != null) {
            writer.write(level, data);
        }
    }

    public static void write(int level, byte[] data, int position) {
        if (writer != null) {
            writer.write(level, data, position);
        }
    }

    public static void writeRaw(int level, byte[] data) {
        if (writer != null) {
            writer.writeRaw(level, data);
        }
    }

    public static void flush() {
        if (writer != null) {
            writer.flush();
        }
    }

}
