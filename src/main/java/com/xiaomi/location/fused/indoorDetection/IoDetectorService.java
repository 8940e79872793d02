/*
 * A bound Android service that judges whether the device is indoors or outdoors. It builds a
 * 9-value feature vector from a wifi-connected flag, seven scanned wifi features and inverted
 * ambient light. onCreate loads a TensorFlow Lite model on a dedicated handler thread and marks
 * the model ready only once an interpreter exists. requestDetection registers sensors and then
 * either runs one inference after 2 s, or starts a repeating message 1 that builds an
 * InferenceTask and hands it to a single-thread executor. Each task applies fixed light and wifi
 * rules first and falls back to the model, writing into one shared IodResult that clients read
 * through getResult.
 */
package com.xiaomi.location.fused.indoorDetection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.bluetooth.SensorMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.WifiInfo2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.tensorflow.lite.Interpreter;

public class IoDetectorService extends Service {

    private static final String TAG = "IoDService";

    private final IBinder binder = new LocalBinder();
    /**
     * Single result object shared by every writer: inference tasks on the executor and handler
     * threads, and isDaytime at night. Clients receive this same instance, not a copy.
     */
    private final IodResult result = new IodResult();

    /**
     * Lower bound for the periodic interval; requestDetection raises a request of 3000 ms to 10000
     * ms.
     */
    final static long MINIMUM_INTERVAL = 10000;
    private long inferenceIntervalMs = MINIMUM_INTERVAL;
    /**
     * Set while a detection is active, so a second start request is ignored. InferenceTask.run
     * returns early when this is false, so tasks already queued do nothing after a stop.
     */
    private boolean inferring = false;

    private InferenceTask inferenceTask = null;
    /**
     * Fair lock that serialises sensor register and unregister calls, which come from both the
     * caller's thread and the handler thread.
     */
    private final ReentrantLock lock = new ReentrantLock(true);
    /**
     * One worker thread, so periodic inferences run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = null;

    private SensorMonitor sensorManager;
    private WifiMonitor wifiScanner;
    private Handler handler;
    private HandlerThread handlerThread;
    private Interpreter interpreter;
    private ConnectivityManager connectivityManager;
    private ModelUtils modelUtils;

    private Context appContext;
    /**
     * Set only on the handler thread once the interpreter exists; requestDetection ignores every
     * call until then.
     */
    private boolean modelReady = false;

    /**
     * Elapsed-realtime reading taken when wifi is not connected, used to rate-limit scans.
     */
    private long timestamp = 0L;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets in-process clients obtain the service instance directly from onBind.
     */
    public class LocalBinder extends Binder {

