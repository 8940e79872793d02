/*
 * Builds the configuration objects handed to the location tracker, the geo client and the offline
 * component, using a LocationConfig and the device HeaderConfig values. createProviderConfig nests
 * an NlpLocationStrategy and the offline info from createProviderInfo inside the LocationInfo it
 * returns, and NlpController later reads and edits that object.
 */
package com.amap.android.location.module;

import com.amap.android.location.c.LocationConstants;
import com.amap.android.location.proxy.LocationConfig;
import com.amap.location.collect.CollectionController;
import com.amap.location.fps.LocationInfo;
import com.amap.location.geo.GeoClient;
import com.amap.location.offline2.OfflineConfig;
import com.amap.location.support.header.HeaderConfig;

public class NlpConfigFactory
 {
   public static LocationInfo createProviderConfig(LocationConfig c) {
     LocationInfo r = new LocationInfo();
     r.appKey = c.getChannel();
     r.packageName = c.getPackageSignature();
     r.deviceId = c.getKey();
     r.version = "nlp_" + HeaderConfig.getMac();
     r.sdkVersion = CollectionController.getVersion();
     r.channel = HeaderConfig.getModel();
     r.enableCell = c.isReverseGeoToAddress();
     r.enableWifi = c.isNeedReverseGeo();
     r.flags.providerFlag = LocationConstants.providerFlag;
     // NlpController.applyConfig casts this field back to NlpLocationStrategy, so it must keep
     // that type.
     r.config = new NlpLocationStrategy(c);
     // realTimeEnabled starts as true here; NlpController.setRealTimeEnabled changes it later.
     r.locator = NlpConfigFactory.createProviderInfo();
     return r;
   }

   public static GeoClient.GeoOptions createOfflineConfig(LocationConfig c) {
     GeoClient.GeoOptions r = new GeoClient.GeoOptions();
     r.apiKey = c.getKey();
     r.packageName = c.getProductName();
     r.locale = c.getChannel();
     // With channel "abc" and getMac() "m", this becomes "abc_m".
     r.extraParams = c.getChannel() + "_" + HeaderConfig.getMac();
     r.requestType = c.getPackageSignature();
     r.enableCache = c.isNeedReverseGeo();
     r.maxResults = c.getLocationMode();
     r.enableGeo = c.isEnableSensor();
     // These two fields are static on GeoOptions, so each call overwrites them for all instances
     // and the last config built wins.
     GeoClient.GeoOptions.httpTimeout = c.getMaxCacheSize();
     GeoClient.GeoOptions.requestTimeout = c.getTimeout();
     return r;
   }

   public static OfflineConfig createProviderInfo() {
     OfflineConfig r = new OfflineConfig();
     r.brand = HeaderConfig.getBrand();
     r.androidId = HeaderConfig.getAndroidId();
     r.manufacturer = HeaderConfig.getManufacturer();
     r.model = HeaderConfig.getModel();
     r.sdkType = HeaderConfig.getSdkType();
     r.productId = HeaderConfig.getProductId();
     r.productVersion = HeaderConfig.getProductVersion();
     // Names the two offline provider classes, one for flp and one for nlp.
     r.providerClassNames = new String[] {"com.amap.location.offline.flp.LocationProvider",
         "com.amap.location.offline.nlp.LocationProvider"};
     r.realTimeEnabled = true;
     return r;
   }
 }
