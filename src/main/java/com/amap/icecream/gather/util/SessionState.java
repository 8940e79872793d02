/*
 * Keeps a static session key built from the identity's two ids, and a sequence that resetSession
 * sets back to zero.
 */
package com.amap.icecream.gather.util;

import com.amap.location.support.AppHub;

public class SessionState {
    private volatile static String sessionKey;
    private static int sequence = 0;

    public static void resetSession() {
        sessionKey = String.valueOf(AppHub.getIdentity().getPrimaryId()) + "_"
                + String.valueOf(AppHub.getIdentity().getSecondaryId());

        sequence = 0;
    }

    public static String getSessionId() {
        return sessionKey +"_"+GatherConfig.apiUrl;
    }

    public static int nextSequence() {
        // Post-increment, so the first call after a reset returns 0.
        return sequence++;
    }
}
