/*
 * Stores cloud config in the private SharedPreferences file "configv1", decides whether a fetch is
 * due, and carries it out. shouldUpdate compares the stored fetch date with today. fetchConfig
 * requests the "t_" and then the "f_" profile. It writes every entry of each response's data
 * object as a string into the same prefs, and it saves the model and date only when both succeed.
 * The prefs also hold the bookkeeping keys config_update_time, config_type and s_f, so
 * dispatchCachedConfig passes those to the listener along with the config. If opening the prefs
 * fails, each method tries again.
 */
package com.xiaomi.location.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CloudScheduler {

  private CloudManager manager;

  private Context context;
  private SharedPreferences prefs;

  public CloudScheduler(final Context context, CloudManager manager) {
    this.context = context;
    this.manager = manager;

    openPrefs();
  }

  /**
   * getAll returns every stored key, bookkeeping keys included, and this hands them to the manager
   * on the calling thread.
   */
  public void dispatchCachedConfig() {
    if (prefs == null) {
      openPrefs();
    }

    if (prefs == null) {
      return;
    }

    Map<String, ?> configMap = prefs.getAll();
    if (configMap != null) {
      manager.dispatchConfig(configMap);
    }
  }

  /**
   * This only logs: nothing stored is changed and the date is not saved, so a later check can try
   * the fetch again.
   */
  private void invalidateConfig() {
    Logger.error("CloudScheduler", "======invalidateCloudConfig======");
  }

  /**
   * The result lies in 0 to range - 1. range must be positive, or nextInt throws
   * IllegalArgumentException.
   */
  public long randomDelay(int range) {
    Random random = new Random();
    return random.nextInt(range);
  }

  /**
   * Allows at most one completed fetch per day (getCurrentDate); with nothing stored the
   * last time reads as "0".
   */
  public boolean shouldUpdate() {
    final String lastUpdate = getLastUpdateTime();
    final String now = DeviceUtils.getCurrentDate();
    if (lastUpdate.equals(now)) {
      Logger.error("CloudScheduler", "update failed, not this time");
      return false;
    }
    return true;
  }

  /**
   * On failure prefs stays null, and each later accessor calls this again before giving up.
   */
  private void openPrefs() {
    try {
      prefs = context.getSharedPreferences("configv1", Context.MODE_PRIVATE);
    } catch (Exception e) {
      Logger.error("CloudScheduler", "get pre fail e:" + e.toString());
      prefs = null;
    }
  }

  private String getLastUpdateTime() {
    if (prefs == null) {
      openPrefs();
    }

    if (prefs == null) {
      // "0" never equals today's date, so prefs that cannot be opened never block an update.
      return "0";
    }

    return prefs.getString("config_update_time", "0");
  }

  private void saveLastUpdateTime(String time) {
    if (prefs == null) {
      openPrefs();
    }

    if (prefs == null) {
      return;
    }

    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("config_update_time", time);
    // commit writes synchronously, so the date is on disk before fetchConfig goes on.
    edit.commit();
  }

  // Fetches the "t_" config and then the "f_" config for this device and stores them in the prefs;
  // both are skipped once a complete fetch stored the same type and the version is not newer.
  public void fetchConfig(final LocationSdk.ProductType type) {
    String model;
    if (prefs == null) {
      openPrefs();
    }

    if (prefs == null) {
      return;
    }

    // The model is appended to the prefix, so the profile requested is "t_" + model, and later
    // "f_" + model.
    model = DeviceUtils.getDeviceModel();
    final String time = DeviceUtils.getCurrentDate();
    final String logConfigType = "t_";

    String content = CloudRequest.fetch(context, "collect", logConfigType + model, type);
    Logger.debug("CloudScheduler", String.format("[%s_%s] conf from cloud: %s", logConfigType, model, content));

    if (content == null || content.isEmpty()) {
      invalidateConfig();
      return;
    }

    try {
      JSONObject json = new JSONObject(content);
      // "data" holds a JSON string that is parsed a second time. If the key is missing or the text
      // is malformed, a JSONException reaches the catch below and nothing is stored.
      JSONObject data = new JSONObject(json.getString("data"));
      String old_config_type = prefs.getString("config_type", "unknown");
      String old_version = prefs.getString("s_f", "");
      String new_version = data.optString("s_f", "");

      // Versions are compared only when both are non-empty. On a first fetch, or when the response
      // has no s_f, the data is stored without a check.
      if (!old_version.isEmpty() && new_version != null && !new_version.isEmpty()) {
        // Versions are twelve-digit yyyyMMddHHmm stamps. One that cannot be parsed throws
        // ParseException, which aborts the update before anything is written.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        Date date0 = sdf.parse(old_version);
        Date date1 = sdf.parse(new_version);

        Logger.info("CloudScheduler", "config ver: " + new_version);
        // Same model (recorded only once both configs were stored) and a version not newer than the
        // stored one: the period is marked done and the "f_" config is not fetched.
        if (old_config_type.equals(model) && (date1.before(date0) || date1.equals(date0))) {
          saveLastUpdateTime(time);
          return;
        }
      }

      // Keys in the response overwrite stored ones, and stored keys absent from the response
      // remain. s_f is written here too and becomes old_version for the next fetch.
      SharedPreferences.Editor edit = prefs.edit();
      Iterator<String> iter = data.keys();
      while (iter.hasNext()) {
        String key = String.valueOf(iter.next());
        // Numbers, booleans and nested objects are stored in their toString form, so listeners
        // always receive strings.
        String data_value = data.get(key).toString();
        Logger.debug("CloudScheduler", "key = " + key + ", value = " + data_value);
        edit.putString(key, data_value);
      }
      edit.commit();
    } catch (Exception e) {
      Logger.error("CloudScheduler", "update:"+e );
      invalidateConfig();
      return;
    }

    // The "f_" profile is requested only after the "t_" data has been committed. If this fetch
    // fails, the new "t_" values stay stored but the date is not saved.
    content = CloudRequest.fetch(context, "collect", "f_" + model, type);

    if (content == null || content.isEmpty()) {
      invalidateConfig();
      return;
    }

    Logger.debug("CloudScheduler", String.format("[%s_%s] conf from cloud: %s", "f_", model, content));

    try {
      JSONObject json = new JSONObject(content);
      JSONObject data = new JSONObject(json.getString("data"));
      SharedPreferences.Editor edit = prefs.edit();
      Iterator<String> iter = data.keys();
      while (iter.hasNext()) {
        String key = String.valueOf(iter.next());
        edit.putString(key, data.get(key).toString());
      }
      // Recorded only now, so a failed "f_" fetch is retried even if the "t_" version is unchanged.
      edit.putString("config_type", model);
      edit.commit();
    } catch (Exception e) {
      Logger.error("CloudScheduler", "update:"+e );
      invalidateConfig();
      return;
    }

    Logger.info("CloudScheduler", "config updated");
    // The date is saved only after both profiles are stored. The full prefs are then replayed to
    // the listener on this thread, which is the manager's handler thread when a check started the
    // fetch.
    saveLastUpdateTime(time);
    dispatchCachedConfig();
  }

}
