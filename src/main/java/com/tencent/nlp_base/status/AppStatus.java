/*
 * Mutable set of app and device fields filled in by callers. The getters for device id, Android id
 * and IMSI substitute one fixed constant when a value is missing. getAccessToken joins these
 * values into originToken, caches that string, and caches its MD5 as the token until the rebuild
 * condition holds.
 */
package com.tencent.nlp_base.status;

import android.text.TextUtils;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.Codecs;

public final class AppStatus {
    public String androidId;
    public int appType;
    public String channel;
    public String deviceId;
    public String imsi;
    public boolean enableCell = true;
    public boolean enableGps = true;
    public boolean enableSensor = true;
    public boolean enableWifi = true;
    public String packageName;
    public int net;
    public int platform;
    public int source;
    public String appKey;
    public String ua = "";
    public String miId;
    public String nlpId;
    public String qimei;
    private String accessToken;
    private String originToken;

    public final String getDeviceId() {
        return TextUtils.isEmpty(this.deviceId) ? "0123456789ABCDEF" : this.deviceId;
    }

    private String getAndroidId() {
        return TextUtils.isEmpty(this.androidId) ? "0123456789ABCDEF" : this.androidId;
    }

    private String getImsi() {
        // An IMSI containing "0000" anywhere, such as 1230000456, is treated like an empty one.
        return (TextUtils.isEmpty(this.imsi) || this.imsi.contains("0000")) ? "0123456789ABCDEF" : this.imsi;
    }

    public final String getAccessToken() {
        // rebuild when missing or when the app key no longer matches the cached origin token
        if (TextUtils.isEmpty(this.accessToken) || (!TextUtils.isEmpty(this.appKey) && !TextUtils.isEmpty(this.originToken) && !this.originToken.contains(this.appKey))) {
            StringBuilder sb = new StringBuilder(128);
            // The key leads the string only when file logging is on and the key is set; otherwise
            // the device id leads. For example, deviceId d, androidId a and imsi i give d_a_i_
            // followed by the fixed suffix.
            sb.append(AppContext.isFileLogEnabled() && !TextUtils.isEmpty(this.appKey) ? this.appKey : getDeviceId()).append("_");
            sb.append(getAndroidId()).append("_");
            sb.append(getImsi()).append("_");
            sb.append("QQGeoLocation");
            this.originToken = sb.toString();
            LogFacade.infoWithCode("AppStatus", "AppStatus -> getAccessToken -> mOriginToken rebuilt", -1, false);
            this.accessToken = Codecs.md5(sb.toString());
        }
        return this.accessToken;
    }
}
