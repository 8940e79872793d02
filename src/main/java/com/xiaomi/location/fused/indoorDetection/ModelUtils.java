/*
 * Process-wide singleton that prepares the TensorFlow Lite interpreter and turns wifi scans and
 * light readings into normalized model features. loadModel makes sure a model file in the app's
 * files directory matches the expected SHA-256, decrypting it from a bundled asset otherwise. It
 * then memory-maps the file and builds the interpreter that getInterpreter returns; the
 * interpreter stays null if any step fails. The static helpers normalizeLight and
 * extractWifiFeatures build the service's input, and runModel executes one 1x9 to 1x1 inference.
 */
package com.xiaomi.location.fused.indoorDetection;

import android.content.Context;
import android.util.Log;

import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.MathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.tensorflow.lite.Interpreter;

public class ModelUtils {
    private static final String TAG = "ModelUtils";
    private static volatile ModelUtils instance = null;

    private Context context;
    private Interpreter interpreter = null;

    /**
     * Keeps 2.4 GHz entries (below 2500 MHz) with a signal of at least -100 dBm.
     */
    private static final Predicate<WifiInfo2> band24Filter = new Predicate<WifiInfo2>() {
        @Override
        public boolean test(WifiInfo2 info) {
            return info.frequency < 2500 && info.dbm >= -100;
        }
    };

    /**
     * Keeps 5 GHz entries (above 5000 MHz) with a signal of at least -100 dBm.
     */
    private static final Predicate<WifiInfo2> band5Filter = new Predicate<WifiInfo2>() {
        @Override
        public boolean test(WifiInfo2 info) {
            return info.frequency > 5000 && info.dbm >= -100;
        }
    };

    public ModelUtils() {

    }

