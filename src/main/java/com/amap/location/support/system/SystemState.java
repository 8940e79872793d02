/*
 * Gathers device, network, telephony and phone-state lookups behind one object. The many facet
 * accessors return this, so each caller reaches the same methods through its own getter. The
 * module getters fetch the ModuleHub's scan, geo, sensor, cell, result and upload modules anew on
 * each call. Network and radio values are read straight from Android's ConnectivityManager and
 * TelephonyManager, and any failure becomes a neutral value. Identity comes from HeaderConfig and
 * times from the AppHub clock. The only state kept here is the satellite counter, built once on
 * first request.
 */
package com.amap.location.support.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.CloudConfig;
import com.amap.location.support.wifi.WifiInfo2;

/**
 * The device and network state behind AppHub's system getters (getServices, getSystemState,
 * getEnvironment, getSystem, getDevice, getNetworkManager, getInstance, getRadioMonitor,
 * getIdentity, getConfig). Its parts (network, telephony, phone-state events, location settings,
 * device identity) are all this one object. Phone-state events and flags come from the
 * phone-state manager of the ModuleHub; the other monitors are the ModuleHub's managers.
 */
public class SystemState {

    /**
     * Null until getGnssManager first runs; after that the same counter is returned for the
     * object's lifetime.
     */
    private volatile SatelliteCounter satelliteCounter;

    /**
     * Every facet accessor from here to getLocationConfig returns this object, so all of them
     * share the same methods and state.
     */
    public SystemState getNetwork() {
        return this;
    }

    public SystemState getDeviceStatus() {
        return this;
    }

    public SystemState getConnectivity() {
        return this;
    }

    public SystemState getTelephony() {
        return this;
    }

    public SystemState getActiveInfo() {
        return this;
    }

    public SystemState getRemoteEvents() {
        return this;
    }

    public SystemState getEventCenter() {
        return this;
    }

    public SystemState getStatusCenter() {
        return this;
    }

    public SystemState getEventBus() {
        return this;
    }

    public SystemState getLocation() {
        return this;
    }

    public SystemState getLocationSettings() {
        return this;
    }

    public SystemState getLocationConfig() {
        return this;
    }

    /**
     * Module accessors call AppHub.getModuleHub() every time, so a replaced module is picked up at
     * once and nothing is cached here.
     */
    public GeoModule getSensorManager() {
        return AppHub.getModuleHub().getGeoModule();
    }

    public ScanModule getScanMonitor() {
        return AppHub.getModuleHub().getScanModule();
    }

    public ScanModule getScanner() {
        return getScanMonitor();
    }

    public SensorHub getBluetoothScanner() {
        return AppHub.getModuleHub().getSensorHub();
    }

    /**
     * Returns the same wifi result source that getSignalByte and getStandardValue read.
     */
    public ResultSource getNetworkMonitor() {
        return wifi();
    }

    public CellSource getSignalMonitor() {
        return AppHub.getModuleHub().getCellSource();
    }

    public SystemState getStatusMonitor() {
        return this;
    }

    public SystemState getCurrentSignal() {
        return this;
    }

    public SystemState getWifiMonitor() {
        return this;
    }

    /**
     * Created on first use, and from then on fed by the GNSS manager's satellite reports.
     */
    public synchronized SatelliteCounter getGnssManager() {
        // The method is synchronized so two first callers cannot each build a counter and register
        // it twice with the scan module.
        if (satelliteCounter == null) {
            satelliteCounter = new SatelliteCounter();
            // Registered once as a status listener on the scan module, together with
            // AppHub.getJob(); later calls skip this block.
            AppHub.getModuleHub().getScanModule().addStatusListener(satelliteCounter, AppHub.getJob());
        }
        return satelliteCounter;
    }

