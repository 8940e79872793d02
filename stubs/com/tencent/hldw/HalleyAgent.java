// Stand-in for the closed networking/logging agent that the tencent tree tells whether to keep
// file logs. Nothing of it can be had here; the flag is only held.
package com.tencent.hldw;

public final class HalleyAgent {
    private static boolean fileLog;

    private HalleyAgent() {
    }

    public static void setFileLog(boolean enabled, boolean upload) {
        fileLog = enabled;
    }
}
