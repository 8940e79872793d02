/*
 * A singleton that owns one cell and one wifi aging cache, which share a scheduler created on the
 * first start. start runs only once, and until it has, every other call except updateConfig
 * returns without effect. pause stops both caches, which flushes them, and resume restarts their
 * save loops.
 */
package com.amap.location.support.aging;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.task.TaskExecutor;

import java.util.List;

import org.json.JSONObject;

public class AgingManager {

    private volatile static AgingManager instance;

    private TaskExecutor scheduler;
    private WifiAgingCache wifiAging;
    private CellAgingCache cellAging;
    private boolean started = false;

    private AgingManager() {
    }

    /**
     * Uses double-checked locking; the volatile field makes the built instance visible to threads
     * that skip the lock.
     */
    public static AgingManager getInstance() {
        if (instance == null) {
            synchronized (AgingManager.class) {
                if (instance == null) {
                    instance = new AgingManager();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        // A single scheduler carries the save tasks of both caches.
        scheduler = AppHub.getTaskFactory().createHandler(AppHub.newJob(), null);

        cellAging = new CellAgingCache("cellage", scheduler);
        wifiAging = new WifiAgingCache("wifiage", scheduler);

        cellAging.start();
        wifiAging.start();
        started = true;
    }

    public synchronized void resume() {
        if (!started) return;
        cellAging.start();
        wifiAging.start();
    }

    public synchronized void pause() {
        if (!started) return;
        cellAging.stop();
        wifiAging.stop();
    }

    /**
     * The list goes in as one batch; addAll ignores a null list.
     */
    public synchronized void addCellInfos(List<CellBase> cellInfos) {
        if (!started) return;
        cellAging.addAll(cellInfos);
    }

    public synchronized void addWifiInfo(WifiInfo2 wifiInfo) {
        if (!started) return;
        wifiAging.add(wifiInfo);
    }

    public synchronized void addWifiInfos(List<WifiInfo2> wifiInfos) {
        if (!started) return;
        wifiAging.addAll(wifiInfos);
    }

    /**
     * Works whether or not the manager has started, since it only changes the shared config
     * fields.
     */
    public synchronized void updateConfig(JSONObject cfg) {
        AgingConfig.apply(cfg);
    }
}
