/*
 * Binds the indoor detection service with a light sensor present but no model asset, then checks
 * that a detection request is not acted on. The result stays at type -1 with probability 0, and no
 * sensor listener is registered. idleAll runs after binding, so the model load has finished before
 * the request is made.
 */
package com.xiaomi.location.fused.indoorDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.xiaomi.location.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IoDetectorServiceTest {

    @Test
    public void boundServiceAnswersUndeterminedWithoutModel() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // A light sensor is added so that the lack of listeners comes from the model not being
        // ready, not from a missing sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        IoDetectorService service = ((IoDetectorService.LocalBinder) Robolectric
                .setupService(IoDetectorService.class)
                .onBind(new Intent(app, IoDetectorService.class))).getService();
        // the model asset is missing: loading leaves it not ready
        Singletons.idleAll();

        service.requestDetection(true, false, 1000);
        Singletons.idleAll();

        // With no detection run, the result keeps its initial values: type -1 and probability
        // exactly 0.
        assertEquals(-1, service.getResult().getIodType());
        assertEquals(0f, service.getResult().getProbability(), 0f);
        // requests are ignored until the model is ready: the sensors stay off
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
