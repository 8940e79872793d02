/*
 * Exposes the native security and RTK routines through the INativeAbility interface by forwarding
 * each call to the static method of the same name on NativeCore. Every method wraps its call in a
 * catch of Throwable, logs what was thrown under a one-letter tag and then returns a neutral
 * value: null for strings, arrays and objects, 0 for numbers, and nothing for void methods.
 * Because of this, callers cannot tell a failed native call from a genuine null or 0 result. Five
 * methods also pass the shared application context, which the constructor must have stored first.
 */
package com.amap.location.security;

import android.content.Context;

import com.amap.location.support.log.Logger;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.autonavi.jni.location.security.NativeCore;

public class NativeCoreAdapter implements INativeAbility {
    /**
     * Log tag handed to Logger.debugThrowable in every catch block.
     */
    private static final String tag="a";
   /**
    * Static and shared by all instances, so each new adapter replaces the context that earlier
    * ones stored; avc, getTag, encode, transfer and load read it and pass null if no adapter has
    * been constructed yet.
    */
   public static Context appContext;

    /**
     * Stores the application context rather than the given one; a null context fails here with a
     * NullPointerException, since this is the only call not wrapped in a catch.
     */
    public NativeCoreAdapter(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Catching Throwable rather than Exception also covers Errors raised by the native call, so
     * none of them reach the caller.
     */
    @Override
    public String ce(double p0, int p2)
    {
        try {
            return NativeCore.ce(p0,p2);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    /**
     * A result of 0 is also what a failure returns, so 0 cannot be read as a success value on its
     * own.
     */
    @Override
    public int cd(int p0)
    {
        try {
            return NativeCore.cd(p0);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    @Override
    public byte[] cole(byte[] p0, byte[] p1, byte[] p2)
    {
        try {
            return NativeCore.cole(p0,p1,p2);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String saos(String p0, String p1, String p2)
    {
        try {
            return NativeCore.saos(p0,p1,p2);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    /**
     * Failure yields 0f, which callers cannot tell apart from a computed zero.
     */
    @Override
    public float rvd(float[] p0)
    {
        try {
            return NativeCore.rvd(p0);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    @Override
    public float mad(float[] p0, float[] p1)
    {
        try {
            return NativeCore.mad( p0,  p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    /**
     * Void call, so a failure is only visible in the debug log.
     */
    @Override
    public void rts()
    {
        try {
            NativeCore.rts();
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
        }

    }

    /**
     * One of the context-taking calls; the context comes from the static field, not from the
     * caller.
     */
    @Override
    public byte[] avc(byte[] p0, int p1)
    {
        try {
            return NativeCore.avc(appContext,p0,p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public long ivs(long p0)
    {
        try {
            return NativeCore.ivs(p0);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    @Override
    public String getNativeUriSegments(int p0, int p1)
    {
        try {
            return NativeCore.getNativeUriSegments(p0,p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    /**
     * The four arguments go through unchanged; a failure returns null rather than an empty array.
     */
    @Override
    public byte[] doEncrypt(int p0, byte[] p1, int p2, int p3)
    {
        try {
            return NativeCore.doEncrypt(p0,p1,p2,p3);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public long encMac(String p0)
    {
        try {
            return NativeCore.encMac(p0);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    @Override
    public String[] getAuthServers()
    {
        try {
            return NativeCore.getAuthServers();
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    /**
     * Uses the stored application context together with the caller's string.
     */
    @Override
    public String getTag(String p0)
    {
        try {
            return NativeCore.getTag(appContext,p0);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String encode(String p0, int p1)
    {
        try {
            return NativeCore.encode(appContext,p0,p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String transfer(String p0, double p1)
    {
        try {
            return NativeCore.transfer(appContext,p0,p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String load(String p0, long p1)
    {
        try {
            return NativeCore.load(appContext,p0,p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public byte[] xxt(byte[] p0, int p1)
    {
        try {
            return NativeCore.xxt(p0,p1);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String xxtAos(String p0, String p1, int p2)
    {
        try {
            return NativeCore.xxtAos(p0,p1,p2);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String gwl(String p0, int p1, int p2, String p3, int p4)
    {
        try {
            return NativeCore.gwl(p0,p1,p2,p3,p4);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public String gcl(int p0, int p1, int p2)
    {
        try {
            return NativeCore.gcl(p0,p1,p2);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return null;
        }
    }

    @Override
    public double gd(int p0, int p1, double p2, double p3)
    {
        try {
            return NativeCore.gd(p0,p1,p2,p3);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    /**
     * Returns 0 on failure, so a caller checking the init result sees the same value whether the
     * native side returned 0 or threw.
     */
    @Override
    public int rtkNativeInit(){
        try {
            return NativeCore.rtkNativeInit();
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    /**
     * Void teardown call; errors are logged and swallowed.
     */
    @Override
    public void rtkNativeUnInit(){
        try {
            NativeCore.rtkNativeUnInit();
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
        }
    }

    @Override
    public int initState(){
        try {
            return NativeCore.initState();
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    @Override
    public int setupRTKnav(String params){
        try {
            return NativeCore.setupRTKnav(params);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    @Override
    public int cleanupRTKnav(){
        try {
            return NativeCore.cleanupRTKnav();
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

    /**
     * Passes the observation, the arrays and the result holders as the same references it
     * received, with no copying on this side; on failure it returns 0 and leaves the objects as
     * the native call left them.
     */
    @Override
    public int rtknchip(GnssObservation obs, double[] prevSolution, double[] prevSigma,int[] solutionState,
                                   double[] imuProc, RtkSolM rtkSol, LinkInfo linkInfo){
        try {
            return NativeCore.rtknchip(obs,prevSolution,prevSigma,solutionState,imuProc,rtkSol,linkInfo);
        } catch (Throwable e) {
            Logger.debugThrowable(tag, e);
            return 0;
        }
    }

}
