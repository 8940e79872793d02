/*
 * Bundles one Wi-Fi scan, one cell reading and one GPS fix into a single JSON text, and builds a
 * bit mask of which location sources the device lacks. toJsonString turns each part into JSON
 * through LocationJsonHelper and adds device and app identity from AppStatus. It also calls
 * getLocationStatus to fill the pstat field. A static last cell flag is shared by every instance,
 * so whether cell data counts as changed depends on the previous toJsonString call on any
 * instance.
 */
package com.tencent.nlp_base.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.sdk.base.common.device.id.IdfaHelper;
import com.tencent.wifi.util.NlpIdProvider;
import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.status.AppStatus;
import com.tencent.nlp_base.location.wifi.CellUtils;
import com.tencent.nlp_base.location.wifi.LocationJsonHelper;
import com.tencent.nlp_base.location.wifi.WifiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class HybridInfo
{

	private final GpsInfo gpsInfo;
	public final CellEvent cellInfo;
	public final WifiScanSnapshot wifiScan;
	/**
	 * Holds the flag of the cell reading from the latest toJsonString call that had cell info,
	 * shared across all instances.
	 */
	public static long lastCellFlag = 0;


	public boolean hasCellInfo()
	{
        return cellInfo != null;
	}

	public boolean hasWifiScan()
	{
        return wifiScan != null;
	}

	public HybridInfo(WifiScanSnapshot wifiScanResult, CellEvent cellInfo, GpsInfo gpsInfo)
	{
		this.wifiScan = wifiScanResult;
		this.cellInfo = cellInfo;
		this.gpsInfo = gpsInfo;
    }

	/**
	 * Returns null when appContext or its AppStatus is null, or when any step throws. Otherwise
	 * the JSON is joined by plain string concatenation, so appName and the access token go in
	 * exactly as given.
	 */
	public String toJsonString(String appName,int pstat,boolean is_sdk_auth_enabled, AppContext appContext )
	{
		if( appContext == null ) 
			return null;
		try
		{
			 // 当前的flag发生变化 标记为true
			boolean isFlagChanged = ( cellInfo == null ) || !( lastCellFlag == cellInfo.flag );
			if( cellInfo != null )
				lastCellFlag = cellInfo.flag;
			
			String wifiJson = LocationJsonHelper.getWifiJson( wifiScan );
			String cellJson = LocationJsonHelper.getCellJson( cellInfo, isFlagChanged );
			String gpsJson	= LocationJsonHelper.getGpsJson(gpsInfo );
			LogFacade.infoWithCode("TxHybridInfo", "TxLocationManagerImpl -> cell infos -> " + cellJson, -1, false);

			AppStatus appStatus = appContext.getAppStatus();
			if( appStatus == null )
			    return null;

			String imsi = "";
			String imei = "";
			String deviceMac = "";
			String deviceQq = "";
			String deviceId = appStatus.getDeviceId();
			// An empty device id, or the fixed placeholder text, is replaced by appKey when one
			// exists. Example: deviceId "" and appKey "k1" give qq "k1". Otherwise qq is the
			// device id as returned, even if empty.
			boolean isAndroidDeviceId = ( "0123456789ABCDEF".equals( deviceId ) || TextUtils.isEmpty( deviceId ) );
			boolean isAvailableAppKey = !TextUtils.isEmpty( appStatus.appKey );
			deviceQq = isAndroidDeviceId && isAvailableAppKey ? appStatus.appKey : deviceId;


			Map<String, Object> att = new HashMap<String, Object>();
			att.put("imei", imei);
			att.put("imsi", imsi);
			att.put("mac", deviceMac);
			att.put("qq", deviceQq);
			// The idfa value is sent only when the sensor flag is on; otherwise it is an empty
			// string.
			att.put("idfa", appStatus.enableSensor ? IdfaHelper.getIdfa() : "");
			att.put("lid", NlpIdProvider.getLid());
			att.put("sid", appStatus.ua);
			String attStr = new JSONObject( att ).toString();
			String key = appStatus.getAccessToken();

            int locationElem = getLocationStatus(appContext.context);

            String apConnected = WifiUtils.getConnectedApInJson( appContext ); // wlan
			try
			{
				// When the scan gave no access points but a connected one is known, that AP
				// without its ssid becomes the only wifis entry. A parse failure here only logs,
				// and the empty list is kept.
				if (wifiJson.equals("[]") && !apConnected.equals( "{}" ))
				{
					JSONObject apInfo = new JSONObject( apConnected );
					apInfo.remove("ssid");
					wifiJson = "[" + apInfo.toString() + "]";
				}
			}
			catch (Throwable e)
			{
				LogFacade.errorWithThrowable("TxHybridInfo", "TxHybridInfo -> toJsonString", e);
			}
			
			
			String packageName = appStatus.packageName;
			// Double quotes and pipes are removed because the name is pasted inside a quoted JSON
			// string. A null name yields the label "null_" followed by the channel.
			if (packageName != null)
            {
                packageName = packageName.replace("\"", "");
                packageName = packageName.replace("|", "");
            }
			
			String app_label = packageName + "_" + appStatus.channel;
			
			// The caller's pstat argument is written to the "address" field, while the "pstat"
			// field gets the mask computed by getLocationStatus.
			String jsonInfoTemp = "{\"version\":\"" + appContext.getVersion() + "\"," 
			+ "\"address\":" + pstat;

			String authFlag = "";
			
			{
			    // When SDK auth is enabled, "language":1 is added to the JSON.
			    authFlag = is_sdk_auth_enabled ? ",\"language\":1" : "";
			}
			
				jsonInfoTemp += ",\"source\":207,"  + "\"access_token\":\"" + key
                                    + "\",\"app_name\":\"" + appName
                                    + "\",\"app_label\":\"" + app_label + "\",\"bearing\":1"
				                    + authFlag + ",\"pstat\":" + locationElem + ",\"wlan\":" + apConnected +
				                    ",\"attribute\":" + attStr + ",\"location\":" + gpsJson +",\"cells\":" + cellJson +",\"wifis\":" + wifiJson + "}" ;
			 
			return jsonInfoTemp;
		}
		catch (Exception e)
		{
			LogFacade.errorWithThrowable("TxHybridInfo", "TxHybridInfo -> toJsonString", e);
		}
		return null;
	}

	// 各项定位条件不满足时置对应的位, 再加上系统定位模式的位
	@SuppressLint("NewApi")
	public static int getLocationStatus(Context context)
	{
		
		// Returns -1 when there is no context, which cannot collide with a mask value since masks
		// are never negative.
		if(context == null)
		return -1;
		boolean hasSim=  CellUtils.isSimReady(context);
		int locationElem = 0;
		boolean isWifiOpened= false;
		boolean isWifiAutoGpsEnable;
		boolean hasWifiManager;
		try
		{
			 WifiManager wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			 if(wifiManager != null) {
				 isWifiOpened = wifiManager.isWifiEnabled();
				 if(Build.VERSION.SDK_INT>=18 && wifiManager.isScanAlwaysAvailable())
				 {
					 isWifiAutoGpsEnable = true;
					 hasWifiManager = true;
				 }
				 else {
					 hasWifiManager = true;
					 isWifiAutoGpsEnable = false;
				 }
			 }
			 else {
				 hasWifiManager = false;
				 isWifiOpened = false;
				 isWifiAutoGpsEnable = false;
			 }
		}
		catch (Throwable e)
		{
			// isWifiOpened keeps whatever value it had reached before the throw.
			isWifiAutoGpsEnable = false;
			hasWifiManager = false;
		}
		
		int action_location_source_settings = 0;
		boolean isGpsOpened;
		boolean hasGpsProvider;
		try
		{
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null)
			{
                try {
                    action_location_source_settings =
                            Settings.Secure.getInt(context.getContentResolver(),
                                    Settings.Secure.LOCATION_MODE);
                } catch (Throwable e) {
                    LogFacade.errorWithThrowable("TxHybridInfo", "LocationElemDetect -> getCurrentLocationElem", e);
                    // 0 is the same value as LOCATION_MODE_OFF, so an unreadable setting still
                    // adds the 64 bit.
                    action_location_source_settings = 0;
                }
                isGpsOpened = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	               List<String> objects = lm.getAllProviders();
	               hasGpsProvider = objects == null ? false : objects.contains(LocationManager.GPS_PROVIDER);
			}
			else
			{
				// A missing LocationManager likewise ends in the 64 bit, because the mode is 0.
				action_location_source_settings = 0;
				hasGpsProvider = false;
				isGpsOpened = false;
			}
			
		}catch( Exception e){
			hasGpsProvider = false;
			isGpsOpened = false;
		}
		
		
		
		// Each missing condition adds its own bit. Example: SIM ready, Wi-Fi on, GPS off, both
		// manager and provider present, scan-always off, battery-saving mode gives 4 + 32 + 256 =
		// 292.
		locationElem += hasSim ? 0 :1;
		locationElem += isWifiOpened ? 0 : 2;
		locationElem += isGpsOpened ? 0 : 4;
		locationElem += hasWifiManager ? 0 : 8;
		locationElem += hasGpsProvider ? 0 : 16;
		locationElem += isWifiAutoGpsEnable ? 0 : 32;
        // At most one mode bit is added, from 64 to 512; any unknown mode value adds nothing.
        switch (action_location_source_settings){
            case Settings.Secure.LOCATION_MODE_OFF:
                locationElem += 1<<6;
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                locationElem += 1<<7;
                break;
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                locationElem += 1<<8;
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                locationElem += 1<<9;
                break;
            default:
                break;
        }
		return locationElem;
	}

}
