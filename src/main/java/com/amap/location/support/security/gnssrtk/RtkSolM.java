package com.amap.location.support.security.gnssrtk;

/**
 * Passed through to the native RTK solver as is.
 */
public class RtkSolM {
}
