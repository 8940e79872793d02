/*
 * Runs the gather plug-in through GatherController with a JSON config and checks what it emits. A
 * LogWriter installed in setUp captures every raw write at level 190000, and root decodes each
 * captured batch into Rec tables read by FlatBuffers slot number. setUp registers the signal layer
 * on the main looper and fills the Wi-Fi and telephony shadows, so every asserted value traces
 * back to those fixtures. waitFor drives the loopers and the simulated clock between steps. Tests
 * that start a controller stop it, and the After method then quits the plug-in's thread.
 */
package com.amap.icecream.gather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.EngineHub;
import com.amap.location.device.AppContext;
import com.amap.location.prefs.SharedPrefsFactory;
import com.amap.location.signal.SignalComponentProvider;
import com.amap.location.signal.impl.bluetooth.ProviderFactory;
import com.amap.location.support.AppHub;
import com.amap.location.support.device.Adapter;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.log2.LogWriter;
import com.amap.location.thread.LooperFactory;
import com.amap.location.thread.MessageLooper;
import com.google.flatbuffers.Table;
import com.xiaomi.location.Singletons;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

/**
 * The gather plug-in started as the amap tree's GatherManager starts it, from the cloud "gather"
 * config, on the built signal layer with Robolectric's shadows as the devices.
 */
@RunWith(RobolectricTestRunner.class)
public class GatherControllerTest {