        public IoDetectorService getService() {
            return IoDetectorService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        try {
            this.appContext = getApplicationContext();
            this.executor = Executors.newFixedThreadPool(1);
            this.sensorManager = SensorMonitor.getInstance();
            this.sensorManager.init(appContext);
            this.wifiScanner = WifiMonitor.getInstance();
            this.handlerThread = new HandlerThread("iodthread");
            this.handlerThread.start();
            this.handler = new IoDHandler(this.handlerThread.getLooper());
            this.modelUtils = ModelUtils.getInstance();
            // Loading is posted to the handler thread so that file decryption and mapping stay off
            // the main thread. Detection requests are ignored until this runnable has produced an
            // interpreter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    modelUtils.loadModel(appContext);
                    interpreter = modelUtils.getInterpreter("model.tflite");
                    if (interpreter != null) {
                        modelReady = true;
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "load model fail" + e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cleared first so that later requestDetection calls are ignored. Queued handler
            // messages are then dropped before the interpreter is closed.
            this.modelReady = false;
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
            if (this.interpreter != null) {
                this.interpreter.close();
            }
            if (this.modelUtils != null) {
                this.modelUtils.release();
            }
            if (this.handlerThread != null) {
                // quitSafely lets messages that are already due finish before the looper stops.
                this.handlerThread.quitSafely();
            }
            this.wifiScanner = null;
            if (this.sensorManager != null) {
                this.sensorManager.unregister();
                this.sensorManager = null;
            }
            if (this.executor != null) {
                this.executor.shutdown();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        stopSelf();
    }

    private void startSensor() {
        this.lock.lock();
        try {
            this.sensorManager.register();
        } finally {
            this.lock.unlock();
        }
    }

    private void stopSensor() {
        Logger.verbose(TAG, "stop sensor");
        this.lock.lock();
        if (this.sensorManager != null) {
            try {
                this.sensorManager.unregister();
            } catch (RuntimeException e) {
                Logger.error(TAG, e.toString());
            } finally {
                this.lock.unlock();
            }
        }
    }


    /**
     * Takes a snapshot of the current light and wifi features into a new task. Returns null when
     * building a feature throws. If the sensor has no data yet, the task comes back with no
     * features set.
     */
    private InferenceTask buildInferenceTask() {
        InferenceTask task = new InferenceTask();
        SensorMonitor.SensorData data = sensorManager.getSensorData();
        if (data != null) {
            try {
                float ambientLight = data.getAmbientLight();
                float[] wifiFeatures = buildWifiFeatures();
                // Light is stored inverted. A reading above 3000 normalizes to 1 and is stored as
                // 0, so low stored values mean bright light.
                task.setAmbientLight(1.0f - ModelUtils.normalizeLight(ambientLight));
                task.setWifiFeatures(wifiFeatures);
            } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException e) {
                Logger.error(TAG, "invalid input");
                task = null;
            }
        }
        if (LocationSdk.logDebug && task != null) {
            Logger.debug(TAG, task.toString());
        }
        return task;
    }

    // Index 0 holds the wifi-connected flag, indices 1..7 the scanned wifi features.
    private float[] buildWifiFeatures() {
        // Eight slots, all zero if there is no scanner.
        float[] normalizedWifiFeatures = new float[8];
        if (wifiScanner == null) {
            return normalizedWifiFeatures;
        }
        if (appContext != null && isWifiConnected(appContext)) {
            Log.d(TAG, "wifi connected");
            normalizedWifiFeatures[0] = 1;
        } else {
            normalizedWifiFeatures[0] = 0;
            timestamp = SystemClock.elapsedRealtime();
            // A new scan is started only if the last one is at least 10 s old. For example, a scan
            // 4 s ago means the cached list is used as is.
            if ((timestamp - wifiScanner.getLastScanTime()) >= 10 * 1000) {
                wifiScanner.startScan();
            }
        }
        List<WifiInfo2> wifis = new ArrayList<>();
        if (wifiScanner != null) {
            wifis = this.wifiScanner.getWifiList(80, false);
            if (LocationSdk.logDebug) {
                Log.d(TAG, "wifi size = " + wifis.size());
            }
        }
        float[] wifiFeatures = ModelUtils.extractWifiFeatures(wifis);
        // The seven extracted features fill slots 1..7, after the flag in slot 0.
        System.arraycopy(wifiFeatures, 0, normalizedWifiFeatures, 1, 7);
        return normalizedWifiFeatures;
    }

    public IodResult getResult() {
        return this.result;
    }

    /**
     * Only hours 8 through 18 count as daytime, so 18:59 passes and 19:00 fails. At night it also
     * resets the shared result to -1 with probability 0. A Calendar failure returns false without
     * resetting the result.
     */
    private boolean isDaytime() {
        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < 8 || hour > 18) {
                result.setIodType(-1);
                result.setProbability(0.0f);
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            Logger.error(TAG, "error in calendar");
        }
        return false;
    }


    /**
     * Output above 0.6 means indoor with probability equal to the output. Output below 0.4 means
     * outdoor with probability 1 - output; for example, 0.25 gives type 0 and probability 0.75.
     * Anything between, or a model exception, writes -1 with probability 1.0. Nothing is written
     * when the interpreter is null or the input is invalid.
     */
    private void inferWithTensorflow(float[][] input) {
        if (this.interpreter == null || !isValidInput(input)) {
            return;
        }
        int indoorOrOutdoor = -1;
        float probability = 1.0f;
        final double threshold_indoor = 0.6;
        final float threshold_outdoor = 0.4f;
        float output = 1.0f;
        try {
            output = ModelUtils.getInstance().runModel(this.interpreter, input);
            if (output > threshold_indoor) {
                indoorOrOutdoor = 1;
                probability = output;
            } else if (output < threshold_outdoor) {
                indoorOrOutdoor = 0;
                probability = 1 - output;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        // Both fields are updated together under the result's monitor.
        synchronized (this.result) {
            this.result.setIodType(indoorOrOutdoor);
            this.result.setProbability(probability);
        }
        if (LocationSdk.logDebug) {
            Log.d(TAG, "inferenceByTensorflow: " + "output=" + output + ", iodType = " + indoorOrOutdoor
                    + ", probability= " + probability);
        }
    }

    /**
     * Only the first row is checked, and it must hold exactly 9 values.
     */
    private boolean isValidInput(float[][] input) {
        return input != null && input.length != 0 && input[0] != null && input[0].length == 9;
    }

    /**
     * Calls are ignored until the model is ready, and start requests are ignored outside daytime
     * hours.
     */
    public void requestDetection(boolean requesting, boolean requestImmediate, long intervalMs) {
        // Stop requests pass at any hour. Start requests also need isDaytime, which resets the
        // result at night.
        if (this.handler != null && modelReady && (!requesting || isDaytime())) {
            // A start with a non-positive interval, or while inferring is already true, is
            // ignored.
            if (requesting && intervalMs > 0 && !inferring) {
                startSensor();
                inferring = true;
                // Immediate mode keeps the sensors registered for 2 s only. After that, one
                // inference runs, any pending periodic message is removed and inferring is cleared.
                if (requestImmediate) {
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handler.removeMessages(1);
                            } catch (RuntimeException e) {
                                Log.e(TAG, "error in remove message=1");
                            }
                            try {
                                // Immediate mode builds and runs the task on the handler thread
                                // itself rather than on the executor.
                                inferenceTask = buildInferenceTask();
                                if (inferenceTask != null) {
                                    inferenceTask.run();
                                }
                            } catch (RuntimeException e) {
                                Log.e(TAG, "error in immediate inference" + e.toString());
                            }
                            inferring = false;
                            stopSensor();
                        }
                    }, 2000);
                } else {
                    // The interval is clamped up to MINIMUM_INTERVAL before the periodic loop
                    // starts.
                    inferenceIntervalMs = Math.max(intervalMs, MINIMUM_INTERVAL);
                    if (this.handler != null) {
                        // Message 1 enters runPeriodicInference, which re-posts itself after each
                        // run.
                        this.handler.sendMessage(this.handler.obtainMessage(1));
                    }
                }
            } else if (!requesting) {
                // Message 0 removes the pending message 1, and clearing inferring makes any
                // already-queued task return without writing.
                stopSensor();
                this.handler.sendMessage(this.handler.obtainMessage(0));
                this.inferring = false;
            }
        }
    }

