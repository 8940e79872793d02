package com.amap.location;

import android.app.Application;

import com.amap.location.device.AppContext;
import com.amap.location.device.database.DbHelperFactory;
import com.amap.location.prefs.SharedPrefsFactory;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.network.Gateway;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.network.GatewayResponse;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.thread.LooperFactory;
import com.autonavi.jni.location.security.NativeCore;
import com.xiaomi.location.Singletons;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Registers on AppHub what the amap tree's start registers (SdkInitializer, [K]): threads, prefs,
 * databases, the native engine (NativeCoreAdapter's calls of NativeCore), an HTTP gateway for
 * NlpNetworkClient and signal modules at rest; drops the singletons that earlier tests built on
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
        AppHub.register(new HttpGateway());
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

    private static class HttpGateway implements Gateway {
        @Override
        public GatewayResponse requestSync(GatewayRequest request) {
            GatewayResponse response = new GatewayResponse();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
                for (Map.Entry<String, String> h : request.headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                if (request.body != null) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(request.body);
                    }
                }
                response.statusCode = c.getResponseCode();
                try (InputStream in = response.statusCode < 400 ? c.getInputStream() : c.getErrorStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    response.bodyBytes = body.toByteArray();
                }
            } catch (Exception e) {
                response.exception = e;
            }
            return response;
        }

        @Override
        public GatewayResponse requestFallback(GatewayRequest request) {
            return requestSync(request);
        }

        @Override
        public void requestAsync(GatewayRequest request, Callback callback) {
            callback.onResponse(requestSync(request), request);
        }

        @Override
        public void requestFallbackAsync(GatewayRequest request, Callback callback) {
            requestAsync(request, callback);
        }

        @Override
        public void updateConfig(JSONObject config) {
        }

        @Override
        public void cancel(GatewayRequest request) {
        }
    }
}
