/*
 * Requests one config profile over HTTP and returns the response body, or null when the version
 * string is missing or the request throws. The host is the debug host when urlDebug is set,
 * otherwise the regional one. The path is host + "/base/profile/" + tag + "/" + group + "/" + ver
 * + "__" + model, for example ".../base/profile/<tag>/collect/<ver>__t_<model>".
 */
package com.xiaomi.location.cloud;

import android.content.Context;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.jni.NativeUtils;
import com.xiaomi.location.common.util.HttpsUtils;
import com.xiaomi.location.common.util.RegionUtil;

import java.util.Map;

public final class CloudRequest {

  /**
   * The three hosts are held encoded and decoded once, when the class loads.
   */
  private static final String debugUrl = NativeUtils.decode("aHR0cDovL2MzLW1pdWktbWV0b2stc3RhZ2luZzAxLmJq");
  private static final String chinaUrl = NativeUtils.decode("aHR0cHM6Ly9jY2Muc3lzLm1pdWkuY29t");
  private static final String globalUrl = NativeUtils.decode("aHR0cHM6Ly9tZXRvay1jY2MuaW50bC54aWFvbWkuY29t");

  public static String fetch(Context context, String group, String model,
      LocationSdk.ProductType type) {
    String host;
    if (LocationSdk.urlDebug) {
      host = debugUrl;
    } else {
      host = RegionUtil.isChinaRegion() ? chinaUrl : globalUrl;
    }

    String tag = HttpsUtils.getProviderTag(type);

    String ver = HttpsUtils.buildVersionString(context);
    if (ver == null) {
      return null;
    }

    String url = new StringBuffer(host)
        .append("/base/profile")
        .append("/").append(tag)
        .append("/").append(group)
        .append("/").append(ver)
        .append("__").append(model)
        .toString();

    String content = null;
    Map<String, String> headers = HttpsUtils.buildCcHeaders(context);
    // Any failure is swallowed and leaves content null, which callers treat as a failed fetch.
    try {
      content = HttpsUtils.httpGet(url, headers);
    } catch (Exception ignored) {}
    headers.clear();

    return content;
  }
}