    /** The up-tunnel's log channel: what the plug-in hands to LogHolder. */
    private static final List<byte[]> batches = Collections.synchronizedList(new ArrayList<>());

    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE);
        AppContext.setContext(app);
        AppHub.init(app);
        AppHub.setDirs(app.getFilesDir().getAbsolutePath(), app.getCacheDir().getAbsolutePath());
        AppHub.register(new LooperFactory());
        AppHub.register(new SharedPrefsFactory());
        AppHub.register(new ProviderFactory());
        AppHub.register(new SignalComponentProvider());
        AppHub.register(new MessageLooper(Looper.getMainLooper()));
        // the device adapter (DeviceInfo) tells the SDK level, which gates the newer cell types
        Adapter quiet = (Adapter) EngineHub.quiet(Adapter.class);
        // Every Adapter call except getSdkLevel goes to the quiet adapter. getSdkLevel answers
        // with Robolectric's SDK_INT for the run, so SDK checks see the emulated level.
        HeaderConfig.setAdapter((Adapter) Proxy.newProxyInstance(Adapter.class.getClassLoader(), new Class<?>[]{Adapter.class},
                (proxy, method, args) -> method.getName().equals("getSdkLevel") ? Build.VERSION.SDK_INT : method.invoke(quiet, args)));
        // The list is static and shared by all tests; without the clear, a test could see batches
        // from the one before.
        batches.clear();
        // a config keeps the strategy an earlier one set
        GatherConfig.strategy = null;
        // Only writeRaw at level 190000, the id given in config, is kept; every other level and
        // the other write methods are dropped.
        LogHolder.setWriter(new LogWriter() {
            public void setLevel(int level) {
            }

            public void write(int level, byte[] data) {
            }

            public void write(int level, byte[] data, int position) {
            }

            public void writeRaw(int level, byte[] data) {
                if (level == 190000) {
                    batches.add(data);
                }
            }

            public void flush() {
            }
        });
        // One access point: its BSSID, RSSI and frequency are what the first test reads back.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(new WifiScanResultBuilder()
                .setBssid("00:11:22:33:44:55").setRssi(-60).setFrequency(2412).build()));
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("46000");
        // A registered LTE cell and an unregistered TD-SCDMA cell. The TD-SCDMA identity's ints
        // 4097, 8001, 12 and 10054 are what slots 4 to 7 of its record must hold.
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setTac(4660).setCi(123456).setPci(7).build()).build(),
                new CellInfoTdscdma(0, false, 0L, new CellIdentityTdscdma("460", "00", 4097, 8001, 12, 10054,
                        null, null, List.of(), null), new CellSignalStrengthTdscdma())));
    }

    /** The plug-in keeps its thread once stopped; the next test's application gets a new one. */
    @After
    public void quitPluginThread() {
        // Without this, the proxy adapter would stay in the static HeaderConfig for the next test.
        HeaderConfig.setAdapter(null);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The plug-in's thread is found by name alone, and quitting its looper lets that
            // thread end.
            if (looper.getThread().getName().equals("AbstractManager")) {
                looper.quit();
            }
        }
    }

    /**
     * The strategy text is spliced inside the ice_gather object after the col array, so a
     * non-empty argument must begin with a comma; config("") gives no "stgy" at all. The id 190000
     * is the level the writer keeps, and ver "1.0" is the string checked in slot 4 of a batch
     * root.
     */
    private static JSONObject config(String strategy) throws Exception {
        return new JSONObject("{\"ver\":\"1\",\"ice_gather\":{\"name\":\"test\",\"id\":190000,\"ver\":\"1.0\","
                + "\"interval\":1000,\"cd\":100000,\"col\":[{\"type\":12,\"size\":5},"
                + "{\"type\":13,\"size\":5,\"frequency\":1000}]" + strategy + "}}");
    }

    @Test
    public void wifiAndCellBatchesReadBackToTheScansGiven() throws Exception {
        GatherController controller = new GatherController();
        controller.start(config(""));
        // Zero seconds means up to 40 rounds of looper runs with the clock held still.
        waitFor(() -> !batches.isEmpty(), 0);
        // the Wi-Fi collector asks for a scan once its interval has passed without results
        waitFor(() -> wifiOf(batches) != null, 7);
        Rec wifi = wifiOf(batches);
        // BSSID 00:11:22:33:44:55 is read as its six bytes in one long, 0x001122334455; slot 1 is
        // the RSSI and slot 3 the frequency.
        assertEquals(0x001122334455L, wifi.longAt(0));
        assertEquals(-60, wifi.intAt(1));
        assertEquals(2412, wifi.intAt(3));

        // cell records are tagged by type: 3 LTE, 6 TD-SCDMA
        Rec[] cells = new Rec[7];
        // Copied first, because the ArrayList constructor copies a synchronized list under its
        // lock, while iterating it directly could race with writes from the plug-in's thread.
        for (byte[] batch : new ArrayList<>(batches)) {
            // Root slot 7 holds frames, and each frame's slot 2 holds its cell entries. Each entry
            // has a type byte in slot 0 and the cell table in slot 1.
            for (Rec frame : root(batch).vector(7)) {
                for (Rec cell : frame.vector(2)) {
                    cells[cell.byteAt(0)] = cell.table(1);
                }
            }
        }
        // In the LTE record, slot 2 holds the MCC, and slots 4 to 6 hold the TAC, CI and PCI from
        // the setUp fixture.
        assertEquals(460, cells[3].intAt(2));
        assertEquals(4660, cells[3].intAt(4));
        assertEquals(123456, cells[3].intAt(5));
        assertEquals(7, cells[3].intAt(6));
        assertEquals(4097, cells[6].intAt(4));
        assertEquals(8001, cells[6].intAt(5));
        assertEquals(12, cells[6].intAt(6));
        assertEquals(10054, cells[6].intAt(7));
        // Slot 0 of a batch root must be a positive long, and slot 4 must be the config's ver.
        Rec first = root(batches.get(0));
        assertTrue(first.longAt(0) > 0);
        assertEquals("1.0", first.stringAt(4));
        controller.stop();
    }

    @Test
    public void stoppedGatheringSendsNoMoreBatches() throws Exception {
        GatherController controller = new GatherController();
        controller.start(config(""));
        // Up to one simulated second for the first batch, so the stop lands while gathering is
        // running.
        waitFor(() -> !batches.isEmpty(), 1);
        controller.stop();
        // Drains with the clock still, so work queued before stop can finish; the count is taken
        // only after this.
        waitFor(() -> false, 0);
        int sent = batches.size();
        // Three more simulated seconds with the loopers running; the count must not move.
        waitFor(() -> false, 3);
        assertEquals(sent, batches.size());
    }

    @Test
    public void eventModeWifiPollsNoMoreWhileTheStrategyHoldsGatheringOff() throws Exception {
        // gathering starts after 10 s without a GPS fix, stops on a fix and starts again 10 s on
        JSONObject json = config(",\"stgy\":{\"type\":1,\"gpsCheckType\":1,\"losetime\":10000}");
        json.getJSONObject("ice_gather").getJSONArray("col").getJSONObject(0).put("signal", 1);
        GatherController controller = new GatherController();
        controller.start(json);
        // Eleven simulated seconds cover the 10000 ms losetime before the first batch appears.
        waitFor(() -> !batches.isEmpty(), 11);
        // The shadow hands this bare GPS-provider Location to registered listeners as the fix.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // A zero-second drain lets the stop settle before sent is read, so only batches from the
        // restart are counted after it.
        waitFor(() -> false, 0);
        int sent = batches.size();
        // Again up to 11 s for the first batch of the restart.
        waitFor(() -> batches.size() > sent, 11);
        // only the poll made on starting again, none from while gathering was off
        assertEquals(1, root(batches.get(sent)).vector(6).size());
        controller.stop();
    }

    @Test
    public void anEmptySensorEntryKeepsTheCollectorsAfterIt() throws Exception {
        // parseConfig must still return true when one col entry is type 8 with an empty sensor
        // array. That entry is dropped, and only the type 12 collector is listed.
        assertTrue(GatherConfig.parseConfig(new JSONObject("{\"ice_gather\":{\"name\":\"test\",\"id\":190000,"
                + "\"ver\":\"1.0\",\"col\":[{\"type\":8,\"sensor\":[]},{\"type\":12,\"size\":5}]}}")));
        assertEquals(1, GatherConfig.collectors.size());
        assertEquals(12, GatherConfig.collectors.get(0).type);
    }

    /** Runs the loopers, moving the clock on a second at a time, until done or the seconds pass. */
    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // Rounds are capped at 40 + 4 * seconds, and each idles all loopers and sleeps 25 ms. The
        // clock moves one second on every fourth round after the first, while i / 4 <= seconds.
        // For seconds = 2 that is at most 48 rounds, with advances at rounds 4 and 8, so exactly
        // two seconds pass and the rest is settling. The loop ends early once done holds.
        for (int i = 0; i < 40 + 4 * seconds && !done.getAsBoolean(); i++) {
            if (i > 0 && i % 4 == 0 && i / 4 <= seconds) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            }
            Singletons.idleAll();
            Thread.sleep(25);
        }
    }

    /**
     * Returns the first entry of the first non-empty slot 3 vector among the slot 6 records of any
     * batch, or null when none has one yet.
     */
    private static Rec wifiOf(List<byte[]> sent) {
        for (byte[] batch : new ArrayList<>(sent)) {
            for (Rec record : root(batch).vector(6)) {
                List<Rec> scan = record.vector(3);
                if (!scan.isEmpty()) {
                    return scan.get(0);
                }
            }
        }
        return null;
    }

    /** Base64 of a gzipped FlatBuffers root table, as the plug-in writes it. */
    private static Rec root(byte[] batch) {
        // Base64 without line wraps, then gzip; any failure becomes an AssertionError, so the test
        // fails with the cause.
        try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(Base64.decode(batch, Base64.NO_WRAP)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // FlatBuffers data is little-endian, and the int at the start is the root table's
            // offset from there.
            ByteBuffer bb = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            return new Rec(bb.getInt(bb.position()) + bb.position(), bb);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A table of the plug-in's records read by slot number. */
    private static final class Rec extends Table {
        /**
         * pos is the table's absolute position in bb, as root and the readers compute it.
         */
        Rec(int pos, ByteBuffer bb) {
            __reset(pos, bb);
        }

        long longAt(int slot) {
            // A field's vtable entry sits at 4 + 2 * slot, after the two leading entries for the
            // vtable and table sizes. __offset gives 0 for an absent field, so the readers then
            // return 0 or null.
            int o = __offset(4 + 2 * slot);
            return o != 0 ? bb.getLong(o + bb_pos) : 0;
        }

        int intAt(int slot) {
            int o = __offset(4 + 2 * slot);
            return o != 0 ? bb.getInt(o + bb_pos) : 0;
        }

        byte byteAt(int slot) {
            int o = __offset(4 + 2 * slot);
            return o != 0 ? bb.get(o + bb_pos) : 0;
        }

        String stringAt(int slot) {
            int o = __offset(4 + 2 * slot);
            return o != 0 ? __string(o + bb_pos) : null;
        }

        Rec table(int slot) {
            int o = __offset(4 + 2 * slot);
            // __indirect follows the stored offset to the child table.
            return new Rec(__indirect(o + bb_pos), bb);
        }

        List<Rec> vector(int slot) {
            List<Rec> items = new ArrayList<>();
            int o = __offset(4 + 2 * slot);
            // Each vector element is a 4-byte offset to a table, resolved with __indirect; an
            // absent vector gives an empty list.
            for (int i = 0; o != 0 && i < __vector_len(o); i++) {
                items.add(new Rec(__indirect(__vector(o) + i * 4), bb));
            }
            return items;
        }
    }
}
