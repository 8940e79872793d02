/*
 * Process-wide consent flag that is false until set. It is volatile, so a change made on one
 * thread is seen by code that checks it on other threads.
 */
package com.baidu;

/**
 * The user's consent to the baidu tree's privacy terms. Until it is given, the tree sends
 * nothing to its servers.
 */
public class BaiduPrivacyTools {
    private static volatile boolean agreed;

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public static boolean isAgreePrivacy() {
        return agreed;
    }
}
