/*
 * Reads identity strings from the AppStatus of whichever AppContext is current at call time. The
 * values therefore follow create and reset, and are null while no context exists.
 */
package com.tencent.wifi.util;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.status.AppStatus;

/**
 * The ids that TencentNLPManager sets on the AppStatus of the current AppContext; null without a
 * context.
 */
public final class NlpIdProvider {

    private NlpIdProvider() {
    }

    public static String getNlpId() {
        AppStatus status = status();
        return status == null ? null : status.nlpId;
    }

    /** The caller's own id (the miID). */
    public static String getId() {
        AppStatus status = status();
        return status == null ? null : status.miId;
    }

    /** The location id sent in the request's attributes: the nlpId. */
    public static String getLid() {
        // An alias, so getLid and getNlpId always return the same value.
        return getNlpId();
    }

    private static AppStatus status() {
        // Looked up on every call rather than cached, so ids set after create are seen.
        AppContext context = AppContext.getInstance();
        return context == null ? null : context.getAppStatus();
    }
}
