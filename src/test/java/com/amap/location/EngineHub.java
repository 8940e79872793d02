package com.amap.location;

import android.app.Application;
import android.os.HandlerThread;

import com.amap.android.location.config.DefaultNlpConfig;
import com.amap.android.location.proxy.SdkInitializer;
import com.xiaomi.location.Singletons;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Runs the amap tree's start (SdkInitializer: threads, prefs, databases, the native engine, the
 * signal layer, the gateway NlpNetworkClient) on each test's application, after dropping the
 * singletons that earlier tests built on theirs.
 */
public final class EngineHub {
    private EngineHub() {
    }

    public static void setUp() throws Exception {
        Singletons.reset();
        // The flags are reached by reflection, and set(null, false) works only because both fields
        // are static.
        for (String flag : new String[]{"initialized", "looperInitialized"}) {
            Field field = SdkInitializer.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        Application app = RuntimeEnvironment.getApplication();
        SdkInitializer.initialize(app, new DefaultNlpConfig());
        // Each setUp starts a new HandlerThread before calling getLooper, because getLooper blocks
        // until the started thread has its looper.
        HandlerThread thread = new HandlerThread("NlpThread");
        thread.start();
        SdkInitializer.initializeLooper(thread.getLooper());
    }

    /** A part at rest (the signal modules, the strategy): each call answers false, 0, null or a part at rest. */
    public static Object quiet(Class<?> type) {
        return Proxy.newProxyInstance(EngineHub.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Return types that are com.amap interfaces get their own quiet proxy, so a chained
            // call such as getX().getY() does not run into null. A boolean answers false, any
            // other non-void primitive answers 0, and everything else answers null: objects, void,
            // and interfaces outside com.amap.
            Class<?> r = method.getReturnType();
            return r.isInterface() && r.getName().startsWith("com.amap") ? quiet(r) : r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }
}
