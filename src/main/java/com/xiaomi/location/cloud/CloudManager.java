/*
 * Keeps a single coordinator that starts cloud config checks when the network comes up and passes
 * the results on to one registered listener. init stores the product mode, starts a dedicated
 * handler thread, registers the connectivity listener and creates the scheduler. Each network
 * connection queues a delayed check message, and the handler thread runs checkUpdate on it. The
 * scheduler fetches and stores the config, then returns it through dispatchConfig. init must run
 * before setListener or any check, because handler and scheduler stay null until then.
 */
package com.xiaomi.location.cloud;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.bluetooth.ConnectivityMonitor;
import com.xiaomi.location.common.util.RegionUtil;

import java.util.Map;

public class CloudManager {

  public interface ConfigListener {
    void onConfigUpdated(Map<String, ?> configMap);
  }

  private static CloudManager instance;
  private static final Object lock = new Object();

  private static final int MESSAGE_CHECK_CLOUD_UPDATES = 1;

  private Handler handler;
  private ConfigListener listener;
  private CloudScheduler scheduler;
  private LocationSdk.ProductType mode = LocationSdk.ProductType.NONE;

  private ConnectivityMonitor.ConnectivityListener networkListener = new ConnectivityMonitor.ConnectivityListener() {
    @Override
    public void onNetworkConnected(NetworkInfo networkInfo) {
      // randomDelay(300000) yields 0 to 299999 ms, so the check fires between 10 s and just under
      // 310 s after connecting. With propDebug set, it fires after exactly 10 s.
      long delay = LocationSdk.propDebug ? 0L : scheduler.randomDelay(300000);
      handler.sendEmptyMessageDelayed(MESSAGE_CHECK_CLOUD_UPDATES,
          10000 + delay);
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo networkInfo) {
    }
  };

  /**
   * The lock and the second null check stop two racing threads from both constructing an instance.
   */
  public static CloudManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new CloudManager();
        }
      }
    }
    return instance;
  }

  private CloudManager() {
  }

  public void init(Context context, LocationSdk.ProductType type) {
    mode = type;

    HandlerThread handlerThread = new HandlerThread("metoknlp_cloud");
    handlerThread.start();
    handler = new CloudHandler(handlerThread.getLooper());

    final ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();
    connectivityMonitor.addListener(networkListener);

    scheduler = new CloudScheduler(context, this);
  }

  /**
   * A null listener is ignored. A non-null one at once receives every cached prefs entry, so it
   * gets stored config without waiting for a fetch.
   */
  public void setListener(ConfigListener listener) {
    if (listener != null) {
      this.listener = listener;
      scheduler.dispatchCachedConfig();
    }
  }

  public void clearListener() {
    this.listener = null;
  }

  /**
   * The field is read once into a local, so a clearListener between the null check and the call
   * cannot make the call hit null.
   */
  public void dispatchConfig(Map<String, ?> configMap) {
    ConfigListener listener = this.listener;
    if (listener != null) {
      listener.onConfigUpdated(configMap);
    }
  }

  private void checkUpdate() {
    // If another check message is still queued, this run returns and that queued one performs the
    // check. A run also returns when the mode is NONE or a fetch already completed today.
    if (mode == LocationSdk.ProductType.NONE
        || handler.hasMessages(MESSAGE_CHECK_CLOUD_UPDATES)
        || !scheduler.shouldUpdate()) {
      return;
    }
    // In FLP mode a fetch happens only in the China region.
    if (mode == LocationSdk.ProductType.FLP && !RegionUtil.isChinaRegion()) {
      Logger.info("CloudManager", "no update cloud");
      return;
    }

    scheduler.fetchConfig(mode);
  }

  private class CloudHandler extends Handler {
    public CloudHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGE_CHECK_CLOUD_UPDATES:
          checkUpdate();
          break;
      }
    }
  }

}
