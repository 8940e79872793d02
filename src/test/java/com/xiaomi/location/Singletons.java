/*
 * Clears the static singletons of the service's parts by reflection, so each Robolectric test
 * starts the service on its own application. reset() first starts the test server and then works
 * through four name lists. For the main parts it stops a live LocationManagerProxy and closes any
 * AutoCloseable instance before nulling it; for the engine and facade classes it only nulls the
 * instance field, and for the listed flags it writes a default value. resetSignalLayer then clears
 * the signal providers' cached modules and every static field of the service helper. Tests call
 * reset before starting the service and again in tearDown.
 */
package com.xiaomi.location;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localserver.TestServer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The program builds its parts once per process, but Robolectric gives each test a new
 * application while keeping static state: tests that start the service drop the built parts
 * (and the open database) first and after, so each start works with that test's application.
 */
public final class Singletons {
    /**
     * Each entry must declare a static field named instance. A missing class or field makes reset
     * throw and fail the test, and the entries are cleared in the order listed.
     */
    private static final String[] CLASSES = {
            "common.LocationSdk", "common.status.LocationInfo", "common.bluetooth.WifiMonitor",
            "common.bluetooth.CellMonitor", "common.bluetooth.ConnectivityMonitor",
            "common.bluetooth.BluetoothScanner", "common.bluetooth.PassiveLocationMonitor",
            "collect.CollectManager", "collect.LocationInfoCollector", "collect.LocationUsage",
            "nlp.UsageStatistics", "nlp.FailLocationDb", "b.quality.QualityManager",
            "reqdata.GpsLocationManager", "reqdata.LocationVerifyManager",
            "client.LocationCacheWrapper", "offline2.OfflineLocationProvider", "sensor.FenceSensorManager",
            "common.db.LocationDbHelper", "nlp.NlpManager", "client.LocationManagerProxy", "b.quality.MetokCrash"};
    /** The amap tree's engine parts (under com.amap.location). */
    private static final String[] AMAP_CLASSES = {"offline2.OfflineLocationManager",
            "offline3.OfflineLocationCache", "offline.db.OfflineDatabase", "offline.OfflineManager"};
    /** What the amap facade's start builds on its application. */
    private static final String[] FACADE_CLASSES = {"com.autonavi.minimap.adiu.storage.AdiuStorage"};

    /** The amap facade as LocationManagerProxy starts it on each test's application. */
    private static final String[][] FACADE_STATICS = {
            {"com.amap.android.location.NetworkLocationManager", "instance"},
            {"com.amap.android.location.GeocodeManager", "instance"},
            {"com.amap.android.location.proxy.NlpManagerProxy", "instance"},
            {"com.amap.android.location.proxy.NlpManagerProxy", "initialized"},
            {"com.amap.android.location.proxy.NlpManagerProxy", "started"},
            {"com.amap.android.location.proxy.SdkInitializer", "initialized"},
            {"com.amap.android.location.proxy.SdkInitializer", "looperInitialized"},
            {"com.amap.android.location.module.CloudConfig", "registered"},
            {"com.xiaomi.location.b.quality.QualityManager", "lastUploadTime"}};

    private Singletons() {
    }

    public static void reset() throws Exception {
        // the parts read the server URL setting into static fields as their classes load
        TestServer.start();
        for (String name : CLASSES) {
            Field field = Class.forName("com.xiaomi.location." + name).getDeclaredField("instance");
            field.setAccessible(true);
            // A proxy that is also AutoCloseable is first stopped by this branch and then closed
            // by the next one.
            if (field.get(null) instanceof com.xiaomi.location.client.LocationManagerProxy) {
                ((com.xiaomi.location.client.LocationManagerProxy) field.get(null)).stop();
            }
            if (field.get(null) instanceof AutoCloseable) {
                ((AutoCloseable) field.get(null)).close();
            }
            // The field is set to null even when it already was null; the class stays loaded, so
            // only this static is reset.
            field.set(null, null);
        }
        for (String name : AMAP_CLASSES) {
            Field field = Class.forName("com.amap.location." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String name : FACADE_CLASSES) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String[] name : FACADE_STATICS) {
            Field field = Class.forName(name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            // Boolean fields get false, long fields get 0L and every other type gets null. Each
            // listed field must therefore be a boolean, a long or a reference type, because
            // writing null to any other primitive makes set throw IllegalArgumentException.
            field.set(null, field.getType() == boolean.class ? (Object) false
                    : field.getType() == long.class ? (Object) 0L : null);
        }
        resetSignalLayer();
    }

    /** The amap signal layer keeps its system modules in its proxies and the services in a helper. */
    private static void resetSignalLayer() throws Exception {
        // instance is read per provider object: each provider's INSTANCE is a LazyProvider, and
        // setting this field on it drops the module that provider holds.
        Field module = Class.forName("com.amap.location.signal.provider.LazyProvider").getDeclaredField("instance");
        module.setAccessible(true);
        for (String name : new String[]{"BeaconProvider", "CellInfoProvider", "CellListenerProvider",
                "GpsProvider", "ScanProvider", "WifiProvider"}) {
            Field instance = Class.forName("com.amap.location.signal.provider." + name).getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            module.set(instance.get(null), null);
        }
        // Every declared field is set to null, so the helper may hold only non-final static
        // reference fields. A primitive or static final field would make set throw.
        for (Field field : Class.forName("com.amap.location.signal.impl.util.SystemServiceHelper").getDeclaredFields()) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Delivers the broadcasts, then lets the monitors' threads handle what they were sent. */
    public static void idleAll() {
        // Two passes are made because a handler run in the first pass may post to a looper that
        // was already visited; the second pass runs that message.
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // loopers that earlier tests' threads left behind have stopped or lost their
                // sandbox's control (the engine's threads live on); one may quit meanwhile
                try {
                    if (looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                } catch (IllegalStateException | NullPointerException stale) {
                }
            }
        }
    }
}
