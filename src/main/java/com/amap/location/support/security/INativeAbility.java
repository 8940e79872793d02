/*
 * Lists the native calls the registered adapter must provide. Most take and return primitives,
 * strings or byte arrays. The RTK group has two pairs of calls that return ints or nothing
 * (rtkNativeInit with rtkNativeUnInit, setupRTKnav with cleanupRTKnav), a state query, and
 * rtknchip.
 */
package com.amap.location.support.security;

import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;

/**
 * The native security and positioning calls, as the registered adapter offers them.
 */
public interface INativeAbility {
    String ce(double p0, int p2);
    int cd(int p0);
    byte[] cole(byte[] p0, byte[] p1, byte[] p2);
    String saos(String p0, String p1, String p2);
    float rvd(float[] p0);
    float mad(float[] p0, float[] p1);
    void rts();
    byte[] avc(byte[] p0, int p1);
    long ivs(long p0);
    String getNativeUriSegments(int p0, int p1);
    byte[] doEncrypt(int p0, byte[] p1, int p2, int p3);
    long encMac(String p0);
    String[] getAuthServers();
    String getTag(String p0);
    String encode(String p0, int p1);
    String transfer(String p0, double p1);
    String load(String p0, long p1);
    byte[] xxt(byte[] p0, int p1);
    String xxtAos(String p0, String p1, int p2);
    String gwl(String p0, int p1, int p2, String p3, int p4);
    String gcl(int p0, int p1, int p2);
    double gd(int p0, int p1, double p2, double p3);
    int rtkNativeInit();
    void rtkNativeUnInit();
    int initState();
    int setupRTKnav(String params);
    int cleanupRTKnav();
    /**
     * Java passes these arrays and objects by reference, so the implementation can write results
     * into them and the caller sees the changes after the call.
     */
    int rtknchip(GnssObservation obs, double[] prevSolution, double[] prevSigma, int[] solutionState,
                 double[] imuProc, RtkSolM rtkSol, LinkInfo linkInfo);
}
