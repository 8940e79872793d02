/*
 * Static helpers for Wi-Fi scanning. They decide whether a scan may run, start scans behind a
 * shared 4-second throttle, deduplicate and order results, spot a phone hotspot, describe the
 * connected access point as JSON, and compare two scans. Errors are caught rather than thrown;
 * several paths set scanError, and a successful getScanResults clears it.
 */
package com.tencent.nlp_base.location.wifi;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.TimeCorrector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class WifiUtils
{
    /**
     * Set by a SecurityException in isWifiScanAvailable or by an exception in startScanThrottled
     * or getScanResults; only a successful getScanResults resets it.
     */
    public static boolean scanError = false;
    public static long lastScanTime = 0L;
    public static boolean scanStartedOnStartUp = false;
    
    /**
     * Starts at zero, so the first throttled call scans once the corrected time exceeds 4000.
     */
    private static long lastScanStartTime = 0;
    private static boolean lastScanResult = false;
    
    /**
     * On API 17 and later, results are ordered newest timestamp first and then by stronger signal;
     * below API 17 only signal strength counts. Example: with equal timestamps, levels -40 and -70
     * give -70 - (-40) = -30, so the -40 entry sorts first.
     */
    private static final Comparator<ScanResult> scanResultComparator = new Comparator()
    {
        @Override
        public final int compare(Object obj1, Object obj2)
        {
            ScanResult sr1 = (ScanResult) obj1;
            ScanResult sr2 = (ScanResult) obj2;
            int diff = 0;
            if (Build.VERSION.SDK_INT >= 17)
                diff = sr2.timestamp > sr1.timestamp ? 1 : (sr2.timestamp < sr1.timestamp ? -1 : 0);// compare timestamp, newest first
            if (diff == 0)
                return sr2.level - sr1.level;// compare rssi

            return diff;

        }
    };
    
    public WifiUtils()
    {
        
    }

    /**
     * Returns 4, WifiManager's unknown-state value, when the manager is null or the call throws.
     */
    public static int getWifiState(WifiManager w)
    {
        if (w != null)
            try
            {
                return w.getWifiState();
            }
            catch (Throwable throwable)
            {
                return 4;
            }
        return 4;
    }

    /**
     * Scanning counts as available when Wi-Fi is on, or, on API 18 and later, when
     * always-available scanning is on. On API 23 and later, a location mode of 0 (off) rules it
     * out first. A missing location_mode setting throws, which lands in the catch and gives false.
     */
    @SuppressLint("NewApi")
    public static boolean isWifiScanAvailable(AppContext ctx) {
        WifiManager wifiManager = ctx.wifiManager;
        if (wifiManager == null) {
            return false;
        }
        boolean isAvailable = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.Secure.getInt(ctx.context.getContentResolver(), "location_mode") == 0) {
                    return false;
                }
            }
            isAvailable = wifiManager.isWifiEnabled();
            if (!isAvailable && Build.VERSION.SDK_INT >= 18) {
                isAvailable = wifiManager.isScanAlwaysAvailable();
            }
        } catch (Throwable th) {
            LogFacade.error("WifiUtils", th.getMessage());
            // Only a permission failure marks scanError; any other error just returns false.
            if (th instanceof SecurityException) {
                scanError = true;
            }
            isAvailable = false;
        }
        return isAvailable;
    }

    // Starts a scan at most once every 4 seconds; otherwise returns the previous result.
    public static synchronized boolean startScanThrottled(WifiManager w)
    {
        boolean result = false;
        if (w != null)
            try
            {
                long now = TimeCorrector.getCorrectedTime();
                // Class-level synchronization keeps this check and the field updates together
                // across threads. Example: after a scan started at corrected time 10000, a call at
                // 13000 (a gap of 3000) returns the stored result, while a call at 14001 scans
                // again.
                if (now - lastScanStartTime > 4000L)
                {
                	result = w.startScan();

                    LogFacade.infoWithCode("wifis", "WifiUtils -> startScan wifi result -> " + result, 161, false);
                    lastScanTime = System.currentTimeMillis();
                    lastScanResult = result;
                    lastScanStartTime = TimeCorrector.getCorrectedTime();
                } else {
                    LogFacade.infoWithCode("WifiUtils", "WifiUtils -> startScanQuietly -> force scan reject", -1, false);
                    result = lastScanResult;
                }
            } catch (Exception ex) {
                // On an exception the method returns false, and the throttle fields keep their
                // earlier values.
                scanError = true;
            }
        return result;
    }

    /**
     * Returns a new list, deduplicated and sorted by scanResultComparator, or an immutable empty
     * list when the manager is null or the read fails. needCache only appears in the log, and
     * isCached suppresses that log line.
     */
    public static List<ScanResult> getScanResults(WifiManager w, boolean needCache, boolean isCached) {
        List<ScanResult> resultList = null;
        if (w!=null) {
            try {
                // Copying lets the removals and the sort leave the manager's list untouched. A
                // null result makes this constructor throw, which ends in the empty list.
                resultList = new ArrayList(w.getScanResults());

                if (!isCached) {
                    LogFacade.infoWithCode("WifiUtils", "WifiUtils -> getScanResults -> time: " + System.currentTimeMillis() + ",flag:" + needCache + ", Results:" + Integer.valueOf(resultList.size()), 161, false);
                }

                if (resultList.size() > 0) {
                    removeInvalidAndDuplicates(resultList);
                    Collections.sort(resultList, scanResultComparator);
                }
                scanError = false;
            } catch (Throwable err) {
                scanError = true;
            }
        }
        return resultList == null ? Collections.emptyList():resultList;
    }

    /**
     * Drops entries with a null or listed placeholder BSSID and keeps the first entry for each
     * BSSID. Because this runs before sorting, which duplicate survives depends on the manager's
     * order.
     */
    private static void removeInvalidAndDuplicates(List<ScanResult> resultList) {
        HashSet<String> macSet = new HashSet<String>();
        Iterator<ScanResult> i = resultList.iterator();
        while (i.hasNext()) {
            ScanResult resultItem = i.next();
            String bssid = resultItem.BSSID;
            if (bssid == null
                    || bssid.equals("000000000000")
                    || bssid.equals("00-00-00-00-00-00")
                    || bssid.equals("00:00:00:00:00:00")
                    || bssid.equals("02:00:00:00:00:00")) {
                i.remove();
            } else if (macSet.contains(bssid)) {
                i.remove();
            } else {
                macSet.add(bssid);
            }
        }
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isMobileHotspot(WifiManager w) {
        if (w == null) {
            return false;
        }
        boolean isMobileHotspotDhcp;
        boolean isMobileHotspotConnVersFour;
        try {
            String str;
            DhcpInfo dhcpInfo = w.getDhcpInfo();
            String strDhcpGateway = dhcpInfo == null ? "null" : Formatter.formatIpAddress(dhcpInfo.gateway);
            if ("192.168.43.1".equals(strDhcpGateway) || "172.20.10.1".equals(strDhcpGateway)) {
                isMobileHotspotDhcp = true;
            } else {
                isMobileHotspotDhcp = false;
            }
            WifiInfo info = w.getConnectionInfo();
            if (info == null) {
                str = "null";
            } else {
                str = info.getBSSID();
            }
            // locally administered MAC (second hex digit 2, 3, 6, 7, a, b, e or f)
            if (str == null || str.length() != 17 || !"2367abefABEF".contains(str.substring(1, 2))) {
                // Example: a BSSID starting 0e: counts as a hotspot and one starting 0c: does not;
                // a missing connection gives the four-character text null, which fails the length
                // test.
                isMobileHotspotConnVersFour = false;
            } else {
                isMobileHotspotConnVersFour = true;
            }
            LogFacade.infoWithCode("WifiUtils", "WifiUtils -> checkIsMobileHotspot -> dhcp:" + strDhcpGateway + ", connMac:" + str + ", mobile hotspot: oppo[" + isMobileHotspotDhcp + "], google[" + isMobileHotspotConnVersFour + "]", -1, false);
        } catch (Throwable th) {
            return false;
        }
        return isMobileHotspotDhcp || isMobileHotspotConnVersFour;
    }

    /**
     * Builds a JSON object with mac, rssi and ssid keys for the connected Wi-Fi access point. It
     * returns {} when there is no context, no services, no connected Wi-Fi network, a null or
     * placeholder BSSID, an RSSI outside -100 to -20, or any exception.
     */
    public static String getConnectedApInJson(AppContext context) {
        String ssid;
        if (context.context == null) {
            return "{}";
        }
        try {
            WifiManager wifiManager = (WifiManager) context.context.getSystemService("wifi");
            ConnectivityManager connectManager = (ConnectivityManager) context.context.getSystemService("connectivity");
            if (!(wifiManager == null || connectManager == null)) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Network type 1 is ConnectivityManager.TYPE_WIFI, so only a connected Wi-Fi
                // network passes this check.
                NetworkInfo networkInfo = connectManager.getNetworkInfo(1);
                if (!(wifiInfo == null || networkInfo == null || !networkInfo.isConnected())) {
                    String mac = wifiInfo.getBSSID();
                    LogFacade.infoWithCode("WifiUtils", "WifiUtils -> getConnectedApInJson -> mac = " + mac, -1, false);
                    if (!(mac == null || mac.equals("000000000000") || mac.equals("00-00-00-00-00-00") || mac.equals("00:00:00:00:00:00") || mac.equals("02:00:00:00:00:00"))) {
                        int rssi = wifiInfo.getRssi();
                        if (rssi >= -100 && rssi <= -20) {
                            // Quotes and pipe characters are stripped from the SSID, while the
                            // BSSID is appended unchanged. Example: an SSID reported as "Cafe"
                            // with RSSI -55 gives ssid Cafe and rssi -55.
                            ssid = wifiInfo.getSSID().replace("\"", "").replace("|", "");
                            return new StringBuilder(1024).append("{").append("\"mac\":\"").append(mac).append("\",\"rssi\":").append(rssi).append(",\"ssid\":\"").append(ssid).append("\"}").toString();
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        ssid = "{}";
        return ssid;
    }

    // Two scans count as the same place only if at least 13 APs match and they make up 60% of all APs.
    public static boolean differsSignificantly(List<ScanResult> aList, List<ScanResult> bList) {
    	// A null list gives false, two empty lists give true, and exactly one empty list gives
    	// false, all before any matching.
    	if (aList == null || bList == null) {
            return false;
        }
    	
    	int aSize = aList.size();
    	int bSize = bList.size();
    	if (aSize == 0 && bSize == 0) {
            return true;
        }
    	if (aSize == 0 || bSize == 0) {
          return false;
        }
    	
    	List<ScanResult> cList;
    	List<ScanResult> dList;
    	// The loop walks the shorter list, so sameNum never exceeds its size. Each of its entries
    	// counts once, at its first BSSID match in the longer list.
    	if (aList.size() <= bList.size()) {
          cList = aList;
          dList = bList;
        } else {
          cList = bList;
          dList = aList;
        }

    	int sameNum = 0;
    	for (ScanResult a : cList) {
    		for (ScanResult b : dList) {
    			if (b.BSSID.equals(a.BSSID)) {
    				sameNum += 1;
    				break;
    			}
        	}
    	}
    	
    	int totalNum = aSize + bSize;
    	double ratio = 0.6;
    	// sameNum << 1 is twice the match count, compared with 60% of the two sizes added
    	// together. Example: with 20 and 20 APs the threshold is 24, so 13 matches (26) count as
    	// the same place and 12 as different. With 30 and 30 APs the threshold is 36, so 17
    	// matches (34) still differ.
    	if (sameNum << 1 < totalNum * ratio || sameNum < 13) {
    		LogFacade.infoWithCode("WifiUtils", "WifiUtils -> differsSignificantlyNew -> isDiffrent:c=" + aSize + ", sameNum = " + sameNum + ", totalNum = " + totalNum + ", ratio = " + ratio + ", s = " + true, -1, false);
            return true;
        }
    	LogFacade.infoWithCode("WifiUtils", "WifiUtils -> differsSignificantlyNew -> isDiffrent:c=" + aSize + ", sameNum = " + sameNum + ", totalNum = " + totalNum + ", ratio = " + ratio + ", s = " + false, -1, false);
    	return false;
    }
}
