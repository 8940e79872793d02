/*
 * Holds a single eager instance whose session id is made once, when the class loads, and never
 * changes after that.
 */
package com.amap.location.support.session;

import java.util.UUID;

/** The process's session id, sent with each locate request. */
public class SessionHolder {
    private static final SessionHolder INSTANCE = new SessionHolder();
    /**
     * A random UUID without its four dashes: 32 lowercase hex characters.
     */
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public static SessionHolder getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
