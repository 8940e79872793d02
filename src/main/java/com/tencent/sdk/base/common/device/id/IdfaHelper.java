/*
 * Always answers the empty string, so the advertising id field is sent blank.
 */
package com.tencent.sdk.base.common.device.id;

/**
 * The advertising id sent with a request. This platform has no advertising id provider, so it is
 * empty.
 */
public final class IdfaHelper {

    private IdfaHelper() {
    }

    public static String getIdfa() {
        return "";
    }
}