    /**
     * 0 without a connected network, 2 on wifi, 1 on any other network.
     */
    public int getNetworkType() {
        // Any failure, such as a null ConnectivityManager or a SecurityException, lands in the
        // catch and reads as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is present but not yet connected counts as 0, the same as none.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Every connected type other than wifi, such as mobile or ethernet, maps to 1.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * getType and getNetworkState are aliases, and each call queries the connectivity service
     * again.
     */
    public int getType() {
        return getNetworkType();
    }

    public int getNetworkState() {
        return getNetworkType();
    }

    public boolean isWifiConnected() {
        return getNetworkType() == 2;
    }

    public boolean isMobileConnected() {
        return getNetworkType() == 1;
    }

    /**
     * An unmetered (wifi) network is up.
     */
    public boolean isAvailable() {
        return isWifiConnected();
    }

    /**
     * The TelephonyManager network type of mobile data, 0 when unknown.
     */
    public int getRadioType() {
        // getDataNetworkType returns a TelephonyManager NETWORK_TYPE_ constant; a null service or
        // a SecurityException is caught and yields 0, the same value as NETWORK_TYPE_UNKNOWN.
        try {
            return telephony().getDataNetworkType();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The generation of the mobile network as RadioType reads it: 11 for 2G, 13 for 3G, 14 for 4G,
     * 15 for 5G, 0 when unknown.
     */
    public int getMobileNetworkType() {
        // Example: HSPA or UMTS match no case and fall to the default, giving 13. A failed
        // getRadioType gives 0, which hits the UNKNOWN case. IWLAN and the value 19 share the
        // answer 14.
        switch (getRadioType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 11;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return 14;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 15;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            default:
                return 13;
        }
    }

    public String getNetworkOperator() {
        try {
            // Returns the registered operator's MCC and MNC digits; any failure yields an empty
            // string.
            return telephony().getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    public String getOperator() {
        return getNetworkOperator();
    }

    /**
     * Registers a listener for the phone-state events whose bits are in its getTimestamp() mask.
     */
    public boolean register(UploadRecord listener, Job job) {
        // shouldUpload on the upload controller does the registration, and its boolean is returned
        // unchanged, as removeListener's is in unregister.
        return phoneState().shouldUpload(listener, job);
    }

    /**
     * addListener and removeListener are aliases of register and unregister.
     */
    public boolean addListener(UploadRecord listener, Job job) {
        return register(listener, job);
    }

    public boolean unregister(UploadRecord listener) {
        return phoneState().removeListener(listener);
    }

    public boolean removeListener(UploadRecord listener) {
        return unregister(listener);
    }

    /**
     * The screen is on.
     */
    public boolean isActive() {
        return phoneState().isConnected();
    }

    public boolean isLocationEnabled() {
        // Read from the upload controller's isUploading flag; isEnabled returns the same value.
        return phoneState().isUploading();
    }

    public boolean isEnabled() {
        return isLocationEnabled();
    }

    /**
     * The connected wifi's rssi, -113 without a connection.
     */
    public byte getSignalByte() {
        // Reads the last result held by the wifi result source instead of querying the system; the
        // cast keeps the low eight bits of rssi.
        WifiInfo2 connected = wifi().getLastResult();
        return (byte) (connected == null ? -113 : connected.rssi);
    }

    /**
     * The connected wifi's Wi-Fi standard, 0 when unknown.
     */
    public int getStandardValue() {
        return wifi().getResultCount();
    }

    /**
     * The cloud config's "cacheEnable" switch, on until the config turns it off.
     */
    public boolean isCacheEnabled() {
        return CloudConfig.isSwitchOn("sp_cache_switch", true);
    }

    /**
     * The ADIU, which HeaderConfig keeps as its brand.
     */
    public String getPrimaryId() {
        return HeaderConfig.getBrand();
    }

    public String getSecondaryId() {
        return HeaderConfig.getImei();
    }

    public String getAppKey() {
        return HeaderConfig.getAppKey();
    }

    public long currentTimeMillis() {
        // currentTimeMillis and getUtcTime both return the clock's elapsedMillis, and getTickTime
        // and getElapsedRealtime both return its uptimeMillis.
        return AppHub.getClock().elapsedMillis();
    }

    public long getUtcTime() {
        return AppHub.getClock().elapsedMillis();
    }

    public long getTickTime() {
        return AppHub.getClock().uptimeMillis();
    }

    public long getElapsedRealtime() {
        return AppHub.getClock().uptimeMillis();
    }

    /**
     * Phone-state registration and flags live on the ModuleHub's upload controller, looked up on
     * each call.
     */
    private static UploadController phoneState() {
        return AppHub.getModuleHub().getUploadController();
    }

    private static ResultSource wifi() {
        return AppHub.getModuleHub().getResultSource();
    }

    private static Context context() {
        // AppHub.getContext is cast to an Android Context, which the telephony and connectivity
        // lookups depend on.
        return (Context) AppHub.getContext();
    }

    private static TelephonyManager telephony() {
        // getSystemService may return null; every caller wraps its use in a try block that maps
        // the failure to a default.
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
