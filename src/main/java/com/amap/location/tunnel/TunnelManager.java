/*
 * Keeps one process-wide Tunnel behind static methods that create, feed, release and destroy it. A
 * read-write lock guards the reference: initTunnel and destroyTunnel take the write lock to swap
 * it, while the send and release methods take the read lock. Those methods may therefore run at
 * the same time as each other, but never while the tunnel is being created or closed. Every send
 * method silently does nothing when no tunnel exists, and it drops empty input and input at or
 * above 400000 bytes before locking.
 */
package com.amap.location.tunnel;

import com.amap.location.support.log.Logger;
import com.amap.location.tunnel.command.BaseCommand;
import com.amap.location.tunnel.command.CommandParser;
import com.amap.location.tunnel.core.Tunnel;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class TunnelManager {

    public static boolean enabled = true;

    /**
     * Null until initTunnel runs and again after destroyTunnel.
     */
    private static Tunnel tunnel;

    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static boolean uploading = false;

    /**
     * A second call while a tunnel exists keeps the first tunnel and ignores the new group.
     */
    public static void initTunnel(TunnelGroup tunnelGroup) {
        try {
            lock.writeLock().lock();
            if (tunnel == null) {
                tunnel = new Tunnel(tunnelGroup);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void releaseTunnel(int upTunnelType) {
        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.release(upTunnelType);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * A 400000-byte array is rejected, while 399999 bytes goes through to tunnel.send.
     */
    public static void sendBytes(int upTunnelType, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (bytes.length >= 400000) {
            return;
        }
        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.send(upTunnelType, bytes);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void sendRawBytes(int upTunnelType, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (bytes.length >= 400000) {
            return;
        }
        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.sendRaw(upTunnelType, bytes);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * For example, a 200000-char string gives 400000 and is dropped, while 199999 chars gives
     * 399998 and is sent.
     */
    public static void sendString(int upTunnelType, String s) {
        if (s == null || s.length() == 0) {
            return;
        }
        // size estimated at two bytes per char
        if (2 * s.length() >= 400000) {
            return;
        }
        try {
            lock.readLock().lock();
            if (tunnel != null) {
                tunnel.send(upTunnelType, s);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The JSON becomes a command only through CommandParser; any exception from parsing or sending
     * is logged and swallowed, and null or invalid commands are skipped.
     */
    public static void sendJson(JSONObject json) {
        if (json == null||json.length()==0) {
            return;
        }
        try {
            lock.readLock().lock();
            if (tunnel != null) {
                BaseCommand baseCommand = CommandParser.parse(json);
                if(baseCommand!=null){
                    tunnel.send(baseCommand);
                }
            }
        } catch (Exception e){
            Logger.debugThrowable("UpTunnel",e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Closing and clearing the reference under the write lock means no sender can still be using
     * the tunnel when close runs.
     */
    public static void destroyTunnel() {
        try {
            lock.writeLock().lock();
            if (tunnel != null) {
                tunnel.close();
                tunnel = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

}
