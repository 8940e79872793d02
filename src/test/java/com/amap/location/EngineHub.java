package com.amap.location;

import android.app.Application;

import com.amap.android.location.module.NlpNetworkClient;
import com.amap.location.device.AppContext;
import com.amap.location.device.database.DbHelperFactory;
import com.amap.location.prefs.SharedPrefsFactory;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.thread.LooperFactory;
import com.autonavi.jni.location.security.NativeCore;
import com.xiaomi.location.Singletons;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * Registers on AppHub what the amap tree's start registers (SdkInitializer, [K]): threads, prefs,
 * databases, the native engine (NativeCoreAdapter's calls of NativeCore), the gateway NlpNetworkClient and signal modules at rest; drops the singletons that earlier tests built on
 * their application.
 */
public final class EngineHub {
    private EngineHub() {
    }

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        AppHub.init(app);
        AppHub.register(new LooperFactory());
        AppHub.register(new SharedPrefsFactory());
        AppHub.register(new DbHelperFactory());
        AppHub.register(Proxy.newProxyInstance(EngineHub.class.getClassLoader(), new Class<?>[]{INativeAbility.class},
                (proxy, method, args) -> NativeCore.class.getMethod(method.getName(), method.getParameterTypes())
                        .invoke(null, args)));
        AppHub.register(new NlpNetworkClient());
        AppHub.register(quiet(ModuleHub.class));
        Singletons.reset();
    }

    /** A part of another issue at rest (the signal modules [I], the strategy [K]): each call answers false, 0, null or a part at rest. */
    public static Object quiet(Class<?> type) {
        return Proxy.newProxyInstance(EngineHub.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            return r.isInterface() && r.getName().startsWith("com.amap") ? quiet(r) : r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }
}
