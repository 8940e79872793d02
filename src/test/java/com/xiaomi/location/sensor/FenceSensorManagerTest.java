/*
 * Checks the barometer side of the fence sensor manager. startInsideTheFence brings the service up
 * with collection switched on and waits out the delayed passive request. It then simulates two GPS
 * fixes inside the fence, after which feed pushes two pressure readings through the shadow
 * SensorManager. The first test follows the averaged pressure into the encrypted row the location
 * collector stores. The second shows that a stop and restart within the same slot never turns the
 * sensor on. The keys f_s_p and f_p_l live in the CollectConfig singleton, so tearDown turns both
 * off before resetting the singletons.
 */
package com.xiaomi.location.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.xiaomi.location.NetworkLocationService;
import com.xiaomi.location.Singletons;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.collect.CollectManager;
import com.xiaomi.location.collect.LocationInfoCollector;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.db.LocationRecord;
import com.xiaomi.location.common.jni.Coder;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FenceSensorManagerTest {

    @After
    public void tearDown() throws Exception {
        // Turns off both keys that the tests switch on.
        Map<String, String> off = new HashMap<>();
        off.put("f_s_p", "false");
        off.put("f_p_l", "false");
        CollectConfig.getInstance().applyConfig(off);
        Singletons.reset();
    }

    @Test
    public void collectorAveragesPressureFedInsideTheFence() throws Exception {
        Sensor barometer = startInsideTheFence();
        feed(barometer);

        // (1000 + 1002) / 2 = 1001 hPa: both readings fed after the fence start reached the
        // collector.
        assertEquals(1001.0, PressureCollector.getAveragePressure(), 1e-3);
        // a passive fix collected now keeps the pressure in the row that DataManager uploads
        Application app = RuntimeEnvironment.getApplication();
        // f_p_l is switched on only after the readings are in. The network fix passed next then
        // makes the collector write a row.
        CollectConfig.getInstance().applyConfig(Collections.singletonMap("f_p_l", "true"));
        LocationInfoCollector.getInstance(app).onLocation(new Location(LocationManager.NETWORK_PROVIDER));
        LocationDbHelper db = LocationDbHelper.open(app);
        // Takes the first row with no selection or order. This relies on the fix just passed
        // having written the only row.
        LocationRecord row = db.getLocationRecordDao().query(db, null, null, null, null, null, null, null).get(0);
        LocationDbHelper.release();
        // The row's key is its ctime as 16 lowercase hex digits, taken as UTF-8 bytes, which gives
        // a 16-byte AES key; a ctime of "255" gives "00000000000000ff".
        byte[] key = String.format("%016x", Long.parseLong(row.getCtime())).getBytes(StandardCharsets.UTF_8);
        // The stored JSON is Base64 of AES/ECB ciphertext; once decrypted, it carries the average
        // pressure under "pp".
        JSONObject json = new JSONObject(new String(Coder.aesDecrypt(key, "AES/ECB/PKCS5Padding",
                Coder.base64DecodeBytes(row.getJson())), StandardCharsets.UTF_8));
        assertEquals(1001.0, json.getDouble("pp"), 1e-3);
    }

    @Test
    public void secondStartInTheSameSlotLeavesTheBarometerOff() throws Exception {
        Sensor barometer = startInsideTheFence();
        // The stop's queued work is run to the end before the service starts again.
        FenceSensorManager.getInstance().stop();
        Singletons.idleAll();
        // the service starts again within the six hours
        startInsideTheFence();
        feed(barometer);

        // An average of 0.0 means neither reading reached a listener, so the second start left the
        // barometer unregistered.
        assertEquals(0.0, PressureCollector.getAveragePressure(), 1e-9);
    }

    /** Starts the service with a barometer; two fixes in a row inside the fence start it. */
    private static Sensor startInsideTheFence() throws Exception {
        // Each call points the server URL properties at the one shared server again.
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor barometer = sensors.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Uses the shadow's default barometer when there is one and registers a new one otherwise.
        // The same Sensor object is returned so feed sends events for it.
        if (barometer == null) {
            barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
            shadowOf(sensors).addSensor(barometer);
        }
        // Reset after the sensor is in place and before the service is created, so the service
        // starts with fresh singletons.
        Singletons.reset();
        Robolectric.setupService(NetworkLocationService.class);
        // cloud key f_s_p, as the start's config listener hands it on
        CollectConfig.getInstance().applyConfig(Collections.singletonMap("f_s_p", "true"));
        // The refresh after applyConfig lets the manager act on f_s_p, and idleAll then runs the
        // work it queued.
        CollectManager.getInstance().refresh();
        Singletons.idleAll();
        // the passive location request goes out 5 s after monitoring starts
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // two fixes in a row inside the fence, a few seconds apart, start the barometer
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(40.0288);
            fix.setLongitude(116.3280);
            fix.setAccuracy(20f);
            // Each fix carries the current wall and elapsed-realtime clocks, and the loopers then
            // advance 2 s. The two fixes are therefore distinct and recent.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            Singletons.idleAll();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        return barometer;
    }

    private static void feed(Sensor barometer) {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Two readings, 1000 and 1002 hPa, whose mean is the 1001 the first test expects.
        for (float hPa : new float[]{1000f, 1002f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(barometer).setValues(new float[]{hPa}).build());
            // Moves the clock 200 ms between readings so they carry different times.
            SystemClock.sleep(200);
        }
    }
}
