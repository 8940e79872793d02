/*
 * A process-wide singleton that forwards location calls to one of two backends, chosen at
 * construction by the debug flag, and geocoding calls to a provider that only the debug path
 * creates. setMiID must run before the first getInstance, because the constructor copies that
 * static value into the app status only once. Each location call throws IllegalStateException when
 * no backend is set, which is true of an instance after onDestroy. The next getInstance then
 * builds a fresh instance.
 */
package com.tencent.geolocation.nlp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationRequest;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.status.Callback;
import com.tencent.wifi.util.NlpIdProvider;

import java.util.List;

public final class TencentNLPManager {
    private static final String TAG = "TencentNLPManager";

    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_REASON = "error_reason";

    private final AppContext appContext;
    private static TencentNLPManager sInstance;

    /**
     * onDestroy sets this to null, and each location method checks it first.
     */
    private NlpManagerBase mNLPManagerImpl;
    /**
     * Created only in debug mode, so both geocoding methods return null otherwise.
     */
    private GeocodeProvider mGeocodeProvider;

    /**
     * Read once by the constructor; a later setMiID call does not reach an existing instance.
     */
    private static String local_miID;

    private TencentNLPManager(Context ctx, boolean isDebug) {
        appContext = AppContext.create(ctx, new SdkInfo(), new Callback() {
        }, isDebug);

        appContext.getAppStatus().miId = local_miID;
        // The same identifier is stored as both miId and nlpId, and nlpId is passed to the
        // non-debug backend.
        String nlpId = appContext.getAppStatus().nlpId = local_miID;
        if (isDebug) {
            mNLPManagerImpl = new TriggerLocationManager(appContext);
            mGeocodeProvider = new GeocodeProvider(appContext);
        } else {
            mNLPManagerImpl = new UntriggerLocationManager(appContext, nlpId);
        }

        LogFacade.infoWithCode(TAG, "TencentNLPManager init", 161, false);
    }


    /**
     * Synchronized, so concurrent first calls create a single instance. The context is checked and
     * isDebug is used only on creation; later calls return the existing instance whatever they
     * pass.
     */
    public synchronized static TencentNLPManager getInstance(final Context mCtx, boolean isDebug) {
        if (sInstance == null) {
            if (mCtx == null) {
                throw new NullPointerException("mCtx is null");
            }
            // Keeps the application context rather than the caller's context.
            sInstance = new TencentNLPManager(mCtx.getApplicationContext(), isDebug);
        }
        return sInstance;
    }

    public final void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        if (mNLPManagerImpl == null) {
            throw new IllegalStateException("TencentNLPManager is not initialized!");
        }
        mNLPManagerImpl.requestLocationUpdates(request, listener);
    }


    public final int requestSingleLocationUpdates(final Location location, float precision) {
        if (mNLPManagerImpl == null) {
            throw new IllegalStateException("TencentNLPManager is not initialized!");
        }
        return mNLPManagerImpl.requestSingleLocationUpdate(location, precision);
    }

    /**
     * The listener is not forwarded, because the backend's removeLocationUpdates takes no
     * argument, so updates are removed whichever listener is given.
     */
    public final void removeUpdates(final LocationListener listener) {
        if (mNLPManagerImpl == null) {
            throw new IllegalStateException("TencentNLPManager is not initialized!");
        }
        mNLPManagerImpl.removeLocationUpdates();
    }

    @SuppressLint("NewApi")
    public final Location getLastKnownLocation() {
        if (mNLPManagerImpl == null) {
            throw new IllegalStateException("TencentNLPManager is not initialized!");
        }
        return mNLPManagerImpl.getLastKnownLocation();
    }

    public final String getFromLocation(final double latitude,
                                  final double longitude,
                                  final int maxResults,
                                  final GeocoderParams params,
                                  final List<Address> addrs) {
        // Returns null when no geocode provider exists, for example on an instance built with
        // isDebug false.
        return mGeocodeProvider != null ? mGeocodeProvider.getFromLocation(latitude, longitude, maxResults, params, addrs) : null;
    }

    public final String onGetFromLocationName(String locationName,
                                        double lowerLeftLatitude, double lowerLeftLongitude,
                                        double upperRightLatitude, double upperRightLongitude,
                                        int maxResults, GeocoderParams geocoderParams,
                                        List<Address> addrs) {
        return mGeocodeProvider != null ? mGeocodeProvider.getFromLocationName(locationName, lowerLeftLatitude,
                lowerLeftLongitude, upperRightLatitude, upperRightLongitude, maxResults, geocoderParams, addrs) : null;
    }

    /**
     * Not synchronized with getInstance. Clearing sInstance lets the next getInstance construct a
     * new manager with new backends.
     */
    public final void onDestroy() {
        if (mNLPManagerImpl != null) {
            mNLPManagerImpl.destroy();
            mNLPManagerImpl = null;
        }

        if (mGeocodeProvider != null) {
            // Shuts down the provider's executor so that its threads can end once queued tasks
            // finish.
            mGeocodeProvider.executor.shutdown();
            mGeocodeProvider = null;
        }
        sInstance = null;
    }

    public final String getVersion() {
        if (mNLPManagerImpl == null) {
            throw new IllegalStateException("TencentNLPManager is not initialized!");
        }
        return mNLPManagerImpl.getVersion();
    }

    public static void setLogDebug(final boolean isDebug) {
        AppContext.setLogEnabled(isDebug);
    }

    public final boolean isNLPMode() {
        // Returns AppContext's fullInit flag, not the debug mode chosen at construction.
        return appContext.fullInit;
    }

    public static void setMiID(String miID) {
        TencentNLPManager.local_miID = miID;
    }

    public final String getNlpId() {
        // Read from NlpIdProvider, not from the miID value copied into the app status.
        return NlpIdProvider.getNlpId();
    }
}