    protected void loadModel(Context context) {
        this.context = context;
        try {
            boolean writeFileSuccess = true;
            String path = this.context.getFilesDir() + File.separator + "model.tflite";
            String sha256_file = "333a7ef24e0eb62f903bcc2e3d4e8fae1a638457ada89bc3f04b8caf685ade6f";
            File file = new File(path);
            // Decryption runs only when the file is missing or its hash does not match; an
            // existing verified file is reused.
            if (!(file.exists() && DeviceUtils.verifySha256(path, sha256_file))) {
                String key = "YOUR_MODEL_KEY";
                String iv = "YOUR_MODEL_IV";
                writeFileSuccess = DeviceUtils.decryptToFile(this.context.getAssets().open("resources.zip"), path, key, iv);
            }
            if (!writeFileSuccess) {
                Log.d(TAG, "init: success = " + false);
                return;
            }
            // Checks the decrypted output. On a mismatch the file is deleted so the next load
            // decrypts again, and the interpreter stays null.
            if (file.exists() && (!DeviceUtils.verifySha256(path, sha256_file))) {
                boolean isDeleteSuccess = file.delete();
                Log.d(TAG, "isDeleteSuccess=" + isDeleteSuccess);
                return;
            }
            Interpreter.Options options = new Interpreter.Options();
            // Allows the interpreter to compute float32 operations at float16 precision.
            options.setAllowFp16PrecisionForFp32(true);
            try {
                MappedByteBuffer mappedByteBuffer = loadModelFile(path);
                this.interpreter = new Interpreter(mappedByteBuffer, options);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.toString());
            }
            Log.d(TAG, "init: success = " + writeFileSuccess);
        } catch (Exception e) {
            Logger.error(TAG, "error in init" + e);
        }
    }

    public static ModelUtils getInstance() {
        if (ModelUtils.instance == null) {
            synchronized (ModelUtils.class) {
                if (ModelUtils.instance == null) {
                    ModelUtils.instance = new ModelUtils();
                }
            }
        }
        return ModelUtils.instance;
    }

    /**
     * Allocates a 1x1 output, so the model yields a single score; the service reads values near 1
     * as indoor.
     */
    public float runModel(Interpreter interpreter, float[][] input) {
        int[] shape = new int[]{1, 1};
        float[][] output = (float[][]) Array.newInstance(float.class, shape);
        interpreter.run(input, output);
        return output[0][0];
    }

    /**
     * The name argument is not used; this returns the interpreter from the latest loadModel, or
     * null.
     */
    public Interpreter getInterpreter(String fileName) {
        return this.interpreter;
    }

    /**
     * Maps the whole file read-only. The mapping stays valid after the channel and stream are
     * closed. Returns null on an I/O error.
     */
    public MappedByteBuffer loadModelFile(String path) {
        FileInputStream inputStream = null;
        FileChannel fileChannel = null;
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);
            fileChannel = inputStream.getChannel();
            long startOffset = 0;
            long declaredLength = fileChannel.size();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
            return null;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Each range is given as {high, low} and passed to MathUtils.normalize.
     */
    private final static float[] lightRange = new float[]{3000f, 0};
    private final static float[] wifiRssiRange = new float[]{-30, -100};
    private final static float[] wifiCountRange = new float[]{30, 0};

    public static float normalizeLight(float light) {
        // Readings above 3000 are clamped to 1 before normalizing.
        if (light > lightRange[0]) {
            return 1.0f;
        }
        return MathUtils.normalize(light, lightRange);
    }

    // Features 0..3 come from the 2.4 GHz band, 4..6 from the 5 GHz band.
    public static float[] extractWifiFeatures(List<WifiInfo2> wifis) {
        // Seven slots, left at zero when the list is null or empty.
        float[] wifiFeatures = new float[7];
        if (wifis == null || wifis.isEmpty()) {
            return wifiFeatures;
        }
        try {
            // Both lists are sorted strongest signal first, since the comparator orders by
            // descending dBm.
            List<WifiInfo2> filter24 = wifis.stream().filter(band24Filter).sorted(new Comparator<WifiInfo2>() {
                @Override
                public int compare(WifiInfo2 o1, WifiInfo2 o2) {
                    return o2.dbm - o1.dbm;
                }
            }).collect(Collectors.toList());
            List<WifiInfo2> filter5 = wifis.stream().filter(band5Filter).sorted(new Comparator<WifiInfo2>() {
                @Override
                public int compare(WifiInfo2 o1, WifiInfo2 o2) {
                    return o2.dbm - o1.dbm;
                }
            }).collect(Collectors.toList());
            // The aggregate uses up to the four strongest networks. For example, 2.4 GHz signals
            // of -40, -50 and -60 give count 3 and mean -50. The strongest is -40, and slot 2
            // takes index 2 (-60) because there are fewer than four.
            int HOTSPOT_COUNT = 4;
            if (!filter24.isEmpty()) {
                int availableRssiCount24 = Math.min(filter24.size(), HOTSPOT_COUNT);
                float rssiSum = 0;
                for (int index = 0; index < availableRssiCount24; index++) {
                    rssiSum += filter24.get(index).dbm;
                }
                wifiFeatures[0] = MathUtils.normalize(rssiSum / availableRssiCount24, wifiRssiRange);
                wifiFeatures[1] = MathUtils.normalize(filter24.get(0).dbm, wifiRssiRange);
                wifiFeatures[2] = MathUtils.normalize(filter24.get(availableRssiCount24 >= HOTSPOT_COUNT ? 3 : availableRssiCount24 - 1).dbm, wifiRssiRange);
                // The count uses every filtered 2.4 GHz network, not just the four strongest.
                wifiFeatures[3] = MathUtils.normalize(filter24.size(), wifiCountRange);
            }
            // The 5 GHz band has no count feature; slots 4..6 stay zero when no 5 GHz networks
            // pass the filter.
            if (!filter5.isEmpty()) {
                int availableRssiCount5 = Math.min(filter5.size(), HOTSPOT_COUNT);
                float rssiSum = 0;
                for (int index = 0; index < availableRssiCount5; index++) {
                    rssiSum += filter5.get(index).dbm;
                }
                wifiFeatures[4] = MathUtils.normalize(rssiSum / availableRssiCount5, wifiRssiRange);
                wifiFeatures[5] = MathUtils.normalize(filter5.get(0).dbm, wifiRssiRange);
                wifiFeatures[6] = MathUtils.normalize(filter5.get(availableRssiCount5 < HOTSPOT_COUNT ? availableRssiCount5 - 1 : 3).dbm, wifiRssiRange);
            }
        } catch (RuntimeException e) {
            // On an exception, whatever slots were already filled are returned.
            Logger.error(TAG, "error in getWifiFeatures, " + e.toString());
        }
        return wifiFeatures;
    }

    /**
     * Clears only the context; the interpreter reference is left in place.
     */
    public void release() {
        this.context = null;
    }
}
