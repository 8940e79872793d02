/*
 * The JUnit thread owns the main looper and moves it and the clock forward only through
 * runLoopers. Calls into service binders go through one single-thread executor, as on the
 * platform's binder thread. Manager and Answer are the callbacks the services report into, and
 * they only print. run keeps a fixed order: properties, permissions, settings and shadow scan and
 * cell data are all in place before either service is created. The network provider is stopped
 * before geocoding starts, and the dump comes last. FreshScanResults is installed for the whole
 * run through @Config.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;
import android.location.provider.IGeocodeProvider;
import android.location.provider.ILocationProvider;
import android.location.provider.ILocationProviderManager;
import android.location.provider.ProviderProperties;
import android.location.provider.ProviderRequest;
import android.location.provider.ReverseGeocodeRequest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.WorkSource;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import localserver.LocalServer;
import localserver.TencentEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stands in for the platform's location service (the host), under Robolectric; not a test, and
 * not run by `mvn test`: the Maven profile "host" runs it (see README, "Running it"). It starts
 * the local server, points the settings at it, feeds the input file's Wi-Fi scans and cells into
 * the shadows, binds the network-location and geocode services that the manifest declares, sends
 * a request, prints each reported fix, geocodes, and prints the service's dump.
 * System properties: input (the JSON file, default host/example.json), tree (amap, tencent or baidu).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDriver.FreshScanResults.class)
public class HostDriver {
    /**
     * The actions the platform binds network-location and geocode providers with; bind looks them
     * up only in this app's own manifest.
     */
    private static final String NETWORK_ACTION = "com.android.location.service.v3.NetworkLocationProvider";
    private static final String GEOCODE_ACTION = "com.android.location.service.GeocodeProvider";
    /**
     * One step of looper time. The request loop advances in these steps, and Answer.await allows
     * 300 of them, which is 15 s.
     */
    private static final long STEP_MILLIS = 50;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One thread, so binder calls run one at a time in the order submitted and never on the main
     * looper's thread.
     */
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();

    @Test
    public void run() throws Exception {
        // The input file is decoded with the default charset.
        JSONObject input = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("input", "host/example.json")))));
        // Port 0 lets the system choose a free port, and getBaseUrl then reports the URL actually
        // bound.
        LocalServer server = LocalServer.start(0);
        ShadowSystemProperties.override("persist.sys.metoknlp.server_url", server.getBaseUrl());
        ShadowSystemProperties.override("persist.sys.metoknlp.https_url", TencentEndpoints.httpsBaseUrl(server));
        // the code's own test switch: the cloud config check comes 10 s after a connection, not
        // up to 5 minutes later
        ShadowSystemProperties.override("persist.sys.metoknlp.test", "true");
        // With no tree given, the SdkSource property stays unset and the service's own default
        // applies.
        String tree = System.getProperty("tree", "");
        if (!tree.isEmpty()) {
            ShadowSystemProperties.override("persist.sys.metoknlp.SdkSource", tree);
        }
        System.out.println("local server " + server.getBaseUrl() + ", tree " + (tree.isEmpty() ? "(default)" : tree));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN);
        // a phone past its setup, location on
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        // Scans and cells are in the shadows before any service is created, so the first reads
        // already see them.
        feedScans(input.optJSONArray("wifi"));
        feedCells(input.optJSONArray("cells"));

        // bind gives null when the manifest declares no such service, and the whole network
        // section is then skipped.
        Service network = bind(NETWORK_ACTION);
        if (network != null) {
            // the network comes up, as at boot: the cloud config check follows
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // The active network is set before the broadcast, so a receiver that queries
            // ConnectivityManager sees the same connected Wi-Fi as the extra.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
            // onBind is called directly on the created service. asInterface on an in-process stub
            // returns the stub itself, so calls go straight into the service without IPC.
            ILocationProvider provider = ILocationProvider.Stub.asInterface(network.onBind(new Intent(NETWORK_ACTION)));
            // get() waits until both calls have finished before the clock loop starts. A
            // RemoteException thrown inside comes out of get wrapped in an ExecutionException.
            onBinderThread(() -> {
                provider.setLocationProviderManager(new Manager());
                // The interval defaults to 5000 ms, and the WorkSource charges the request to this
                // app's uid and package.
                provider.setRequest(new ProviderRequest.Builder()
                        .setIntervalMillis(input.optLong("interval", 5000))
                        .setWorkSource(new WorkSource(Process.myUid(), app.getPackageName())).build());
            }).get();
            long seconds = input.optLong("seconds", 20);
            // With the default 20 seconds this runs 20000 / 50 = 400 steps.
            for (long t = 0; t < seconds * 1000; t += STEP_MILLIS) {
                // Since 1000 is a multiple of 50, this holds on every 20th step, once per second
                // of looper time. Each refeed gives the results fresh timestamps.
                if (t % 1000 == 0) {
                    feedScans(input.optJSONArray("wifi")); // the device keeps scanning
                }
                runLoopers(STEP_MILLIS);
            }
            // A request built with no settings is inactive, which tells the provider to stop.
            onBinderThread(() -> provider.setRequest(new ProviderRequest.Builder().build())).get(); // inactive: stop
        }

        Service geocode = bind(GEOCODE_ACTION);
        if (geocode != null) {
            IGeocodeProvider geocoder = IGeocodeProvider.Stub.asInterface(geocode.onBind(new Intent(GEOCODE_ACTION)));
            // getJSONObject and getString throw when "reverse" or "forward" is missing, so the
            // input must hold both whenever a geocode service is declared.
            JSONObject at = input.getJSONObject("reverse");
            ReverseGeocodeRequest reverse = new ReverseGeocodeRequest.Builder(at.getDouble("lat"),
                    at.getDouble("lon"), 1, Locale.getDefault(), Process.myUid(), app.getPackageName()).build();
            Answer reverseAnswer = new Answer("reverse " + at.getDouble("lat") + "," + at.getDouble("lon"));
            // The Future is not awaited here; the answer's latch is, since the result may only
            // come after main-looper work that await runs.
            onBinderThread(() -> geocoder.reverseGeocode(reverse, reverseAnswer));
            reverseAnswer.await();
            String name = input.getString("forward");
            // Four zero bounding coordinates and at most one result, in the default locale.
            ForwardGeocodeRequest forward = new ForwardGeocodeRequest.Builder(name, 0, 0, 0, 0, 1,
                    Locale.getDefault(), Process.myUid(), app.getPackageName()).build();
            Answer forwardAnswer = new Answer("forward \"" + name + "\"");
            onBinderThread(() -> geocoder.forwardGeocode(forward, forwardAnswer));
            forwardAnswer.await();
        }

        if (network != null) {
            System.out.println("dump:");
            PrintWriter out = new PrintWriter(System.out, true);
            // Service.dump is protected, so it is called through reflection with an empty argument
            // list.
            Method dump = Service.class.getDeclaredMethod("dump", FileDescriptor.class, PrintWriter.class, String[].class);
            dump.setAccessible(true);
            dump.invoke(network, FileDescriptor.out, out, new String[0]);
            out.flush();
        }
        // shutdownNow interrupts a binder call still running.
        binderThread.shutdownNow();
        server.stop();
    }

    /** Finds the service that the manifest declares for the action, as the platform does, and creates it. */
    private Service bind(String action) throws Exception {
        // Limited to this app's package, as the platform resolves a provider within one package.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            System.out.println("no service found for " + action);
            return null;
        }
        // When several services match, only the first is used.
        String name = found.get(0).serviceInfo.name;
        System.out.println("bound " + name + " (" + action + ")");
        // create() runs onCreate but not onBind; the callers call onBind themselves with the same
        // action.
        return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), new Intent(action)).create().get();
    }

    private void feedScans(JSONArray wifi) throws Exception {
        List<ScanResult> results = new ArrayList<>();
        // A null array gives an empty list, which clears the shadow's scan results.
        for (int i = 0; wifi != null && i < wifi.length(); i++) {
            JSONObject ap = wifi.getJSONObject(i);
            ScanResult result = new ScanResult();
            result.BSSID = ap.getString("bssid");
            result.SSID = ap.optString("ssid");
            result.level = ap.getInt("level");
            // A missing frequency defaults to 2412 MHz, channel 1.
            result.frequency = ap.optInt("frequency", 2412);
            // Scan timestamps are microseconds since boot: an elapsedRealtime of 12000 ms gives
            // 12000000.
            result.timestamp = SystemClock.elapsedRealtime() * 1000;
            results.add(result);
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(results);
    }

    /** Cells: {"type": "gsm" or "lte", mcc, mnc, lac (the TAC of an LTE cell), cid}; the first is the serving cell. */
    private void feedCells(JSONArray cells) throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        List<CellInfo> infos = new ArrayList<>();
        for (int i = 0; cells != null && i < cells.length(); i++) {
            JSONObject c = cells.getJSONObject(i);
            // The MNC is padded to two digits, so MCC 310 with MNC 4 gives the operator "31004".
            String mcc = String.valueOf(c.getInt("mcc"));
            String mnc = String.format(Locale.ROOT, "%02d", c.getInt("mnc"));
            // Only the first cell sets the SIM state, the operator and the cell location. A
            // GsmCellLocation is used even for an LTE cell, with its TAC in the LAC field.
            if (i == 0) {
                shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
                shadowOf(telephony).setNetworkOperator(mcc + mnc);
                GsmCellLocation location = new GsmCellLocation();
                location.setLacAndCid(c.getInt("lac"), c.getInt("cid"));
                shadowOf(telephony).setCellLocation(location);
            }
            // Any type other than "lte", a missing one included, builds a GSM cell; only the first
            // is marked registered.
            infos.add("lte".equals(c.optString("type")) ? CellInfoLteBuilder.newBuilder().setRegistered(i == 0)
                    .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc)
                            .setTac(c.getInt("lac")).setCi(c.getInt("cid")).build()).build()
                    : CellInfoGsmBuilder.newBuilder().setRegistered(i == 0)
                    .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc(mcc).setMnc(mnc)
                            .setLac(c.getInt("lac")).setCid(c.getInt("cid")).build()).build());
        }
        shadowOf(telephony).setAllCellInfo(infos);
    }

    /**
     * Unlike Runnable, it may throw RemoteException, which the binder interfaces' methods declare.
     */
    private interface BinderCall {
        void run() throws RemoteException;
    }

    /** The platform calls a service's binder on a binder thread, not on the service's main thread. */
    private Future<?> onBinderThread(BinderCall call) {
        // Wrapped as a Callable so the checked exception is carried into the Future and not lost.
        return binderThread.submit(() -> {
            call.run();
            return null;
        });
    }

    /** The platform's geocode callback: prints the answer; await runs the loopers until it came. */
    private static final class Answer extends IGeocodeCallback.Stub {
        private final String what;
        /**
         * Counted down once, by whichever of onResults or onError comes first.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        Answer(String what) {
            this.what = what;
        }

        @Override
        public void onError(String error) {
            System.out.println(what + ": error " + error);
            done.countDown();
        }

        @Override
        public void onResults(List<Address> addresses) {
            System.out.println(what + ": " + addresses.size() + " address(es)");
            for (Address a : addresses) {
                System.out.println("  " + a.getAddressLine(0) + " (" + a.getLocality() + ")"
                        + (a.hasLatitude() ? " at " + a.getLatitude() + "," + a.getLongitude() : ""));
            }
            done.countDown();
        }

        void await() throws InterruptedException {
            // Gives up after 300 steps, 15 s of looper time plus about as much real sleep, and
            // then reports that no answer came.
            for (int i = 0; i < 300 && done.getCount() > 0; i++) {
                runLoopers(STEP_MILLIS);
            }
            if (done.getCount() > 0) {
                System.out.println(what + ": no answer");
            }
        }
    }

    /** The main looper and the clock go on by the given time, in step with the real clock. */
    private static void runLoopers(long millis) throws InterruptedException {
        // Runs the main-looper tasks due within the step and moves the emulated clock forward. The
        // real sleep gives the executor, the local server and service threads time to progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }

    /** The platform's WifiManager hands out a new list on each call, which the caller may empty. */
    @Implements(WifiManager.class)
    public static class FreshScanResults extends ShadowWifiManager {
        @Implementation
        @Override
        protected List<ScanResult> getScanResults() {
            // Returns a copy each time, so a caller that empties the list leaves the shadow's
            // stored results for the next read.
            return new ArrayList<>(super.getScanResults());
        }
    }

    /** The platform's side of the provider: prints what the provider reports. */
    private static final class Manager extends ILocationProviderManager.Stub {
        @Override
        public void onInitialize(boolean allowed, ProviderProperties properties, String attributionTag) { }

        @Override
        public void onSetAllowed(boolean allowed) { }

        @Override
        public void onSetProperties(ProviderProperties properties) { }

        @Override
        public void onFlushComplete() { }

        @Override
        public void onReportLocation(Location location) {
            // Locale.ROOT keeps a decimal point in the coordinates, and accuracy is printed in
            // whole metres, so 30.4 prints as "30".
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "fix %s %.6f,%.6f accuracy %.0f m",
                    location.getProvider(), location.getLatitude(), location.getLongitude(), location.getAccuracy()));
            Bundle extras = location.getExtras();
            // A location with no extras prints no key=value pairs.
            for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
                line.append(' ').append(key).append('=').append(extras.get(key));
            }
            System.out.println(line);
        }

        @Override
        public void onReportLocations(List<Location> locations) {
            // A batch is printed one fix per line.
            locations.forEach(this::onReportLocation);
        }
    }
}
