/*
 * Drives CollectionController against signal modules built as dynamic proxies. registerSignals
 * puts a ModuleHub into AppHub whose scan module records the collector's ScanTask and whose cell
 * source returns one LTE cell. Its Wi-Fi source answers each new listener at once with one access
 * point. The first test feeds a fix into the recorded task and steers the upload URL against a
 * local test server. The second wraps the hub to swap in an UploadController and drives it through
 * a captured UploadRecord.
 */
package com.amap.location.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.location.EngineHub;
import com.amap.location.collect.net.Uploader;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.wifi.WifiInfo2;
import com.xiaomi.location.Singletons;

import localserver.LocalServer;
import localserver.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CollectionControllerTest {

    /**
     * Filled by the GNSS proxy's addScanTask, one entry per added task in order, and fresh for
     * each test instance.
     */
    private final List<ScanTask> gnssTasks = new ArrayList<>();

    /**
     * The given handler answers first. A null answer means not handled, and the call then goes to
     * the handler behind EngineHub.quiet(type). So a handler cannot force a null result, and
     * primitive results must come back boxed, as with Boolean.TRUE below.
     */
    private static Object module(Class<?> type, InvocationHandler answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object answer = answers.invoke(proxy, method, args);
            return answer != null ? answer : Proxy.getInvocationHandler(EngineHub.quiet(type)).invoke(proxy, method, args);
        });
    }

    /** The signal modules: a GNSS source that takes the collection's task, one cell, one scan. */
    private void registerSignals() {
        LteCell cell = new LteCell(true);
        cell.tac = 4096;
        cell.ci = 12345;
        cell.lastUpdateUtcMills = System.currentTimeMillis();
        WifiInfo2 wifi = new WifiInfo2();
        wifi.mac = 0x001122334401L;
        wifi.rssi = -55;
        // Every addScanTask argument is kept; all other calls fall through to the quiet module.
        ScanModule gnss = (ScanModule) module(ScanModule.class, (p, m, a) -> {
            if (m.getName().equals("addScanTask")) {
                gnssTasks.add((ScanTask) a[0]);
            }
            return null;
        });
        CellSource cells = (CellSource) module(CellSource.class,
                (p, m, a) -> m.getName().equals("getCells") ? Collections.<CellBase>singletonList(cell) : null);
        // addListener calls the new listener back at once, on the caller's thread, with the one
        // access point; isStarted answers true.
        ResultSource wifis = (ResultSource) module(ResultSource.class, (p, m, a) -> {
            if (m.getName().equals("addListener")) {
                ((ResultListener) a[0]).onResults(Collections.singletonList(wifi), true);
            }
            return m.getName().equals("isStarted") ? Boolean.TRUE : null;
        });
        // Only these three getters are answered; every other ModuleHub call goes to the quiet hub.
        AppHub.register(module(ModuleHub.class, (p, m, a) -> m.getName().equals("getScanModule") ? gnss
                : m.getName().equals("getCellSource") ? cells : m.getName().equals("getResultSource") ? wifis : null));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms; unlike the gather test, this never moves the clock.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Singletons.idleAll();
            Thread.sleep(50);
        }
    }

    /**
     * A GNSS fix with the cells and access points seen is packed and kept; an upload that fails
     * keeps it, so does the next one that meets a limit, and the one after sends it to the server.
     */
    @Test
    public void collectedFixIsUploadedAndKeptWhileUploadsFail() throws Exception {
        EngineHub.setUp();
        LocalServer server = TestServer.start();
        registerSignals();
        CollectionController controller = new CollectionController();
        controller.start(new CollectionConfig());
        // start must add its task to the GNSS module before the fix can be handed over.
        waitFor(() -> !gnssTasks.isEmpty());

        ScanRequestImpl fix = new ScanRequestImpl();
        fix.setProvider("gps");
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // Handed straight to the task the controller added, as if the GNSS module had delivered
        // it.
        gnssTasks.get(0).handle(fix);
        Singletons.idleAll();

        // The server has no route for this path, so this upload fails.
        Uploader.url = "/amap/nowhere";
        // Each URL is set before its clock step and drained after it, so any upload that step
        // starts uses that URL.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        waitFor(() -> false);
        assertEquals(0, server.received("/amap/collect/upload").size());

        // a limit reply: uploads go on after it
        server.route("/amap/limit", (ex, body) -> "{\"code\":-1,\"delay\":1000}");
        Uploader.url = "/amap/limit";
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        waitFor(() -> false);

        Uploader.url = "/amap/collect/upload";
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        waitFor(() -> !server.received("/amap/collect/upload").isEmpty());
        String upload = server.received("/amap/collect/upload").get(0);
        // The body must show exactly one record; the digits after the colon are not checked.
        assertTrue(upload, upload.matches("key=.* records=1:\\d+"));
        controller.stop();
    }

    /** While collecting follows the screen, a screen that goes off and on again adds the collector back. */
    @Test
    public void collectorIsAddedAgainWhenTheScreenComesBackOn() throws Exception {
        EngineHub.setUp();
        registerSignals();
        // This is the hub registerSignals just registered, and the wrapper below forwards to it by
        // reflection.
        ModuleHub signals = AppHub.getModuleHub();
        boolean[] screenOn = {true};
        UploadRecord[] screen = new UploadRecord[1];
        // A shouldUpload call with a record of timestamp 32 is captured, and isConnected reports
        // screenOn. The test later calls append2 on that record, so start must already have passed
        // it to shouldUpload.
        UploadController phone = (UploadController) module(UploadController.class, (p, m, a) -> {
            if (m.getName().equals("shouldUpload") && ((UploadRecord) a[0]).getTimestamp() == 32) {
                screen[0] = (UploadRecord) a[0];
            }
            return m.getName().equals("isConnected") ? screenOn[0] : null;
        });
        AppHub.register(module(ModuleHub.class,
                (p, m, a) -> m.getName().equals("getUploadController") ? phone : m.invoke(signals, a)));
        CollectionConfig config = new CollectionConfig();
        config.setCollecting(true);
        CollectionController controller = new CollectionController();
        controller.start(config);
        waitFor(() -> !gnssTasks.isEmpty());

        // One-element arrays let the lambdas above read and write these values.
        screenOn[0] = false;
        screen[0].append2(32, null);
        screenOn[0] = true;
        screen[0].append2(32, null);
        // One task from start, plus one added when the screen came back on.
        assertEquals(2, gnssTasks.size());
        controller.stop();
    }
}
