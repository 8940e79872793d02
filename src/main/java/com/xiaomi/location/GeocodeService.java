/*
 * Exposes geocoding to the platform through GeocodeProviderBase. onCreate builds the provider,
 * onBind returns its binder, and each callback queues work on one single-thread executor. That
 * work calls the proxy's lookup with a fresh list and turns its error-string result into onResult
 * or onError. Requests are served one at a time in arrival order, and the binder thread returns at
 * once.
 */
package com.xiaomi.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.GeocodeProviderBase;
import android.location.provider.ReverseGeocodeRequest;
import android.os.IBinder;
import android.os.OutcomeReceiver;

import com.xiaomi.location.client.LocationManagerProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The geocode service the platform binds. Its provider hands each request to the geocode dispatch
 * of LocationManagerProxy, the tree the network-location service started, off the binder's thread.
 */
public class GeocodeService extends Service {
    /**
     * Set in onCreate, which the platform runs before onBind.
     */
    private Provider provider;

    @Override
    public void onCreate() {
        super.onCreate();
        provider = new Provider(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return provider.getBinder();
    }

    static class Provider extends GeocodeProviderBase {
        private final Context context;
        /**
         * A single thread, so a slow lookup delays every request queued behind it.
         */
        private final ExecutorService worker = Executors.newSingleThreadExecutor();

        Provider(Context context) {
            super(context, "GeocodeService");
            // Holds the application context passed by onCreate, which outlives this service
            // instance.
            this.context = context;
        }

        @Override
        public void onReverseGeocode(ReverseGeocodeRequest request,
                                     OutcomeReceiver<List<Address>, Throwable> callback) {
            worker.execute(() -> {
                // The proxy fills this list, and it is passed on only when the returned error is
                // null.
                List<Address> addresses = new ArrayList<>();
                // The lookup blocks this worker thread, not the binder thread.
                answer(LocationManagerProxy.getInstance(context).getFromLocation(request.getLatitude(),
                        request.getLongitude(), request.getMaxResults(), request.getLocale(), addresses),
                        addresses, callback);
            });
        }

        @Override
        public void onForwardGeocode(ForwardGeocodeRequest request,
                                     OutcomeReceiver<List<Address>, Throwable> callback) {
            worker.execute(() -> {
                List<Address> addresses = new ArrayList<>();
                answer(LocationManagerProxy.getInstance(context).getFromLocationName(request.getLocationName(),
                        request.getLowerLeftLatitude(), request.getLowerLeftLongitude(),
                        request.getUpperRightLatitude(), request.getUpperRightLongitude(),
                        request.getMaxResults(), request.getLocale(), addresses), addresses, callback);
            });
        }

        /** The trees answer the old way: null and the addresses, or an error text. */
        private static void answer(String error, List<Address> addresses,
                                   OutcomeReceiver<List<Address>, Throwable> callback) {
            if (error == null) {
                callback.onResult(addresses);
            } else {
                // The error text becomes an IOException, the exception type the older Geocoder
                // lookup methods declare.
                callback.onError(new IOException(error));
            }
        }
    }
}
