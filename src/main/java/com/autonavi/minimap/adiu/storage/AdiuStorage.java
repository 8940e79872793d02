/*
 * Keeps one identifier string in up to three stores, all keyed by settingKey: Settings.System,
 * AdiuSettingsHelper (only below Android Q) and a SharedPreferences file. getModels reads the
 * decoded values, caches them under lock and ranks Settings first. When stores are empty or
 * disagree, readModels queues a repair that rewrites the winning value on a short-lived
 * HandlerThread. saveAdiu replaces the cache and writes the encoded value to the stores its type
 * bits pick. The cache is guarded by lock, and the sync thread fields by this.
 */
package com.autonavi.minimap.adiu.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.autonavi.minimap.adiu.crypto.AdiuCodec;
import com.autonavi.minimap.adiu.util.AdiuModelConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdiuStorage {

    private static AdiuStorage instance;
    private static final byte[] lock = new byte[0];

    private final Context appContext;
    private String settingKey;
    private List<AdiuModel> models;
    private Handler syncHandler;
    private HandlerThread syncThread;

    /**
     * Creates the single instance lazily; only the context from the first call is kept.
     */
    public static AdiuStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (AdiuStorage.class) {
                if (instance == null) {
                    instance = new AdiuStorage(context);
                }
            }
        }
        return instance;
    }

    private AdiuStorage(Context context) {
        appContext = context.getApplicationContext();
    }

    public AdiuStorage setSettingKey(String key) {
        settingKey = key;
        return this;
    }

    public List<String> getAdiuStrings() {
        List<AdiuModel> models = getModels();
        return AdiuModel.toAdiuStrings(models);
    }

    public List<AdiuModel> getModels() {
        synchronized (lock) {
            // The cache is refilled from storage when it is missing, empty or its first entry is
            // empty, so a read that found nothing is retried on the next call.
            if (models == null || models.size() <= 0 ||
                    TextUtils.isEmpty(models.get(0).getAdiu())) {
                models = readModels();
            }
            if (models == null || models.isEmpty()) {
                // Callers get a new empty list instead of null, and otherwise the result of
                // AdiuModelConverter.copyList rather than the cached list itself.
                return new ArrayList<>(0);
            } else {
                return AdiuModelConverter.copyList(models);
            }
        }
    }

    public void saveAdiu(String adiuRaw, int type) {
        synchronized (lock) {
            // The cache is replaced only when it was loaded before, and the stored model gets type
            // -1 whatever type is passed; the type still chooses the stores that persistAdiu
            // writes.
            if (models != null) {
                models.clear();
                AdiuModel save = new AdiuModel(adiuRaw, -1);
                models.add(save);
            }
        }

        persistAdiu(adiuRaw, type);
    }

    /**
     * Callers hold this monitor. The handler is bound to the new thread's looper, so persist work
     * runs off the caller's thread.
     */
    private void ensureSyncThread() {
        if (syncThread == null) {
            syncThread = new HandlerThread("AdiuSyncThread");
            syncThread.start();
            syncHandler = new SyncHandler(syncThread.getLooper(), this);
        }
    }

    /**
     * Runs on the sync thread itself when the -1 message arrives; quitSafely lets messages already
     * due finish first.
     */
    private void stopSyncThread() {
        synchronized (this) {
            if (syncThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    syncThread.quitSafely();
                } else {
                    syncThread.quit();
                }
                syncHandler = null;
                syncThread = null;
            }
        }
    }

    /**
     * Reads each store on its own. A Settings read or decode failure is swallowed and leaves that
     * value empty, and the helper is not read from Android Q on.
     */
    private List<AdiuModel> readModels() {
        String settingAdiu = "";
        String settingAdiuRaw = null;

        try {
            settingAdiuRaw = Settings.System.getString(appContext.getContentResolver(), settingKey);
            if (!TextUtils.isEmpty(settingAdiuRaw)) {
                settingAdiu = AdiuCodec.decode(settingAdiuRaw);
            }
        } catch (Exception ignore) {
        }

        String settingsHelperAdiu = "";
        String settingsHelperAdiuRaw = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            settingsHelperAdiuRaw = AdiuSettingsHelper.read(appContext, settingKey);
            if (!TextUtils.isEmpty(settingsHelperAdiuRaw)) {
                settingsHelperAdiu = AdiuCodec.decode(settingsHelperAdiuRaw);
            }
        }

        String spAdiuRaw = appContext.getSharedPreferences("SharedPreferenceAdiu", 0).getString(settingKey, null);
        String spAdiu = "";
        if (!TextUtils.isEmpty(spAdiuRaw)) {
            spAdiu = AdiuCodec.decode(spAdiuRaw);
        }

        // 存储类型: 1 = settings, 16 = settingsHelper, 256 = shared Preference
        List<AdiuModel> adius = new ArrayList<>(3);
        // syncFlags collects the type bits of stores that are empty or differ from the chosen
        // source; syncSource is the decoded value to copy into them.
        int syncFlags = 0;
        String syncSource = "";

        try {
            // 优先级 settings > settingsHelper > shared Preference
            if (!TextUtils.isEmpty(settingAdiu)) {
                adius.add(new AdiuModel(settingAdiu, 1));
                // 找settings作为数据源
                if (!TextUtils.isEmpty(settingsHelperAdiu)) {
                    // 和settings不一样，才录入，并进入修复流程
                    if (!TextUtils.equals(settingsHelperAdiu, settingAdiu)) {
                        adius.add(new AdiuModel(settingsHelperAdiu, 16));
                        syncFlags = syncFlags | 16;
                    }
                } else {
                    // 待修复
                    syncFlags = syncFlags | 16;
                }

                if (!TextUtils.isEmpty(spAdiu)) {
                    // A SharedPreferences value that differs from Settings is always marked for
                    // repair, but it is listed only when it also differs from the helper value, so
                    // no string appears twice.
                    if (!TextUtils.equals(spAdiu, settingAdiu)) {
                        if (!TextUtils.equals(spAdiu, settingsHelperAdiu)) {
                            adius.add(new AdiuModel(spAdiu, 256));
                        }
                        syncFlags = syncFlags | 256;
                    }
                } else {
                    syncFlags = syncFlags | 256;
                }
                // Example: Settings holds A, the helper is empty and SharedPreferences holds B.
                // The result is [A type 1, B type 256], with syncFlags 16|256 = 272 and source A.
                syncSource = settingAdiu;
                return adius;
            }

            // isEmpty(settingsAdiu)
            if (!TextUtils.isEmpty(settingsHelperAdiu)) {
                // 找settingsHelper作为数据源
                adius.add(new AdiuModel(settingsHelperAdiu, 16));
                // Settings is empty on this path, so its bit is marked for repair from the helper
                // value.
                syncFlags = syncFlags | 1;

                if (!TextUtils.isEmpty(spAdiu)) {
                    if (!TextUtils.equals(spAdiu, settingsHelperAdiu)) {
                        adius.add(new AdiuModel(spAdiu, 256));
                        syncFlags = syncFlags | 256;
                    }
                } else {
                    syncFlags = syncFlags | 256;
                }
                syncSource = settingsHelperAdiu;
                return adius;
            }

            if (!TextUtils.isEmpty(spAdiu)) {
                // 找shared Preference作为数据源
                adius.add(new AdiuModel(spAdiu, 256));
                // Only SharedPreferences has a value, so 1|16 = 17 marks both other stores.
                syncFlags = syncFlags | 1 | 16;
                syncSource = spAdiu;
                return adius;
            }
        } finally {
            // 同步的是解密后的adiu，写入时重新加密
            if (syncFlags > 0 && !TextUtils.isEmpty(syncSource)) {
                synchronized (this) {
                    ensureSyncThread();
                    // The persist message is queued ahead of the -1 stop message on the same
                    // looper, so it is handled before the thread shuts down.
                    syncHandler.sendMessage(syncHandler.obtainMessage(syncFlags, syncSource));
                    syncHandler.sendEmptyMessage(-1);// 结束同步线程，释放资源
                }
            }
        }

        return null;
    }

    /**
     * Encodes once and acts on bits 16 and 256; an empty encoding skips every write.
     */
    private void persistAdiu(String adiuRaw, int premission) {
        String input = AdiuCodec.encode(adiuRaw);

        if (TextUtils.isEmpty(input)) {
            return;
        }

        if ((premission & 16) > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                AdiuSettingsHelper.write(appContext, settingKey, input);
            }
        }

        if ((premission & 256) > 0) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("SharedPreferenceAdiu", 0);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(settingKey, input);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                prefsEditor.apply();
            } else {
                prefsEditor.commit();
            }
        }
    }

    /**
     * Holds its owner weakly, so a queued message does not keep the storage alive. The message's
     * what field carries the type bits and obj carries the decoded string, with -1 meaning stop.
     */
    private static final class SyncHandler extends Handler {
        private final WeakReference<AdiuStorage> ownerRef;

        SyncHandler(Looper looper, AdiuStorage storage) {
            super(looper);
            ownerRef = new WeakReference<>(storage);
        }

        @Override
        public void handleMessage(Message msg) {
            AdiuStorage owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            if (msg == null) {
                return;
            }

            if (msg.what == -1) {
                owner.stopSyncThread();
            } else {
                if (msg.obj != null) {
                    owner.persistAdiu((String) msg.obj, msg.what);
                }
            }
        }

    }
}
