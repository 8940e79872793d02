/*
 * Keeps one process-wide scanner that reads Bluetooth scan state from a shared LocationInfo cache
 * and starts adapter discovery. init must run before getInstance returns anything but null, and
 * later init calls are ignored. The cache is fresh while its list time, stamped on elapsedRealtime
 * when discovery starts, is within the SDK cache duration. Scan results are read straight from the
 * cache's device map.
 */
package com.xiaomi.location.common.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.status.BtInfo;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanner {
  private static BluetoothScanner instance;
  /**
   * Guards the cache's device list and list time while startDiscovery resets them.
   */
  private final Object lock = new Object();
  private LocationInfo cache;
  private Context context;
  private long lastDiscoveryTime;
  private boolean enabled = false;
  private boolean scanning = false;

  private BluetoothAdapter adapter;

  private BluetoothScanner(Context context, LocationInfo cache) {
    this.context = context;
    this.cache = cache;
  }

  public static BluetoothScanner getInstance() {
    return instance;
  }

  public static void init(Context context, LocationInfo cache) {
    if (instance == null) {
      instance = new BluetoothScanner(context, cache);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Needs the enabled flag, an adapter, the BLUETOOTH permission and the adapter being on;
   * short-circuit order keeps adapter.isEnabled from running when adapter is null.
   */
  public boolean isAvailable() {
    return enabled && adapter != null && PermissionUtil
        .hasPermission(context, Manifest.permission.BLUETOOTH) && adapter.isEnabled();
  }

  public Long getLastScanTime() {
    return cache.btStatus.updateListTime;
  }

  public Long getCachedScanTime() {
    return cache.btStatus.updateSelfBtTime;
  }

  /**
   * A list time of zero or below means no scan has been stamped, so the cache counts as stale.
   */
  public boolean isCacheFresh() {
    if (getLastScanTime() <= 0) {
      return false;
    } else {
      return isWithin(
          getLastScanTime(),
          LocationSdk.getCacheDurationMs()
      );
    }
  }

  /**
   * Uses elapsedRealtime, the same clock as updateListTime, and an absolute difference, so a time
   * slightly ahead of now still counts; e.g. now 10000, scan 9000, duration 2000 gives 1000 ≤
   * 2000, fresh.
   */
  private boolean isWithin(long scanTime, long duration) {
    return Math.abs(SystemClock.elapsedRealtime() - scanTime) <= duration;
  }

  public List<BtInfo> getScanResults(int limit) {
    List<BtInfo> all = new ArrayList<>(cache.btStatus.getAllDevices().values());
    return DeviceUtils.firstBtDevices(all, limit);
  }

  public boolean startDiscovery(boolean forBootThrough56CathSpaceAfterAdapterHasJustBooted) {
    boolean started = false;
    // Returns false when a permission is missing, when not enabled, or while a discovery is
    // already running, so an active scan is never restarted.
    if (!PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH) ||
        !PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN) ||
        !isEnabled() || adapter.isDiscovering()) {
      return started;
    }
    started = adapter.startDiscovery();
    if (started) {
      lastDiscoveryTime = System.currentTimeMillis();
      synchronized (lock) {
        // The list time is stamped only on Android 10 (Q) and later; on older releases it keeps
        // its previous value, which isCacheFresh then reads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // Remember when this scan started
          cache.btStatus.updateListTime = SystemClock.elapsedRealtime();
        }
        // Old devices are dropped as a new discovery starts, so getScanResults sees an empty map
        // until new entries arrive.
        cache.btStatus.btDevices.clear();
      }
    }
    return started;
  }

}