    /**
     * Only disabling the GPS provider has an effect: it unregisters the sensors and leaves
     * inferring and the periodic loop as they are.
     */
    public void onGpsStateChanged(String provider, boolean enabled) {
        if (!LocationManager.GPS_PROVIDER.equals(provider)) {
            return;
        }
        if (!enabled) {
            stopSensor();
        }
    }

    /**
     * Builds a task on the handler thread and runs it on the executor, then schedules itself again
     * after intervalMillis. The rescheduling happens even when building fails, so the loop ends
     * only when message 1 is removed.
     */
    private void runPeriodicInference(long intervalMillis) {
        try {
            inferenceTask = buildInferenceTask();
            if (this.executor != null && inferenceTask != null) {
                this.executor.execute(inferenceTask);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "error in startInferenceByPeriodic" + e.toString());
        }
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1), intervalMillis);
    }

    /**
     * Holds one snapshot of features; it reads the interpreter and writes the shared result when
     * run.
     */
    class InferenceTask implements Runnable {

        private float[] wifiFeatures;

        private float ambientLight;

        public InferenceTask() {
        }

        private void setWifiFeatures(float[] features) {
            this.wifiFeatures = features;
        }

        public void setAmbientLight(float value) {
            this.ambientLight = value;
        }

        @Override
        public String toString() {
            return "InferenceTask{" +
                    "normalizedWifiFeatures=" + Arrays.toString(wifiFeatures) +
                    "normalizedAmbientLight=" + ambientLight +
                    '}';
        }

        @Override
        public void run() {
            // Returns without effect if detection was stopped after the task was built.
            if (interpreter == null || !inferring) {
                return;
            }
            int[] shape = new int[]{1, 9};
            float[][] input = (float[][]) Array.newInstance(float.class, shape);
            final double threshold_day = 0.333;
            try {
                // Input layout: slot 0 is the connected flag, slots 1..7 are the wifi features,
                // and slot 8 is the inverted light.
                System.arraycopy(wifiFeatures, 0, input[0], 0, 8);
                input[0][8] = this.ambientLight;
                // Strong ambient light is taken as outdoor, strong wifi signals as indoor.
                if (this.ambientLight <= threshold_day) {
                    result.setIodType(0);
                    result.setProbability(0.99f);
                } else {
                    float probability_1_wifi = 0.99f;
                    double probability_2_wifi = 0.7;
                    float probability_combined = 0.5f;
                    // Slot 4 is the normalized 2.4 GHz network count, slot 5 the 5 GHz mean of the
                    // strongest four, and slot 7 the 5 GHz fourth-strongest (or weakest) signal.
                    // Indoor is declared when wifi is connected with a high 2.4 GHz count, or when
                    // the 5 GHz signals are strong.
                    if ((input[0][0] >= probability_1_wifi && input[0][4] >= probability_2_wifi) || (input[0][5] >= probability_2_wifi && input[0][7] >= probability_combined)) {
                        result.setIodType(1);
                        result.setProbability(0.99f);
                    } else {
                        // Cases the fixed rules cannot decide go to the model.
                        inferWithTensorflow(input);
                    }
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                // On failure only the type is reset; the probability keeps its previous value.
                result.setIodType(-1);
                Log.e(TAG, e.toString());
            }
            if (LocationSdk.logDebug) {
                Log.d(TAG, "run():" + result);
            }
        }
    }

    /**
     * Runs on the iodthread looper: message 0 stops the periodic loop and message 1 runs one
     * periodic step.
     */
    private class IoDHandler extends Handler {

        public IoDHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handler.removeMessages(1);
                    if (inferenceTask != null) {
                        try {
                            handler.removeCallbacks(inferenceTask);
                        } catch (RuntimeException e) {
                            Logger.error(TAG, "error in remove InferenceTask");
                        }
                    }
                    break;
                case 1:
                    runPeriodicInference(inferenceIntervalMs);
                    break;
            }
        }
    }

    /**
     * The ConnectivityManager is looked up once and cached. The method returns true only when the
     * active network is wifi and available.
     */
    private boolean isWifiConnected(Context context) {
        if (connectivityManager == null) {
            connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isAvailable();
    }
}
