/*
 * Checks that when an encoded id exists only in system settings, AdiuStorage returns it and writes
 * it back into its shared preferences. Singletons.reset clears state left by earlier tests before
 * getInstance builds the storage.
 */
package com.autonavi.minimap.adiu.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.autonavi.minimap.adiu.crypto.AdiuCodec;
import com.xiaomi.location.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdiuStorageTest {

    @Test
    public void idFoundInSettingsIsRepairedIntoThePreferences() throws Exception {
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), "adiu_key", AdiuCodec.encode("adiu-1"));

        // setSettingKey picks the key read from settings, and the preference is later looked up
        // under that same key.
        AdiuStorage storage = AdiuStorage.getInstance(context).setSettingKey("adiu_key");

        assertEquals(Collections.singletonList("adiu-1"), storage.getAdiuStrings());
        SharedPreferences prefs = context.getSharedPreferences("SharedPreferenceAdiu", 0);
        // The preference is written after getAdiuStrings returns, so the test polls for up to
        // about five seconds before decoding it.
        for (int i = 0; i < 100 && prefs.getString("adiu_key", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("adiu-1", AdiuCodec.decode(prefs.getString("adiu_key", null)));
    }
}
