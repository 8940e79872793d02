/*
 * Accessors for app identity values: type, key, guid, channel, qua and platform.
 */
package com.tencent.nlp_base.status;

public interface AppInfoProvider {
    int getAppType();

    String getAppKey();

    String getGuid();

    String getChannel();

    String getQua();

    String getPlatform();
}
